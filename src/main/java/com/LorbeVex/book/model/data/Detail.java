/*
 * Maps one trip record from JSON to fields for passenger, driver, vehicle, pickup and drop, fare,
 * status and display text, with snake_case keys renamed through SerializedName. LaterResponse and
 * BookLaterRes both hold lists of it.
 */
package com.LorbeVex.book.model.data;

import com.google.gson.annotations.SerializedName;

public class Detail {
    /**
     * No SerializedName, so Gson reads this from the key "modelImage" exactly as spelled.
     */
    public String modelImage;
    /**
     * The three ids are Integer, not int, so a missing or null key leaves null rather than 0;
     * modelId below is a primitive and falls back to 0.
     */
    @SerializedName("passengers_id")
    public Integer passengersId;
    @SerializedName("passengers_log_id")
    public Integer passengersLogId;
    @SerializedName("passenger_name")
    public String passengerName;
    @SerializedName("passenger_id")
    public Integer passengerId;
    @SerializedName("passenger_image")
    public String passengerImage;
    @SerializedName("driver_id")
    public String driverId;
    @SerializedName("drivername")
    public String drivername;
    @SerializedName("driverlastname")
    public String driverlastname;
    @SerializedName("model_name")
    public String modelName;
    @SerializedName("account_type_name")
    public String accountTypeName;
    @SerializedName("model_id")
    public int modelId;
    @SerializedName("account_type")
    public String accountType;
    @SerializedName("taxi_no")
    public String taxiNo;
    @SerializedName("taxi_manufacturer")
    public String taxiManufacturer;
    @SerializedName("metric")
    public String metric;
    /**
     * Pickup and drop coordinates arrive as strings and must be parsed before use as numbers.
     */
    @SerializedName("pickup_latitude")
    public String pickupLatitude;
    @SerializedName("pickup_longitude")
    public String pickupLongitude;
    @SerializedName("pickup_location")
    public String pickupLocation;
    @SerializedName("drop_latitude")
    public String dropLatitude;
    @SerializedName("drop_longitude")
    public String dropLongitude;
    @SerializedName("drop_location")
    public String dropLocation;
    @SerializedName("pickup_time")
    public String pickupTime;
    @SerializedName("drop_time")
    public String dropTime;
    @SerializedName("trip_fare")
    public String tripFare;
    @SerializedName("approx_fare")
    public String approx_fare;
    @SerializedName("distance")
    public String distance;
    @SerializedName("driver_reply")
    public String driverReply;
    @SerializedName("trip_notes")
    public String tripNotes;

    /**
     * Integer, so a missing key gives null and unboxing it into an int would throw.
     */
    @SerializedName("travel_status")
    public Integer travelStatus;
    @SerializedName("travel_msg")
    public String travelMsg;
    @SerializedName("pickup_time_text")
    public String pickupTimeText;
    @SerializedName("pickup_date_text")
    public String pickupDateText;
    @SerializedName("pickup_day_text")
    public String pickupDayText;
    @SerializedName("name")
    public String name;
    @SerializedName("lastname")
    public String lastname;


    @SerializedName("surge_price_percentage")
    public String surge_price_percentage;
}
