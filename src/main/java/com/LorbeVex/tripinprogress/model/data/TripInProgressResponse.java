/*
 * Models the reply for a trip in progress: a top-level status code and message, plus a nested
 * Detail object with the trip's fare, route, driver, vehicle and waiting data. Detail keeps most
 * values in private fields read through getters, while a few (drop and current location, amount,
 * trip fare, driver name and image, pay details) are also public. The payment breakdown reuses
 * TripStatusResponse.PayDetail, and a fixed estimate arrives in the small FixedFare holder. Three
 * getters replace a null field with a default and store it, so later reads of that field see the
 * default too.
 */
package com.LorbeVex.tripinprogress.model.data;

public class TripInProgressResponse
{
    public Detail detail ;

    public String message ;

    /**
     * Boxed, so it can be null where an int would default to 0; unboxing a null here throws
     * NullPointerException.
     */
    public Integer status ;




    public String getMessage()
    {
        return message ;
    }

    public Integer getStatus()
    {
        return status ;
    }

    /**
     * Non-static inner class, so each Detail instance belongs to an enclosing
     * TripInProgressResponse.
     */
    public class Detail
    {

        private int _id ;

        private String notes_driver ;

        private String taxi_model_name ;

        private int fare_calculation_type ;

        private String drop_latitude ;

        private String pickup_longitude;

        private String trip_duration_mins ;

        /**
         * Object field that stays null unless assigned, so callers of getFixedEstimateResult must
         * check it before reading estimate_fare.
         */
        private FixedFare fixed_estimate_result ;

        private int fixed_estimate_fare_type ;

        /**
         * driver_rating and rating are boxed Integers and can be null, unlike the int fields
         * declared around them.
         */
        private Integer driver_rating ;

        private int taxi_modelid ;

        private String used_wallet_amount ;

        private String minutes_fare ;

        /**
         * Read through getStartWaitingTime, whose name differs from the field; total_waiting_time
         * follows the same pattern with getTotalWaitingTime.
         */
        private long start_waiting_time ;

        private String trip_id ;

        public String drop_location ;

        private String travel_msg ;

        private String model_image ;

        private String paid_amt ;
        /**
         * Shares its type with TripStatusResponse, so both replies expose the fare breakdown
         * through the same PayDetail getters.
         */
        public TripStatusResponse.PayDetail trip_pay_details;

        public String amt ;

        private String model_image_new ;

        private String droptime ;

        public String trip_fare ;

        private String static_map ;

        private String taxi_manufacturer ;

        private String pickup_latitude ;

        private String drop_longitude ;

        private Integer rating ;

        private int hourly_booking_hrs ;

        public String driver_image ;

        public String driver_name ;

        private String pickuptime ;

        private String approx_fare ;

        private int travel_status ;

        private String driver_longtitute ;

        private long total_waiting_time ;

        private String waiting_cost ;

        private int waiting_start_status ;

        public String current_location ;

        private int hourly_booking ;

        private int airport_type ;

        private String driver_latitute ;

        private String pay_mod_id ;

        private String driver_phone ;

        /**
         * Primitive double, so it reads 0.0 when never assigned rather than null.
         */
        private double surge_price_percentage ;

        private String taxi_no ;

        private String waiting_time ;


        public int getAirport_type() {
            return airport_type;
        }

        public String getAmt() {
            return amt;
        }

        /**
         * Turns a null estimate into "0" and writes it back, so after the first call the field is
         * never null; an empty string is not replaced and is returned as is.
         */
        public String getApprox_fare() {
            if (approx_fare == null){
                approx_fare = "0" ;
            }
            return approx_fare;
        }

        public String getCurrent_location(){
            return current_location ;
        }

        public String getDriver_image(){
            return driver_image ;
        }

        public String getDriver_latitute() {
            return driver_latitute;
        }

        public String getDriver_longtitute() {
            return driver_longtitute;
        }

        public String getDriver_name(){
            return driver_name ;
        }

        public String getDriver_phone() {
            return driver_phone;
        }

        public Integer getDriver_rating() {
            return driver_rating;
        }

        public String getDrop_latitude() {
            return drop_latitude;
        }

        public String getDrop_location(){
            return drop_location ;
        }

        public String getDrop_longitude() {
            return drop_longitude;
        }

        public String getDroptime() {
            return droptime;
        }

        public int getFare_calculation_type() {
            return fare_calculation_type;
        }

        public int getFixedEstimateFareType() {
            return fixed_estimate_fare_type;
        }

        public FixedFare getFixedEstimateResult() {
            return fixed_estimate_result;
        }

        public int getHourly_booking() {
            return hourly_booking;
        }

        public int getHourly_booking_hrs() {
            return hourly_booking_hrs;
        }

        public String getMinutes_fare() {
            return minutes_fare;
        }

        public String getModel_image() {
            return model_image;
        }

        public String getModel_image_new() {
            return model_image_new;
        }

        /**
         * Same null-to-default pattern as getApprox_fare but with an empty string, so note text
         * can be shown without a null check.
         */
        public String getNotes_driver()
        {
            if (notes_driver == null)
            {
                notes_driver = "" ;
            }
            return notes_driver;
        }

        public String getPaid_amt() {
            return paid_amt;
        }

        public String getPay_mod_id() {
            return pay_mod_id;
        }

        public String getPickup_latitude() {
            return pickup_latitude;
        }

        public String getPickup_longitude() {
            return pickup_longitude;
        }

        public String getPickuptime() {
            return pickuptime;
        }

        public Integer getRating() {
            return rating;
        }

        public long getStartWaitingTime() {
            return start_waiting_time;
        }

        public String getStatic_map() {
            return static_map;
        }

        public double getSurge_price_percentage() {
            return surge_price_percentage;
        }

        public String getTaxi_manufacturer() {
            return taxi_manufacturer;
        }

        public String getTaxi_model_name() {
            return taxi_model_name;
        }

        public int getTaxi_modelid() {
            return taxi_modelid;
        }

        public String getTaxi_no() {
            return taxi_no;
        }

        public long getTotalWaitingTime() {
            return total_waiting_time;
        }

        /**
         * Stores "" in place of a null message, mirroring getNotes_driver, so repeated calls
         * return the same non-null value.
         */
        public String getTravel_msg() {
            if (travel_msg == null)
            {
                travel_msg = "";
            }
            return travel_msg;
        }

        public int getTravel_status()
        {
            return travel_status ;
        }

        public String getTrip_duration_mins() {
            return trip_duration_mins;
        }

        public String getTrip_fare(){
            return trip_fare ;
        }

        public String getTrip_id(){
            return trip_id ;
        }

        public String getUsed_wallet_amount() {
            return used_wallet_amount;
        }

        public int getWaitingStartStatus() {
            return waiting_start_status;
        }

        public String getWaiting_cost() {
            return waiting_cost;
        }

        public String getWaiting_time() {
            return waiting_time;
        }

        public int get_id() {
            return _id;
        }
    }

    /**
     * Static, unlike Detail, so it can be created without an outer instance; the estimate is kept
     * as a string as received.
     */
    public static class FixedFare {


         public String estimate_fare;

    }


}
