/*
 * Reply to the fare lookup: a status, a message and optional per-model surge data. detail has no
 * SerializedName, so Gson maps it from a key named "detail". Both detail and modelInfos stay null
 * when the reply leaves them out.
 */
package com.LorbeVex.fare.model.data;

import com.LorbeVex.book.model.data.NearestDriverListResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FareModelResponse {

    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;

    public FareModelDetail detail = null;

    public static class FareModelDetail {
        @SerializedName("model_info")
        public ArrayList<NearestDriverListResponse.ModelInfo> modelInfos = null;
    }
}
