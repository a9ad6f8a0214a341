/*
 * Request body holding only the passenger id that is sent when favourite places are fetched.
 */
package com.LorbeVex.placepicker.model.data;

public class FavouritePlaceRequest {
    public String passenger_id;
}
