/*
 * Holds only a passenger_id string, set directly through a public field.
 */
package com.LorbeVex.cardListing.model.data;

public class CardListingRequest {
    public String passenger_id;

}
