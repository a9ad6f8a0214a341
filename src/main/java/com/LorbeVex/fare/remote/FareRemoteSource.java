/*
 * Fare lookup behind an interface: the caller passes a request and receives the result through an
 * ApiCallback.
 */
package com.LorbeVex.fare.remote;

import com.LorbeVex.fare.model.data.FareModelRequest;
import com.LorbeVex.fare.model.data.FareModelResponse;
import com.LorbeVex.utils.ApiCallback;

public interface FareRemoteSource {
    void fetchFare(ApiCallback<FareModelResponse> callback, FareModelRequest param);
}
