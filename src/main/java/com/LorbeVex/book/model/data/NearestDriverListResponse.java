/*
 * Maps the nearby-drivers reply: status, message, server time, drivers read from key "detail" into
 * driverHistory, and per-model fare data in modelInfos. Each ModelInfo carries an estimate fare, a
 * surge status with a list of SurgePricingFareInfo, driver status and zone fare values. The nested
 * Detail shadows the package-level Detail, so driverHistory holds NearestDriverListResponse.Detail
 * items, not the trip records used elsewhere.
 */
package com.LorbeVex.book.model.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NearestDriverListResponse {

    @SerializedName("message")
    public String message;
    @SerializedName("status")
    public int status;
    /**
     * Both lists stay null when their keys are absent from the reply.
     */
    @SerializedName("detail")
    public List<Detail> driverHistory = null;
    @SerializedName("model_info")
    public ArrayList<ModelInfo> modelInfos = null;


    @SerializedName("current_time")
    public String currentTime;

    /**
     * Pairs a fare and its display text for booking now and for booking later, plus a
     * later-booking interval; ConfirmCarModel reuses this type for its surge data.
     */
    public static class SurgePricingFareInfo {

        @SerializedName("fare")
        public String fare;
        @SerializedName("display_fare")
        public String displayFare;
        @SerializedName("book_later_fare")
        public String bookLaterFare;
        @SerializedName("book_later_display_fare")
        public String bookLaterDisplayFare;
        /**
         * An int, so a missing key reads as 0.
         */
        @SerializedName("book_later_time_interval")
        public int bookLaterTimeInterval;

    }

    public static class ModelInfo {

        @SerializedName("model_id")
        public int model_id;

        @SerializedName("approx_fare")
        public String approx_fare;

        @SerializedName("surge_pricing_status")
        public String surge_pricing_status;

        @SerializedName("surge_pricing_fare_info")
        public ArrayList<SurgePricingFareInfo> surgePricingInfo = null;

        @SerializedName("driver_status")
        public int driver_status;

        /**
         * Same zone values that ConfirmCarModel.ZoneFareModel carries; zoneFare is text while the
         * other three are ints.
         */
        @SerializedName("zone_fare_applicable")
        public int zoneFareApplicable;

        @SerializedName("zone_fare_type")
        public int zoneFareType;

        @SerializedName("zone_fare")
        public String zoneFare;

        @SerializedName("zone_id")
        public int zoneId;

    }

    public static class FareDetail {
        @SerializedName("fare_calculation_type")
        public String fareCalculationType;
    }


    public static class Detail {
        /**
         * The JSON key passenger_id lands in the field named id.
         */
        @SerializedName("passenger_id")
        public int id;
        @SerializedName("driver_id")
        public int driverId;
        @SerializedName("name")
        public String name;
        @SerializedName("status")
        public String status;
        @SerializedName("get_companyid")
        public int getCompanyid;
        @SerializedName("updatetime_difference")
        public int updatetimeDifference;
        @SerializedName("nearest_driver")
        public int nearestDriver;
        @SerializedName("taxi_id")
        public int taxiId;
        @SerializedName("latitude")
        public double latitude;
        @SerializedName("longitude")
        public double longitude;
        /**
         * No SerializedName, so it is read from the key "bearing" and stays 0 when absent.
         */
        public float bearing;
        /**
         * distance and distanceMiles are separate keys; neither is computed from the other here.
         */
        @SerializedName("distance")
        public double distance;
        @SerializedName("distance_miles")
        public double distanceMiles;
        @SerializedName("driver_coordinates")
        public int driverCoordinates;
        @SerializedName("taxi_capacity")
        public int taxiCapacity;
        @SerializedName("taxi_no")
        public String taxiNo;
        @SerializedName("taxi_speed")
        public int taxiSpeed;
        @SerializedName("taxi_min_speed")
        public int taxiMinSpeed;
        @SerializedName("company_tax")
        public String companyTax;
        @SerializedName("taxi_image")
        public String taxiImage;
        @SerializedName("d_photo")
        public String dPhoto;
        @SerializedName("phone")
        public String phone;
        @SerializedName("model_name")
        public String modelName;
        @SerializedName("cancellation_nfree")
        public String cancellationNfree;

    }
}
