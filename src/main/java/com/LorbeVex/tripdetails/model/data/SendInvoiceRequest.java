/*
 * Body sent by requestSendInvoice, holding the trip id and the address to email the invoice to.
 */
package com.LorbeVex.tripdetails.model.data;

public class SendInvoiceRequest {
    public int trip_id;
    public String email;
}
