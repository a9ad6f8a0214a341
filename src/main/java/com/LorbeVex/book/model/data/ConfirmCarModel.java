/*
 * Holds display and booking values for one car model: names and images, fare text, pickup and
 * drop, timing values and airport type. Surge data reuses
 * NearestDriverListResponse.SurgePricingFareInfo, and ZoneFareModel holds the same four zone
 * values as NearestDriverListResponse.ModelInfo.
 */
package com.LorbeVex.book.model.data;

public class ConfirmCarModel {

    public String carName;
    public String passenger;
    public String amount;
    public String pickUp;
    public String pickUpTime;
    public String drop;
    public int modelId;
    public int carShapeId;

    public String carImageUrl;
    public String carImageUrlUnfocus;

    public NearestDriverListResponse.SurgePricingFareInfo surgePricingInfo;

    public String carTypeName;
    public String amtHint;
    public String baggage;
    public String reminingTime;
    public long reminingTimeInsec;
    public boolean isModelAvailable;
    public int rateHourly;
    public String timeType;
    public long pickUpTimeMill;
    public String freeWaitingTime;
    public int airport_type;


    public ZoneFareModel zoneFareModel;

    /**
     * All four values default to zero or empty, so an unset model reads as zoneFareApplicable 0.
     */
    public static class ZoneFareModel{

        public int zoneFareApplicable=0;
        public int zoneFareType=0;
        public String zoneFare="";
        public int zoneId=0;
    }

    public String baseMins;

}
