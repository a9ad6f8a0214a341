/*
 * Request body naming the passenger and the numeric place type for recent places.
 */
package com.LorbeVex.placesearch.model.data;

public class RecentPlaceSearchRequest {
    public String passenger_id;
    public int place_type;
}
