/*
 * Describes the reply to a trip status query: driver identity and position, pickup and drop,
 * distance, bearing, fares, waiting timers, and a message with a status code. A PayDetail object
 * carries the full fare breakdown, discounts, taxes, wallet use and a list of payment gateways,
 * while RatingInformation holds titles and tag lists. Gson's @SerializedName binds the
 * ratings_info key to a field named rating, both at the top level and inside PayDetail. Most
 * fields are private or package-private and exposed only through getters, and the actual-fare
 * getters return "0" in place of a null or empty value.
 */
package com.LorbeVex.tripinprogress.model.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TripStatusResponse {
    /**
     * Seven string fields declared together; driver_longitude is read through
     * getDriver_longtitute.
     */
    private String driver_image, driver_name, display, driver_latitute, driver_longitude, pickup, drop;

    /**
     * Boxed, so a never-assigned status is null and unboxing it throws NullPointerException.
     */
    private Integer status;

    /**
     * Boxed Double, unlike bearing, so distance can be null.
     */
    private Double distance;

    private float bearing;

    private String runningtime;

    private String trip_id;

    private String message;

    /**
     * Package-private without setters; Gson fills such fields by reflection regardless of access
     * level.
     */
    String base_fare ;

    String fare ;

    String actual_fare ;
    private String pickup_time;
    private long start_waiting_time;
    private long total_waiting_time;
    private int waiting_start_status;

    /**
     * Nested breakdown; stays null unless assigned, so callers must check it before calling its
     * getters.
     */
    public PayDetail trip_pay_details ;

    /**
     * Gson reads the JSON key ratings_info into this field; renaming the field is safe, but
     * changing the annotation breaks the binding.
     */
    @SerializedName("ratings_info")
    public ArrayList<RatingInformation> rating;

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either yields "0", while any other
     * string, even "0.00", passes through unchanged; unlike the Detail getters, the field itself
     * is not rewritten.
     */
    public String getActual_fare(){
      if (!TextUtils.isEmpty(actual_fare)){
          return actual_fare ;
      }
        return "0" ;
    }

    String journey_date ;

    String payment_type ;

    public String getBase_fare(){
        return base_fare ;
    }

    public String getFare(){
        return fare;
    }
    public String getJourney_date(){ return journey_date; }

    public String getPayment_type(){ return payment_type; }


    /**
     * Primitive double, so it reads 0.0 when never assigned; getPassenger_discount returns it
     * directly.
     */
    double passenger_discount ;


    public float getBearing() {
        return bearing;
    }

    public String getDisplay() {
        return display;
    }

    public Double getDistance() {
        return distance;
    }

    public String getDriver_image() {
        return driver_image;
    }

    public String getDriver_latitute() {
        return driver_latitute;
    }

    /**
     * Returns driver_longitude despite the different spelling in the method name.
     */
    public String getDriver_longtitute() {
        return driver_longitude;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public String getDrop() {
        return drop;
    }

    public String getMessage() {
        return message;
    }

    public String getPickup() {
        return pickup;
    }

    public String getPickupTime() {
        return pickup_time;
    }

    public String getRunningtime() {
        return runningtime;
    }

    public long getStartWaitingTime() {
        return start_waiting_time;
    }

    public Integer getStatus() {
        return status;
    }

    public long getTotalWaitingTime() {
        return total_waiting_time;
    }

    public String getTrip_id() {
        return trip_id;
    }

    public int getWaitingStartStatus() {
        return waiting_start_status;
    }


    public double getPassenger_discount() {
        return passenger_discount;
    }


    /**
     * Static so it can be used as TripInProgressResponse.Detail.trip_pay_details without an outer
     * TripStatusResponse instance.
     */
    public static class PayDetail
    {

        /**
         * Same ratings_info key binding as the top-level rating field, applied within the pay
         * details object.
         */
        @SerializedName("ratings_info")
        public ArrayList<RatingInformation> rating;

        /**
         * List of GatewayArray entries; it is null, not empty, when never assigned.
         */
        public ArrayList<GatewayArray> gateway_details ;

        public String getMetric()
        {
            return metric;
        }

        public double getDistance_fare() {
            return distance_fare;
        }

        public String getEveningfare() {
            return eveningfare;
        }

        public String getEveningfare_applicable() {
            return eveningfare_applicable;
        }

        public String getMinutes_traveled() {
            return minutes_traveled;
        }

        public String getMinutes_fare() {
            return minutes_fare;
        }

        String minutes_fare;

        String minutes_traveled;

        String drop_latitude, drop_longitude;

        public String getDrop_latitude(){
            return drop_latitude ;
        }

        public String getDrop_longitude(){
            return drop_longitude ;
        }

        String pickup_latitude, pickup_longitude;

        public String getPickup_latitude(){
            return pickup_latitude ;
        }

        public String getPickup_longitude(){
            return pickup_longitude ;
        }

        String waiting_cost ;

        public String getWaiting_cost(){
            return  waiting_cost ;
        }

        String eveningfare_applicable;

        String eveningfare;

        String nightfare;

        String nightfare_applicable;

        public String getNightfare() {
            return nightfare;
        }

        public String getNightfare_applicable() {
            return nightfare_applicable;
        }

        String actual_fare ;

         /**
          * surge_price and distance_fare are primitive doubles, so their getters return 0.0 when
          * never assigned.
          */
         double surge_price;

        int apply_estimate_fare ;

        int fare_calculation_type;

        public int getFare_calculation_type(){
            return fare_calculation_type ;
        }

        private int gift_card_status ;

        public int getGift_card_status(){
            return gift_card_status ;
        }

        /**
         * Same null-or-empty to "0" rule as the outer getActual_fare, applied to this object's own
         * actual_fare field.
         */
        public String getActual_fare(){
            if (!TextUtils.isEmpty(actual_fare)){
                return actual_fare ;
            }
            return "0" ;
        }

        public double getSurge_price() {
            return surge_price;
        }

        public int getApply_estimate_fare() {
            return apply_estimate_fare;
        }

        String trip_id;

        public String getTrip_id(){
            return trip_id ;
        }


        String journey_date;

        public String getJourney_date(){
            return journey_date ;
        }

        String waiting_per_hour;
        String waiting_time;

        public String getWaiting_time(){
            return waiting_time ;
        }

        public String getWaiting_per_hour(){
            return waiting_per_hour ;
        }

        String payment_type;
        double passenger_discount;

        /**
         * Autoboxes the primitive trip_fare, so the returned Double is never null and reads 0.0
         * when never assigned.
         */
        public Double getTrip_fare() {
            return trip_fare;
        }

        double trip_fare;
        /**
         * wallet_amount_used and passenger_pending_amt are boxed, so their getters can return
         * null, unlike getTrip_fare.
         */
        Double wallet_amount_used;
        Double passenger_pending_amt;
        private double gift_card_discount ;

        public double getGift_card_discount(){
            return gift_card_discount ;
        }

        /**
         * Discount, fare and tax figures are kept as strings, so callers must parse them before
         * doing arithmetic.
         */
        String referdiscount , promodiscount_amount , corporate_discount, promo_discount_per;
        String base_fare;
        String fare;
        String tax_amount ;
        String company_tax ;

        public String getBase_fare() {
            return base_fare;
        }

        public String getFare() {
            return fare;
        }

        public String getCorporate_discount() {
            return corporate_discount;
        }

        public String getTax_amount() {
            return tax_amount;
        }

        public String getCompany_tax() {
            return company_tax;
        }

        double distance_fare ;

        /**
         * Non-static inner class of PayDetail, so each gateway entry is tied to its enclosing
         * PayDetail instance.
         */
        public class GatewayArray
        {

            String _id ;

            private String image_active;

            private String image_normal;

            private String pay_mod_default ;

            String pay_mod_name;

            public String getImage_active(){
                return image_active;
            }
            public String getImage_normal(){
                return image_normal;
            }
            public String getPay_mod_default(){
                return pay_mod_default;
            }
            public String getPay_mod_name(){
                return pay_mod_name ;
            }

            public String get_id() {
                return _id;
            }
        }


        public Double getWallet_amount_used() {
            return wallet_amount_used;
        }

        String metric;

        String subtotal_fare;

        public String getSubtotal_fare(){
            return subtotal_fare ;
        }

        public Double getPassenger_pending_amt() {
            return passenger_pending_amt;
        }

        String total_fare;

        public String getTotal_fare(){
            return total_fare ;
        }

        String roundtrip;
        String pass_id;

        /**
         * Autoboxes the primitive passenger_discount, so the result is never null even though the
         * return type is Double.
         */
        public Double getPassenger_discount() {
            return passenger_discount;
        }

        String credit_card_status;
        String distance;

        String drop ;

        public String getDrop(){ return drop; }

        String pickup ;

        public String getPickup(){
            return pickup ;
        }

        public String getPass_id(){
            return pass_id ;
        }

        public String getRoundtrip(){
            return roundtrip ;
        }

        public String getDistance() {
            return distance;
        }

        public String getCredit_card_status() {
            return credit_card_status;
        }

        public String getPayment_type(){ return payment_type; }

    }

    /**
     * Holds a title and a tag list, each paired with a parallel field that has an _ar suffix; the
     * lists stay null unless assigned.
     */
    public static class RatingInformation {

        ArrayList<String> ratings_tags ;

        public ArrayList<String> getRatings_tags() {
            return ratings_tags;
        }

        public ArrayList<String> getRatings_tags_ar() {
            return ratings_tags_ar;
        }

        public String getRatings_title() {
            return ratings_title;
        }

        public String getRatings_title_ar() {
            return ratings_title_ar;
        }

        ArrayList<String> ratings_tags_ar ;

        String ratings_title ;

        String ratings_title_ar;
    }


}
