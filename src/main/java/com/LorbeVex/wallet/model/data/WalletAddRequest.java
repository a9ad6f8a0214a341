/*
 * Request body for adding wallet money, with the amount sent as text.
 */
package com.LorbeVex.wallet.model.data;

public class WalletAddRequest {
    public String passenger_id;
    public String amt;
}
