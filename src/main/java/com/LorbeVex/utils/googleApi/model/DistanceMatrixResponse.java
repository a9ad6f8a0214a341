/*
 * Maps a distance matrix reply into rows of elements, one element per origin and destination pair,
 * with distance and duration reusing DirectionModel.Distance for a numeric value and its text.
 */
package com.LorbeVex.utils.googleApi.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DistanceMatrixResponse {
    @SerializedName("status")
    public String status;
    @SerializedName("rows")
    public List<InfoDistanceMatrix> rows;


    public static class InfoDistanceMatrix {
        @SerializedName("elements")
        public ArrayList<DistanceElement> elements;
    }

    public static class DistanceElement {
        @SerializedName("distance")
        public DirectionModel.Distance distance;
        @SerializedName("duration")
        public DirectionModel.Distance duration;
    }
}
