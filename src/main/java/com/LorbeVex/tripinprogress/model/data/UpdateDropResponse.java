/*
 * Drop update reply: status, message and estimated fare as a string.
 */
package com.LorbeVex.tripinprogress.model.data;

public class UpdateDropResponse {
    public String estimate_fare;

    public String message;

    public int status ;
}
