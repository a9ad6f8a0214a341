/*
 * Holds the parsed configuration reply as plain data that Gson fills through reflection, with a
 * getter for each private field. The top level has a status, a message and one Detail. Detail
 * carries app settings, numeric intervals and three lists of nested types. Fields without
 * @SerializedName match JSON keys by their exact names, so renaming such a field changes which key
 * it reads. Missing keys leave primitives at 0 and objects at null.
 */
package com.LorbeVex.splash.model.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reply of getcoreconfig: app settings, car models with their fares, airport terminals and
 * cancellation reasons. The nested lists are stored back to preferences as JSON by the splash.
 */
public class GetCoreResponse {

    private int status;
    private String message;
    /**
     * Null when the reply has no detail object, so callers of getDetail must check it before
     * reading any setting.
     */
    private Detail detail;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Detail getDetail() {
        return detail;
    }

    public static class Detail {
        /**
         * version_code and is_mandatory_update are ints, so a missing key reads as 0 and cannot be
         * told apart from a 0 that was sent.
         */
        private int version_code;
        private String version_name;
        private int is_mandatory_update;
        private String image_base;
        private String facebook_share;
        private String twitter_share;
        private String instagram_share;
        private String facebook_key;
        private String site_logo;
        private String driver_image;
        private String aboutpage_description;
        private String site_currency;
        private String admin_email;
        private String metric;
        private String airport_drop;
        private String airport_pick_up;
        private String sitead_image;
        private String api_base;
        private String customer_support;
        private String cancellation_setting;
        private String skip_credit;
        /**
         * The interval fields are plain ints with no unit stated here, and each is 0 when its key
         * is absent.
         */
        private int book_later_interval;
        private int book_now_interval;
        private int repeat_trip_interval;
        private int airport_trip_interval;
        private int minimum_reward_request;
        private int reward_per_trip;
        private String reward_kwd;
        /**
         * The annotation maps the snake_case key onto a camelCase field, and the getter name
         * follows the field.
         */
        @SerializedName("fare_calculation_type")
        private int fareCalculationType;
        private String int_key;
        private String asset_key;
        /**
         * These two fields are public and have no getters, so callers read them directly.
         */
        public int directions_api_interval;
        public int nearestdriver_api_interval;
        /**
         * The three lists are null when their keys are absent, while an empty JSON array gives an
         * empty list.
         */
        private ArrayList<ModelDetails> model_details;
        @SerializedName("airport_terminals")
        private ArrayList<AirportTerminal> airportTerminals;
        private ArrayList<CancellationReasons> cancellation_reasons;
        private String drivers_unavailable_msg;
        private String luxury_model_msg;
        private String no_service_msg_title;
        /**
         * The JSON keys are all lowercase, while these fields and their getters use capitalised
         * Pickup and Drop.
         */
        @SerializedName("no_service_desc_pickup")
        private String no_service_desc_Pickup;
        @SerializedName("no_service_desc_drop")
        private String no_service_desc_Drop;

        public int getVersion_code() {
            return version_code;
        }

        public String getVersion_name() {
            return version_name;
        }

        public int getIs_mandatory_update() {
            return is_mandatory_update;
        }

        public String getImage_base() {
            return image_base;
        }

        public String getFacebook_share() {
            return facebook_share;
        }

        public String getTwitter_share() {
            return twitter_share;
        }

        public String getInstagram_share() {
            return instagram_share;
        }

        public String getFacebook_key() {
            return facebook_key;
        }

        public String getSite_logo() {
            return site_logo;
        }

        public String getDriver_image() {
            return driver_image;
        }

        public String getAboutpage_description() {
            return aboutpage_description;
        }

        public String getSite_currency() {
            return site_currency;
        }

        public String getAdmin_email() {
            return admin_email;
        }

        public String getMetric() {
            return metric;
        }

        public String getAirport_drop() {
            return airport_drop;
        }

        public String getAirport_pick_up() {
            return airport_pick_up;
        }

        public String getSitead_image() {
            return sitead_image;
        }

        public String getApi_base() {
            return api_base;
        }

        public String getCustomer_support() {
            return customer_support;
        }

        public String getCancellation_setting() {
            return cancellation_setting;
        }

        public String getSkip_credit() {
            return skip_credit;
        }

        public int getBook_later_interval() {
            return book_later_interval;
        }

        public int getBook_now_interval() {
            return book_now_interval;
        }

        public int getRepeat_trip_interval() {
            return repeat_trip_interval;
        }

        public int getAirport_trip_interval() {
            return airport_trip_interval;
        }

        public int getMinimum_reward_request() {
            return minimum_reward_request;
        }

        public int getReward_per_trip() {
            return reward_per_trip;
        }

        public String getReward_kwd() {
            return reward_kwd;
        }

        public int getFareCalculationType() {
            return fareCalculationType;
        }

        public String getInt_key() {
            return int_key;
        }

        public String getAsset_key() {
            return asset_key;
        }

