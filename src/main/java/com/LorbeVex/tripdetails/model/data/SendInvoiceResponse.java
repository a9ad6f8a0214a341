/*
 * Reply to an invoice email request; status is boxed and may be null.
 */
package com.LorbeVex.tripdetails.model.data;

public class SendInvoiceResponse {
    public Integer status;
    public String message;

    public String getMessage() {
        return message;
    }

    public Integer getStatus() {
        return status;
    }
}
