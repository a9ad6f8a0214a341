/*
 * Request body carrying a passenger id and phone number for listing promos.
 */
package com.LorbeVex.promo.data;

public class PromoListRequest {
    public String passenger_id;
    public String phone;
}
