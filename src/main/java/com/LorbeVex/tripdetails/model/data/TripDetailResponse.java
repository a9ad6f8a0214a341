/*
 * Holds the parsed reply to a trip-detail request: a status, a message, the site currency and a
 * nested Detail with the fare breakdown, driver and taxi data, times, places and payment fields.
 * Most amounts are kept as strings, so callers parse them where they need numbers. Many fields are
 * package-private and are read from outside the package only through the getters. Two getters
 * return the string "0" in place of a missing value.
 */
package com.LorbeVex.tripdetails.model.data;

public class TripDetailResponse {
    public Integer status;
    public String message;
    /**
     * Package-private, so code outside the package reads it only through getSiteCurrency.
     */
    String siteCurrency;

    /**
     * Stays null unless the reply fills it.
     */
    public Detail detail;

    public String getSiteCurrency() {
        return siteCurrency;
    }

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Inner, non-static class, so each instance belongs to an enclosing TripDetailResponse; most
     * of its fields are package-private and are read through the getters below.
     */
    public class Detail {
        /**
         * Boxed, so a missing rating stays null; unboxing it into an int throws
         * NullPointerException.
         */
        public Integer rating;
        public String tripfare;
        public String amt;
        public String drop_location;
        String current_location;
        String pickup_time;
        String paid_amt;
        String minutes_fare;
        /**
         * The only fare value held as a number; the other amounts are strings.
         */
        double distance_fare;
        Integer driver_rating;
        String taxi_manufacturer;
        String taxi_model_name;
        String trip_duration_mins;
        String driver_name;
        String distance;
        String static_map;
        String driver_image;
        String waiting_time;
        String waiting_cost;
        String nightfare;
        String eveningfare;
        /**
         * Int flags kept beside the nightfare and eveningfare amounts; they are read through
         * getNightfareApplicable and getEveningfareApplicable.
         */
        int nightfare_applicable;
        int eveningfare_applicable;
        String passenger_discount;
        String surge_price;

        int airport_type;

        int pay_mod_id;
        String used_wallet_amount;
        String drop_time;
        int fare_calculation_type;
        String taxi_number;
        int hourly_booking;
        /**
         * Starts at 0 and stays 0 unless the reply fills it.
         */
        int zone_fare_applicable=0;


        public int getFareCalculationType() {
            return fare_calculation_type;
        }

public int getZoneFareApplicable(){
            return  zone_fare_applicable;
}

        public int getHourlyBooking() {
            return hourly_booking;
        }

        public int getAirportType() {
            return airport_type;
        }

        public String getAmt() {
            return amt;
        }

        public String getDroptime() {
            return drop_time;
        }

        public String getCurrent_location() {
            return current_location;
        }

        public String getTrip_duration_mins() {
            return trip_duration_mins;
        }
        public String getTaxi_number() {
            return taxi_number;
        }


        public String getTaxi_manufacturer() {
            return taxi_manufacturer;
        }

        public String getTaxi_model_name() {
            return taxi_model_name;
        }

        public String getDriver_name() {
            return driver_name;
        }

        public String getDriver_image() {
            return driver_image;
        }

        public Integer getDriver_rating() {
            return driver_rating;
        }

        public String getDistance() {
            return distance;
        }

        public String getPickup_time() {
            return pickup_time;
        }

        public Integer getRating() {
            return rating;
        }

        /**
         * The getter name differs from the field: it returns tripfare.
         */
        public String getTrip_fare() {
            return tripfare;
        }

        public String getDrop_location() {
            return drop_location;
        }

        public String getPaid_amt() {
            return paid_amt;
        }

        public String getMinutes_fare() {
            return minutes_fare;
        }

        public double getDistanceFare() {
            return distance_fare;
        }

        public String getUsed_wallet_amount() {
            return used_wallet_amount;
        }


        public String getStatic_map() {
            return static_map;
        }


        public String getWaiting_time() {
            return waiting_time;
        }


        public String getWaiting_cost() {
            return waiting_cost;
        }

        public String getNightfare() {
            return nightfare;
        }

        public String getEveningfare() {
            return eveningfare;
        }

        public int getNightfareApplicable() {
            return nightfare_applicable;
        }

        public int getEveningfareApplicable() {
            return eveningfare_applicable;
        }

        public int getPay_mod_id() {
            return pay_mod_id;
        }

        public String getSurge_price() {
            // Returns the string "0" instead of null, so callers can parse it without a null
            // check; for example, an absent surge_price gives "0".
            return surge_price == null ? "0" : surge_price;
        }

        public String getPassengerDiscount() {
            // Same null-to-"0" rule as getSurge_price.
            return passenger_discount == null ? "0" : passenger_discount;
        }
    }

}
