/*
 * Status, message and a list of earlier places, each a name with latitude and longitude.
 */
package com.LorbeVex.book.model.data;

import java.util.List;

public class PastBookingResponse {
    public int status;
    public String message;

    public List<PastBookingDetail> detail;

    public static class PastBookingDetail {
        public String place;
        public double latitude, longitude;
    }
}
