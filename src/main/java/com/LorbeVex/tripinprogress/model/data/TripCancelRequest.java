/*
 * Trip cancellation request; travel status, payment mode and device type start with fixed string
 * values.
 */
package com.LorbeVex.tripinprogress.model.data;

public class TripCancelRequest
{
    public int cancel_reason_id;

    public String passenger_log_id;

    String travel_status = "4" ;

    public String remarks = "";

    String pay_mod_id ="3";

    String creditcard_cvv = "";

    String device_type = "1";

}
