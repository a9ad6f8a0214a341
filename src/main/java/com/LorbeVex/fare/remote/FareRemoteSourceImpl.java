/*
 * Sends the fare request through the app's Retrofit service and maps the outcome onto the three
 * ApiCallback paths. The passenger id and the language are read from the preference store on each
 * call.
 */
package com.LorbeVex.fare.remote;

import android.content.Context;

import com.LorbeVex.AppController;
import com.LorbeVex.fare.model.data.FareModelRequest;
import com.LorbeVex.fare.model.data.FareModelResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.preferences.PreferenceStore;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FareRemoteSourceImpl implements FareRemoteSource {

    private final PreferenceStore preferences;

    public FareRemoteSourceImpl(Context context) {
        this.preferences = AppController.getInstance().getPreferenceStore();
    }


    @Override
    public void fetchFare(ApiCallback<FareModelResponse> callback, FareModelRequest param) {
        // The caller's request object is changed in place before it is sent.
        param.passenger_id =preferences.getString("passenger_id");
        // The call is enqueued, so the callbacks run later. On Android, Retrofit delivers them on
        // the main thread.
        AppController.getInstance().getApiServiceWithTimeout(10L, 10L, TimeUnit.SECONDS)
                .getFareInfo(preferences.getString("lang"),param)
                .enqueue(new Callback<FareModelResponse>() {
                    @Override
                    public void onResponse(Call<FareModelResponse> call, Response<FareModelResponse> response) {
                        // Retrofit returns a null body for a non-2xx HTTP code, so such replies
                        // also go to onError with null.
                        FareModelResponse result = response.body();
                        // onSuccess fires only for a non-null body with status 1. onError fires for
                        // every other response, with null when the body is missing.
                        if (result != null && result.status == 1)
                            callback.onSuccess(result);
                        else callback.onError(result);
                    }

                    @Override
                    public void onFailure(Call<FareModelResponse> call, Throwable t) {
                        // Transport failures reach only onFailure.
                        callback.onFailure(t);
                    }
                });
    }
}
