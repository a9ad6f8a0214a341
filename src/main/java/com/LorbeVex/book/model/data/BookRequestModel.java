/*
 * Collects the fields of a ride booking request: places, coordinates and time as strings, zone and
 * fare values, airport and hourly options, and client version text. BookingService.bookRide
 * overwrites passenger_id, bookedby, app_ver, os_ver and mod_ver before sending, so values a
 * caller puts there are replaced.
 */
package com.LorbeVex.book.model.data;

public class BookRequestModel {
    public String passenger_id;
    public String dropplace, pickupplace;
    public String pickup_time;
    public String drop_longitude, drop_latitude;
    public String latitude, longitude;
    public int zone_id;
    public int zone_fare_applicable;
    public int zone_fare_type;
    public String zone_fare;
    public int fixed_estimate_fare_type;
    public String approx_fare;
    public String approx_duration;
    public String bookedby;
    public int wallet_deduction;
    public int now_after;
    public String app_ver;
    public String os_ver;
    public String mod_ver;
    public int hourly_booking;
    public int airport_type;
    public String airport_flight_number;
    public int hourly_booking_hrs;
    public String surge_price_percentage;
    public int motor_model;

    /**
     * Package-private with no accessor here, so cityname, sub_logid, payment_type (1), flag (1)
     * and airport_notes keep these defaults unless code in this package sets them.
     */
    String cityname = "";

    String sub_logid = "";
    public String all_dates = "";
    int payment_type = 1;

    public String promo_code = "";
    public String notes="";
    int flag = 1;

    public String approx_distance = "";
    public String airport_pickup = "";
    public String airport_flight_time = "";
    String airport_notes = "";


    public String no_passengers = "";
    public String max_luggage = "0";
    public String sign_plate = "";

}
