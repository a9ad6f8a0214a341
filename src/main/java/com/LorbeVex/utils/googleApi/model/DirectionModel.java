/*
 * Maps a directions reply, with SerializedName giving the JSON keys, into routes that each hold an
 * encoded overview polyline and legs. Route adds totals over its legs: kilometres from summed leg
 * metres, and whole minutes from summed traffic seconds.
 */
package com.LorbeVex.utils.googleApi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DirectionModel {

    @SerializedName("status")
    public String status;
    @SerializedName("routes")
    public List<DirectionModel.Route> routes = null;


    public static class Route {
        @SerializedName("overview_polyline")
        public OverviewPolyline overviewPolyline;
        @SerializedName("legs")
        List<Leg> legs = null;

        public float getTotalDistanceInKm() {
            float val = 0.0f;
            if (legs != null) {
                for (Leg leg : legs) {
                    // Assumes every leg has a distance with a value; legs of 2500 and 1500 metres
                    // sum to 4000, returned as 4.0 km.
                    val += leg.distance.value;
                }
            }
            return (val / 1000);
        }

        /**
         * Returns the traffic duration text of the last leg that has one. It returns "" when no leg
         * has one.
         */
        public String getTotalDurationInHours() {
            String val = "";
            if (legs != null) {
                for (Leg leg : legs) {
                    if (leg.durationInTraffic != null)
                        val = leg.durationInTraffic.text;
                }
            }
            return val;
        }

        public int getTotalDurationInToMins() {
            int val = 0;

            if (legs != null) {
                for (Leg leg : legs) {
                    if (leg.durationInTraffic != null && leg.durationInTraffic.value != null)
                        val += leg.durationInTraffic.value;
                }
            }


            // When no leg reports traffic seconds, the total falls back to 60 seconds, so the
            // method returns 1 minute rather than 0.
            if (val == 0) {
                val = 60;
            }

            // toMinutes drops the remainder, so 150 seconds gives 2 minutes, not 3.
            return (int) Math.round((double) (TimeUnit.SECONDS.toMinutes((long) val)));
        }
    }

    public static class OverviewPolyline {
        @SerializedName("points")
        public String points;
    }

    public static class Leg {
        @SerializedName("distance")
        public Distance distance;

        @SerializedName("duration_in_traffic")
        Distance durationInTraffic;
    }

    public static class Distance {
        @SerializedName("value")
        public Integer value;
        @SerializedName("text")
        public String text;
    }

}
