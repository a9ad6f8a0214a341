/*
 * Request pairing a passenger id with an integer place type.
 */
package com.LorbeVex.placepicker.model.data;

public class RecentPlaceRequest {
    public String passenger_id;
    public int place_type;
}
