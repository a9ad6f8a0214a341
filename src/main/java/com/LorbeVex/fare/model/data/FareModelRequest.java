/*
 * Request body for the fare lookup. The presenter fills in the coordinates and the remote source
 * fills in passenger_id.
 */
package com.LorbeVex.fare.model.data;

public class FareModelRequest {

    private final String motor_model = "2";
    public String passenger_id;
    public double latitude;
    public double longitude;
    private final String minutes = "0";
    public String version_no = "2";

}
