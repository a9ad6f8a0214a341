/*
 * Request fields for checking a promo code; is_menu_call defaults to 0.
 */
package com.LorbeVex.promo.data;

public class VerifyPromoRequest {
    public String passenger_id;
    public String phone_number;
    public String promo_code;
    public int is_menu_call = 0;
}
