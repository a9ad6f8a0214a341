/*
 * Holds a card listing result: a message and status code readable only through getters, plus a
 * public list of card entries. Each Detail entry stores every card attribute as a string, exposed
 * both as a public field and through a plain getter. CardListingAdapter reads the nick name, plain
 * card number and type description for display, and the passenger_cardid when a row is tapped.
 */
package com.LorbeVex.cardListing.model.data;

import java.util.ArrayList;

public class CardListingResponse {

    /**
     * Private with getters only, so nothing in this class sets them. They keep their defaults
     * (null and 0) unless filled from outside.
     */
    private String message;
    private int status;

    /**
     * Public and possibly null if never assigned. The adapter calls size() on the list it is
     * given.
     */
    public ArrayList<Detail> detail;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    /**
     * An inner, non-static class, so each Detail instance belongs to an enclosing
     * CardListingResponse.
     */
    public class Detail {

        /**
         * Every value is a string, including amounts, dates and flags. Callers must parse them
         * themselves.
         */
        public String passenger_cardid;
        public String passenger_id;
        public String passenger_email;
        public String creditcard_no;
        /**
         * This plain number is what the card list shows. creditcard_no is not read by the shown
         * adapter.
         */
        public String plain_creditcard_no;
        public String creditcard_cvv;
        public String expdatemonth;
        public String expdateyear;
        public String card_holder_name;
        public String card_type;
        public String card_type_description;
        public String card_nick_name;
        public String status;
        public String void_status;
        public String createdate;
        public String default_card;
        public String pre_transaction_id;
        public String pre_transaction_amount;

        /**
         * Like every getter here, this returns the field unchanged, including null.
         */
        public String getPassenger_cardid() {
            return passenger_cardid;
        }

        public String getPassenger_id() {
            return passenger_id;
        }

        public String getPassenger_email() {
            return passenger_email;
        }

        public String getCreditcard_no() {
            return creditcard_no;
        }

        public String getPlain_creditcard_no() {
            return plain_creditcard_no;
        }

        public String getCreditcard_cvv() {
            return creditcard_cvv;
        }

        public String getExpdatemonth() {
            return expdatemonth;
        }

        public String getExpdateyear() {
            return expdateyear;
        }

        public String getCard_holder_name() {
            return card_holder_name;
        }

        public String getCard_type() {
            return card_type;
        }

        public String getCard_type_description() {
            return card_type_description;
        }

        public String getCard_nick_name() {
            return card_nick_name;
        }

        public String getStatus() {
            return status;
        }

        public String getVoid_status() {
            return void_status;
        }

        public String getCreatedate() {
            return createdate;
        }

        public String getDefault_card() {
            return default_card;
        }

        public String getPre_transaction_id() {
            return pre_transaction_id;
        }

        public String getPre_transaction_amount() {
            return pre_transaction_amount;
        }
    }
}
