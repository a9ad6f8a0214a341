/*
 * Model id, position and passenger id for a nearby-driver lookup.
 */
package com.LorbeVex.book.model.data;

public class NearestDriverRequest {
    public int motor_model;
    public double latitude, longitude;
    public String passenger_id;
}
