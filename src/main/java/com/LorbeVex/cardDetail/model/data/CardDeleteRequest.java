/*
 * Request body naming a passenger and one stored card to delete.
 */
package com.LorbeVex.cardDetail.model.data;

public class CardDeleteRequest {
    public String passenger_id;
    public String passenger_cardid;
}
