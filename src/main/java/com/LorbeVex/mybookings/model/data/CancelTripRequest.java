/*
 * Body of the cancel-trip call; the booking service fills every field before sending.
 */
package com.LorbeVex.mybookings.model.data;

public class CancelTripRequest {
    public int trip_id;
    public String travel_status;
    public String remarks;
    public String pay_mod_id;
    public String creditcard_cvv;
}
