/*
 * Passenger id and position for the later-bookings call; device type is 1 by default.
 */
package com.LorbeVex.book.model.data;

public class LaterRequestModel {

    public String passenger_id;
    public int device_type = 1;
    public double latitude, longitude;
}
