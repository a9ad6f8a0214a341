/*
 * Holds a reply's message, a nullable Integer status and a payment URL, each read through a plain
 * getter.
 */
package com.LorbeVex.paymenttype.model.data;

public class FareUpdateResponse {
    public String message;
    public Integer status;
    public  String payment_url;

    public String getMessage() {
        return message;
    }

    public String getPayment_url() {
        return payment_url;
    }

    public Integer getStatus() {
        return status;
    }
}
