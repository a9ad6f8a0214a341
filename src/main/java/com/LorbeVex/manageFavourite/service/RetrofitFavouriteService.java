/*
 * Implements FavouriteService. Place details and reverse geocoding go through DirectionsHelper,
 * while add, edit and delete go through the app's Retrofit API service. Each Retrofit call stamps
 * the stored passenger id onto the request, passes the stored language, and turns Retrofit's
 * callback into ApiCallback's onSuccess, onError or onFailure. Reverse geocoding is posted to a
 * Handler through one reused task, so a lookup that is still waiting is replaced by the newest
 * one.
 */
package com.LorbeVex.manageFavourite.service;

import android.content.Context;
import android.os.Handler;

import com.LorbeVex.AppController;
import com.LorbeVex.book.model.data.AddFavouriteRequest;
import com.LorbeVex.book.model.data.CancelDriverResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.googleApi.model.PlaceDetailsResponse;
import com.LorbeVex.utils.maps.DirectionsHelper;
import com.LorbeVex.utils.preferences.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitFavouriteService implements FavouriteService {
    private DirectionsHelper placesApi;
    /**
     * Handler() binds to the Looper of the thread that constructs the service, so lookups run on
     * that thread. That thread must have a Looper.
     */
    private Handler handler = new Handler();
    private PreferenceStore prefs;
    /**
     * Created on the first reverseGeocode and reused for every later one.
     */
    private LocationLookupTask lookupTask;
    private Context context;

    public RetrofitFavouriteService(Context context) {
        prefs = AppController.getInstance().getPreferenceStore();
        this.context = context;

        if (placesApi == null) placesApi = new DirectionsHelper();
    }

    @Override
    public void getPlaceDetails(String placeId, ApiCallback<PlaceDetailsResponse> callback) {
        placesApi.placeDetails(placeId, callback);
    }

    @Override
    public void addFavourite(AddFavouriteRequest addFavouriteRequest, 
                             final ApiCallback<CancelDriverResponse> callback) {
        // Writes into the caller's request object and replaces any passenger_id the caller put
        // there.
        addFavouriteRequest.passenger_id = prefs.getString("passenger_id");
        Call<CancelDriverResponse> call = AppController.getInstance().getApiService().
                addFavourite(prefs.getString("lang"), addFavouriteRequest);
        call.enqueue(new Callback<CancelDriverResponse>() {
            @Override
            public void onResponse(Call<CancelDriverResponse> call, Response<CancelDriverResponse> response) {
                CancelDriverResponse result = response.body();
                // A 2xx response with a non-null body counts as success. Retrofit gives a null
                // body for non-2xx responses, so onError receives null in that case.
                if (result != null && response.isSuccessful())
                    callback.onSuccess(result);
                else
                    callback.onError(result);

            }

            @Override
            public void onFailure(Call<CancelDriverResponse> call, Throwable throwable) {
                // Reached when no HTTP response was obtained or the body could not be converted.
                callback.onFailure(throwable);
            }
        });
    }
    @Override
    public void updateFavourite(AddFavouriteRequest addFavouriteRequest, 
                             final ApiCallback<CancelDriverResponse> callback) {
        addFavouriteRequest.passenger_id = prefs.getString("passenger_id");
        // Same flow as addFavourite, but sent to the editFavourite endpoint.
        Call<CancelDriverResponse> call = AppController.getInstance().getApiService().
                editFavourite(prefs.getString("lang"), addFavouriteRequest);
        call.enqueue(new Callback<CancelDriverResponse>() {
            @Override
            public void onResponse(Call<CancelDriverResponse> call, Response<CancelDriverResponse> response) {
                CancelDriverResponse result = response.body();
                if (result != null && response.isSuccessful())
                    callback.onSuccess(result);
                else
                    callback.onError(result);

            }

            @Override
            public void onFailure(Call<CancelDriverResponse> call, Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }

    @Override
    public void deleteFavourite(AddFavouriteRequest addFavouriteRequest, 
                             final ApiCallback<CancelDriverResponse> callback) {
        addFavouriteRequest.passenger_id = prefs.getString("passenger_id");
        // Same flow again, sent to the deleteFavourite endpoint.
        Call<CancelDriverResponse> call = AppController.getInstance().getApiService().
                deleteFavourite(prefs.getString("lang"), addFavouriteRequest);
        call.enqueue(new Callback<CancelDriverResponse>() {
            @Override
            public void onResponse(Call<CancelDriverResponse> call, Response<CancelDriverResponse> response) {
                CancelDriverResponse result = response.body();
                if (result != null && response.isSuccessful())
                    callback.onSuccess(result);
                else
                    callback.onError(result);

            }

            @Override
            public void onFailure(Call<CancelDriverResponse> call, Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }

    @Override
    public void reverseGeocode(final ApiCallback<String[]> callback, double latitude, double longitude) {
        if (lookupTask == null) lookupTask = new LocationLookupTask(context.getApplicationContext());
        // A post still pending is removed first, and the one shared task then gets the new
        // callback and coordinates. If two calls arrive before the task runs, only the newest
        // point is looked up and only the newest callback is answered.
        handler.removeCallbacks(lookupTask);
        lookupTask.callback = callback;
        lookupTask.latitude = latitude;
        lookupTask.longitude = longitude;
        handler.post(lookupTask);
    }

    /**
     * An inner class so that run can reach placesApi. Its fields are rewritten on every
     * reverseGeocode call.
     */
    private class LocationLookupTask implements Runnable {
        Context context;
        ApiCallback<String[]> callback;
        double latitude, longitude;

        LocationLookupTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            placesApi.fetchLocation(context.getApplicationContext(), callback, latitude, longitude, false);
        }
    }
}
