/*
 * Implements TripDetailRepository with Retrofit calls through the app-wide API service, and sends
 * the stored "lang" preference with each request body. Both requests return at once and report
 * later through the given ApiCallback. onSuccess receives an HTTP success that has a body, onError
 * receives every other response, and onFailure receives a transport error. Preferences come from
 * the PreferenceStore taken in the constructor.
 */
package com.LorbeVex.tripdetails.repository;

import com.LorbeVex.AppController;
import com.LorbeVex.tripdetails.model.data.SendInvoiceRequest;
import com.LorbeVex.tripdetails.model.data.SendInvoiceResponse;
import com.LorbeVex.tripdetails.model.data.TripDetailRequest;
import com.LorbeVex.tripdetails.model.data.TripDetailResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.preferences.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripDetailRepositoryImpl implements TripDetailRepository {

    private PreferenceStore prefs;

    public TripDetailRepositoryImpl() {
        // Taken once from the app singleton; getPreference and both requests read from it.
        prefs = AppController.getInstance().getPreferenceStore();
    }

    @Override
    public String getPreference(String key) {
        return prefs.getString(key);
    }

    @Override
    public void fetchTripDetail(int tripId, final ApiCallback<TripDetailResponse> callback) {
        TripDetailRequest request = new TripDetailRequest();
        request.trip_id = tripId;
        // The stored "lang" value goes with each call beside the request body.
        Call<TripDetailResponse> call = AppController.getInstance().getApiService().getTripDetail(prefs.getString("lang"), request);
        // enqueue runs the call asynchronously, so this method returns before any callback fires.
        call.enqueue(new Callback<TripDetailResponse>() {
            @Override
            public void onResponse(Call<TripDetailResponse> call, Response<TripDetailResponse> response) {
                TripDetailResponse tripDetailResponse = response.body();
                // Retrofit leaves body() null for a non-2xx response, so the onError branch is
                // always handed null, whether the status was bad or the body was empty.
                if (response.isSuccessful() && tripDetailResponse != null) {
                    // Switching on the Integer unboxes it, so a body with a null status throws
                    // NullPointerException here; every status takes the default branch to
                    // onSuccess.
                    switch (tripDetailResponse.getStatus()) {
                        default:
                            callback.onSuccess(tripDetailResponse);
                            break;
                    }
                } else
                    callback.onError(tripDetailResponse);
            }

            @Override
            public void onFailure(Call<TripDetailResponse> call, Throwable t) {
                // Network or conversion failure: no usable response arrived.
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void requestSendInvoice(int trip_id, String email, final ApiCallback<SendInvoiceResponse> callback) {
        SendInvoiceRequest request = new SendInvoiceRequest();
        request.trip_id = trip_id;
        request.email = email;
        Call<SendInvoiceResponse> call = AppController.getInstance().getApiService().emailInvoice(prefs.getString("lang"), request);
        call.enqueue(new Callback<SendInvoiceResponse>() {
            @Override
            public void onResponse(Call<SendInvoiceResponse> call, Response<SendInvoiceResponse> response) {

                SendInvoiceResponse body = response.body();
                // Same split as fetchTripDetail, but status is not read, so a body with a null
                // status still reaches onSuccess.
                if (response.isSuccessful() && body != null) {
                    callback.onSuccess(body);

                } else
                    callback.onError(body);
            }

            @Override
            public void onFailure(Call<SendInvoiceResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

}
