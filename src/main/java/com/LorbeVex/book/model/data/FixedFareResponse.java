/*
 * Holds fixed-fare results: status, message, duration, distance text, one estimate fare string per
 * model id, and one distance-matrix element.
 */
package com.LorbeVex.book.model.data;

import com.LorbeVex.utils.googleApi.model.DistanceMatrixResponse;

import java.util.List;

public class FixedFareResponse {


    public String message;
    public int status;
    public long duration;
    public String distance;


    public List<FixedFareModels> model_fares;

    public static class FixedFareModels {

        public int model_id;

        public String estimate_fare;
    }

    public DistanceMatrixResponse.DistanceElement google_result;

}
