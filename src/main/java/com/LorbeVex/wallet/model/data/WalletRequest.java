/*
 * Wallet-history request body; by default it fetches 100 entries starting at offset 0.
 */
package com.LorbeVex.wallet.model.data;

public class WalletRequest {
    public String passenger_id;
    int device_type = 1;
    public int limit = 100;
    public int start = 0;
}
