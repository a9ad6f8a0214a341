/*
 * Holds only the passenger id; BookingService.fetchPaymentDetails fills it.
 */
package com.LorbeVex.book.model.data;

public class PaymentDeatailRequest {
    public String passenger_id;

}
