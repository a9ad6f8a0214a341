/*
 * Request body carrying the passenger id for fetching that passenger's favourite places.
 */
package com.LorbeVex.placesearch.model.data;

public class FavouritePlaceSearchRequest {
    public String passenger_id;
}
