/*
 * Pickup and drop coordinates sent as the airport zone check request.
 */
package com.LorbeVex.placesearch.model.data;

public class AirportZoneRequest {
    public double pickup_latitude;
    public double pickup_longitude;
    public double drop_latitude;
    public double drop_longitude;
}
