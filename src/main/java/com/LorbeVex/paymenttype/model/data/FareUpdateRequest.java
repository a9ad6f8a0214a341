/*
 * Plain data holder for a trip's fare values, which PaymentPresenter.updateFare hands unchanged to
 * the API service's updateTripFare call. Most amounts are held as strings, while
 * apply_estimate_fare, fare_calculation_type and gift_card_status are ints and gift_card_discount,
 * distance_fare and surge_price are doubles.
 */
package com.LorbeVex.paymenttype.model.data;

public class FareUpdateRequest {
    public String distance;
    public String tax_amount;
    public String waiting_cost;
    public String trip_fare;
    public String nightfare;
    public String nightfare_applicable;
    public String minutes_traveled;
    public String eveningfare_applicable;
    public String actual_distance;
    public String fare;
    public int apply_estimate_fare;
    public String actual_amount;
    public String minutes_fare;
    public String remarks;
    public String passenger_discount;
    public String tips;
    public int fare_calculation_type;
    public String corporate_discount;
    public String pay_mod_id;
    public String wallet_amount_used;
    public String passenger_pending_amt;
    public String trip_id;
    /**
     * Unlike the string-typed passenger and corporate discounts, this discount is a double.
     */
    public double gift_card_discount;
    public int gift_card_status;
    public String eveningfare;
    public String waiting_time;
    public double distance_fare;
    public String creditcard_no;
    public String creditcard_cvv;
    public String expmonth;
    public String expyear;
    public double surge_price;
}
