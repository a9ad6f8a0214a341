/*
 * Holds the wallet balance and two card lists, default and all, each entry a plain_creditcard_no,
 * holder name and card id. Message and status are private with getters, while wallet_amount is
 * public and also has a getter.
 */
package com.LorbeVex.book.model.data;

import java.util.ArrayList;

public class PaymentDetailResponse {

    private String message;
    private int status;
    public double wallet_amount;

    public ArrayList<DefaultCardDetail> default_carddetails;
    public ArrayList<AllCardDetail> all_carddetails;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public double getWallet_amount() {
        return wallet_amount;
    }

    public class DefaultCardDetail {

        public String plain_creditcard_no;
        public String card_holder_name;
        public String passenger_cardid;

    }

    public class AllCardDetail {

        public String plain_creditcard_no;
        public String card_holder_name;
        public String passenger_cardid;

    }
}
