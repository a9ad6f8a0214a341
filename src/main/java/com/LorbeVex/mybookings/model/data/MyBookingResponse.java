/*
 * Holds a booking-list reply: a message, a status and a list of trip details. Each Detail carries
 * one trip's fare, taxi, driver, pickup and drop data as strings, with coordinates left unparsed.
 * Several getters turn a null field into an empty string and keep it, so those values are never
 * null for callers, while the rest pass null through unchanged.
 */
package com.LorbeVex.mybookings.model.data;

import java.util.ArrayList;

public class MyBookingResponse {

    public String message;
    public Integer status;
    /**
     * Stays null if the reply has no detail list, so it can be null as well as empty.
     */
    public ArrayList<Detail> detail;

    public String getMessage() {
        return message;
    }


    public Integer getStatus() {
        return status;
    }


    /**
     * Non-static inner class, so each instance is tied to an enclosing MyBookingResponse.
     */
    public class Detail {

        public String passengers_id;
        public String passengers_log_id;
        private String approx_fare;
        public String trip_fare;
        public String model_name;
        public String taxi_manufacturer;
        /**
         * Primitive int, so it reads 0 when no model id was set.
         */
        private int taxi_modelid;
        public String taxi_no;
        public String pickup_location;
        public String pickup_latitude;
        public String pickup_longitude;
        public String drop_location;
        public String drop_latitude;
        public String drop_longitude;
        public String driver_image;
        public String driver_reply;
        public String pickup_time;
        public String drop_time;
        public String travel_status;
        public String static_map;
        private String surge_price;
        private String surge_price_percentage;
        private String notes;
        private String travel_msg;

        public String getApprox_fare() {
            // Null becomes "" and is written back, so later calls skip this branch and return the
            // same empty string.
            if (approx_fare == null) {
                approx_fare = "";
            }
            return approx_fare;
        }

        /**
         * Unlike the fare and notes getters, this one and the other plain getters may return null.
         */
        public String getDriverImage() {
            return driver_image;
        }

        public String getDriverReply() {
            if (driver_reply == null) {
                driver_reply = "";
            }
            return driver_reply;
        }

        public String getDropLocation() {
            return drop_location;
        }

        public String getDropTime() {
            return drop_time;
        }

        public String getDrop_latitude() {
            return drop_latitude;
        }

        public String getDrop_longitude() {
            return drop_longitude;
        }

        public int getModelId() {
            return taxi_modelid;
        }

        public String getModelName() {
            return model_name;
        }

        /**
         * Empty, not null, when no notes were set; driver reply and travel_msg follow the same
         * rule.
         */
        public String getNotes() {
            if (notes == null) {
                notes = "";
            }
            return notes;
        }

        public String getPassengerId() {
            return passengers_id;
        }

        public String getPassengerLogid() {
            return passengers_log_id;
        }

        public String getPickupLocation() {
            return pickup_location;
        }

        public String getPickupTime() {
            return pickup_time;
        }

        public String getPickup_latitude() {
            return pickup_latitude;
        }

        public String getPickup_longitude() {
            return pickup_longitude;
        }

        public String getStatic_map() {
            return static_map;
        }

        /**
         * Same null-to-empty rule as getApprox_fare; the percentage getter below follows it too.
         */
        public String getSurge_price() {
            if (surge_price == null)
                surge_price = "";
            return surge_price;
        }

        public String getSurge_price_percentage() {
            if (surge_price_percentage == null)
                surge_price_percentage = "";
            return surge_price_percentage;
        }

        public String getTaxiManufacturer() {
            return taxi_manufacturer;
        }

        public String getTaxiNumber() {
            return taxi_no;
        }

        public String getTravelStatus() {
            return travel_status;
        }

        public String getTravel_msg() {
            if (travel_msg == null) {
                travel_msg = "";
            }
            return travel_msg;
        }

        public String getTripFare() {
            return trip_fare;
        }
    }

}
