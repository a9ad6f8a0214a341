/*
 * Position and passenger id for a past-booking lookup.
 */
package com.LorbeVex.book.model.data;

public class PastBookingRequest {

    public double latitude, longitude;
    public String passenger_id;
}
