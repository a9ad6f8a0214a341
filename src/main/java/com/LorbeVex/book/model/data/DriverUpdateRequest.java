/*
 * Names a trip and passenger for a driver-status call, with device type 1 and both cancel values
 * defaulting to 0.
 */
package com.LorbeVex.book.model.data;

public class DriverUpdateRequest {

    public int trip_id;
    public String passenger_id;

    int device_type = 1;
    public int cancel_trip_status = 0;
    int cancel_type = 0;
}
