/*
 * Card deletion reply: a numeric status and a message, both exposed only through getters.
 */
package com.LorbeVex.cardDetail.model.data;

public class CardDeleteResponse {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
