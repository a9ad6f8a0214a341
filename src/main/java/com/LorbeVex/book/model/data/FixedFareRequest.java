/*
 * Pickup time plus pickup and drop coordinates as doubles for a fixed-fare request.
 */
package com.LorbeVex.book.model.data;

public class FixedFareRequest {

    public String pickup_time;
    public double pickup_latitude, drop_latitude, pickup_longitude, drop_longitude;
}
