/*
 * Request body naming a passenger and one stored card to look up.
 */
package com.LorbeVex.cardDetail.model.data;

public class CardDetailRequest {
    public String passenger_id;
    public String passenger_cardid;
}
