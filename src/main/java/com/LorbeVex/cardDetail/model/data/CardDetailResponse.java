/*
 * Reply to a card-detail lookup, holding a status and a message read through getters plus a public
 * list of Detail entries. Each Detail keeps its card values as public string fields and also
 * offers a getter for each one, so callers can use either form.
 */
package com.LorbeVex.cardDetail.model.data;

import java.util.ArrayList;

public class CardDetailResponse {
    private int status;
    private String message;
    /**
     * Has no initializer, so it stays null until it is filled from the reply.
     */
    public ArrayList<Detail> detail;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Non-static inner class, so each instance is bound to an enclosing CardDetailResponse; every
     * value is a string, expiry month and year included.
     */
    public class Detail {
        public String _id;

        public String getPassenger_cardid() {
            return passenger_cardid;
        }

        public String getDefault_card() {
            return default_card;
        }

        public String getCard_type_description() {
            return card_type_description;
        }

        public String getCard_nick_name() {
            return card_nick_name;
        }

        public String getCard_holder_name() {
            return card_holder_name;
        }

        public String getCreditcard_cvv() {
            return creditcard_cvv;
        }

        public String getCreditcard_no() {
            return creditcard_no;
        }

        public String getExpdatemonth() {
            return expdatemonth;
        }

        public String getExpdateyear() {
            return expdateyear;
        }

        public String getPlain_creditcard_no() {
            return plain_creditcard_no;
        }

        public String get_id() {
            return _id;
        }

        /**
         * The getters above return these fields unchanged, so a write to a field is seen at once
         * through its getter.
         */
        public String passenger_cardid;
        public String default_card;
        public String card_type_description;
        public String card_nick_name;
        public String card_holder_name;
        public String creditcard_cvv;
        public String creditcard_no;
        public String expdatemonth;
        public String expdateyear;
        public String plain_creditcard_no;
    }
}
