/*
 * Maps a place details reply to its status and the result's geometry location, as latitude and
 * longitude doubles.
 */
package com.LorbeVex.utils.googleApi.model;

public class PlaceDetailsResponse {

    public PlaceResult result;
    public String status;

    public static class PlaceResult {
        public Geometry geometry;
    }

    public static class Geometry {
        public Coordinates location;
    }

    public static class Coordinates {
        public double lat;
        public double lng;
    }

}
