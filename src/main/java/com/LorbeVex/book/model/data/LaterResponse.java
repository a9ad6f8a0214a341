/*
 * Maps the reply handled by BookingService.requestLaterBooking: status, service state, server
 * time, trip Detail records, notifications, the current trip and passenger profile data.
 * BookingService copies passengerDetails values and walletPositiveLimit into preferences before
 * passing the object on.
 */
package com.LorbeVex.book.model.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LaterResponse {

    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;

    @SerializedName("service_status")
    public String service_status;

    @SerializedName("current_time")
    public String currentTime;

    /**
     * Both lists are null, not empty, when their keys are absent, so check before iterating.
     */
    @SerializedName("detail")
    public ArrayList<Detail> detail = null;

    @SerializedName("notifications_list")
    public ArrayList<NotificationList> notifications_list = null;


    @SerializedName("complete_trip_available")
    public int completeTripAvailable;

    @SerializedName("current_trip_id")
    public String currentTripId;

    @SerializedName("passenger_details")
    public PassengerDetail passengerDetails;

    /**
     * Primitive, so 0.0 when absent; BookingService stores it as text, e.g. 150.0 becomes "150.0".
     */
    @SerializedName("wallet_positive_limit")
    public double walletPositiveLimit;


    public static class NotificationList {
        @SerializedName("_id")
        public String id;

        public String title;

        public String message;

        @SerializedName("image")
        public String image;

        @SerializedName("color_code")
        public String colorCode;

        @SerializedName("image_only")
        public int imageOnly;

        /**
         * Field name differs from key: JSON image_size_4 fills bgmImage.
         */
        @SerializedName("image_size_4")
        public String bgmImage;

        @SerializedName("sub_title")
        public String subTitle;

    }
}