        public ArrayList<ModelDetails> getModel_details() {
            // Returns the list this object holds, so a caller that edits it also changes this
            // response.
            return model_details;
        }

        public ArrayList<AirportTerminal> getAirportTerminals() {
            return airportTerminals;
        }

        public ArrayList<CancellationReasons> getCancellation_reasons() {
            return cancellation_reasons;
        }

        public String getDrivers_unavailable_msg() {
            return drivers_unavailable_msg;
        }

        public String getLuxury_model_msg() {
            return luxury_model_msg;
        }

        public String getNo_service_msg_title() {
            return no_service_msg_title;
        }

        public String getNo_service_desc_Pickup() {
            return no_service_desc_Pickup;
        }

        public String getNo_service_desc_Drop() {
            return no_service_desc_Drop;
        }
    }

    /**
     * A car model with its fares. bgmShapeResource is set by the splash, not sent by the server.
     */
    public static class ModelDetails {
        /**
         * _id and model_id are separate keys; both are read as ints and default to 0.
         */
        private int _id;
        private int model_id;
        private String model_name;
        private String model_name_ar;
        private String category_name;
        private String model_image;
        private String model_image_new;
        private String model_image_unfocus;
        private String model_image_fare;
        /**
         * min_fare and min_km are primitive floats, so each is 0 when absent.
         */
        private float min_fare;
        private float min_km;
        /**
         * base_fare and per_minutes_fare are boxed Floats that stay null when absent, and unboxing
         * a null one into a float throws a NullPointerException.
         */
        private Float base_fare;
        private int base_mins;
        private float above_km;
        private float below_km;
        private float below_above_km;
        /**
         * waiting_free is kept as a String, unlike the numeric fare fields, so callers must parse
         * it before doing arithmetic.
         */
        private String waiting_free;
        /**
         * The waiting cost and both airport fares are doubles, while the distance fares above are
         * floats.
         */
        private double waiting_cost_per_hour;
        private int per_min_time;
        private Float per_minutes_fare;
        private double airport_pickup_fare;
        private double airport_drop_fare;
        /**
         * Gson turns the JSON object's string keys into Integer keys, so every key must be an
         * integer such as "2" for parsing to succeed.
         */
        private HashMap<Integer, Double> hourly_fare_list;
        private String model_size;
        private int max_luggage;
        /**
         * This field is not transient, so when these models are written back to JSON, the value
         * set through setBgmShapeResource is written with them.
         */
        private int bgmShapeResource;
        /**
         * Being transient, this field is skipped by Gson both when parsing and when writing, so it
         * is null after every parse until code sets it.
         */
        public transient String surgePriceDisplayFare;

        public int get_id() {
            return _id;
        }

        public int getModel_id() {
            return model_id;
        }

        public String getModel_name() {
            return model_name;
        }

        public String getModel_name_ar() {
            return model_name_ar;
        }

        public String getCategory_name() {
            return category_name;
        }

        public String getModel_image() {
            return model_image;
        }

        public String getModel_image_new() {
            return model_image_new;
        }

        public String getModel_image_unfocus() {
            return model_image_unfocus;
        }

        public String getModel_image_fare() {
            return model_image_fare;
        }

        public float getMin_fare() {
            return min_fare;
        }

        public float getMin_km() {
            return min_km;
        }

        public Float getBase_fare() {
            return base_fare;
        }

        public int getBase_mins() {
            return base_mins;
        }

        public float getAbove_km() {
            return above_km;
        }

        public float getBelow_km() {
            return below_km;
        }

        public float getBelow_above_km() {
            return below_above_km;
        }

        public String getWaiting_free() {
            return waiting_free;
        }

        public double getWaiting_cost_per_hour() {
            return waiting_cost_per_hour;
        }

        public int getPer_min_time() {
            return per_min_time;
        }

        public Float getPer_minutes_fare() {
            return per_minutes_fare;
        }

        public double getAirport_pickup_fare() {
            return airport_pickup_fare;
        }

        public double getAirport_drop_fare() {
            return airport_drop_fare;
        }

        public HashMap<Integer, Double> getHourly_fare_list() {
            return hourly_fare_list;
        }

        public String getModel_size() {
            return model_size;
        }

        public int getMax_luggage() {
            return max_luggage;
        }

        public int getBgmShapeResource() {
            return bgmShapeResource;
        }

        /**
         * This is the only setter in the file; every other value comes from parsing.
         */
        public void setBgmShapeResource(int bgmShapeResource) {
            this.bgmShapeResource = bgmShapeResource;
        }
    }

    /**
     * Latitude and longitude arrive as strings and must be parsed before they can be used as
     * coordinates; the fields are public and have no getters.
     */
    public static class AirportTerminal {
        public String name;
        public String latitude;
        public String longitude;
    }

    /**
     * reason and reason_ar are two public text fields of the same entry, read directly.
     */
    public static class CancellationReasons {
        public String reason;
        public String reason_ar;
    }
}
