/*
 * Request body carrying only the passenger id for the favourites call.
 */
package com.LorbeVex.favourites.model.data;

public class FavouriteRequest {
    public String passenger_id;
}
