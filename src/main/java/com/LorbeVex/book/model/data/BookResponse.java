/*
 * Holds the booking reply: status, message, travel message and a nested Detail with fare, pickup
 * time and trip id. The nested Detail shadows the package-level Detail class, so the detail field
 * here is a BookResponse.Detail.
 */
package com.LorbeVex.book.model.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class BookResponse {

    public int status;

    public String message;

    @SerializedName("travel_msg")

    public String travelMsg;

    public Detail detail;


    public static class Detail {
        @SerializedName("total_request_time")
        public int totalRequestTime;

        public String approx_fare;

        public String surge_price_percentage;

        public String notes;

        @SerializedName("passenger_pickup_time")
        public String passengerPickupTime;

        public String message;


        public String pickup_address;
        public LatLng pickUpLat;

        public String drop_address;
        public LatLng dropLat;

        @SerializedName("passenger_tripid")
        public int passengerTripId;
        public String pickUp;
        public String drop;
        public String showTime;

        public int modelId;
    }
}
