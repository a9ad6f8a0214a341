/*
 * Reply to an add-money call; the nested detail carries a token and payment URL, which callers can
 * only read through getters.
 */
package com.LorbeVex.wallet.model.data;

public class WalletAddResponse {

    public int status;
    public String message;
    public AddDetail detail;

    public static class AddDetail {

        String token;
        String paymenturl;

        public String getToken() {
            return token;
        }

        public String getPaymenturl() {
            return paymenturl;
        }
    }
}
