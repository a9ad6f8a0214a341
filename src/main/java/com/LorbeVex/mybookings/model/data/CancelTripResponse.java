/*
 * Cancel-trip result; status is an Integer, so it stays null if never set.
 */
package com.LorbeVex.mybookings.model.data;

public class CancelTripResponse {
    public String message;
    public Integer status;

    public String getMessage() {
        return message;
    }


    public Integer getStatus() {
        return status;
    }

}
