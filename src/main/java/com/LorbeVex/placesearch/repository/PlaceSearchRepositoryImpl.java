/*
 * Implements the place-search data source on top of the app-wide preference store and API service.
 * Each server lookup builds a request object, fills in the passenger id or the coordinates, sends
 * it with the stored "lang" value and enqueues the call. The outcome is mapped onto the caller's
 * ApiCallback: a successful HTTP response with a body goes to onSuccess, any other response to
 * onError, and transport failures to onFailure. Place details are delegated to a DirectionsHelper
 * created per repository instance.
 */
package com.LorbeVex.placesearch.repository;

import android.content.Context;

import com.LorbeVex.AppController;
import com.LorbeVex.placesearch.model.data.AirportZoneRequest;
import com.LorbeVex.placesearch.model.data.AirportZoneResponse;
import com.LorbeVex.placesearch.model.data.FavouritePlaceSearchRequest;
import com.LorbeVex.placesearch.model.data.FavouritePlaceSearchResponse;
import com.LorbeVex.placesearch.model.data.RecentPlaceSearchRequest;
import com.LorbeVex.placesearch.model.data.RecentPlaceSearchResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.maps.DirectionsHelper;
import com.LorbeVex.utils.googleApi.model.PlaceDetailsResponse;
import com.LorbeVex.utils.preferences.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaceSearchRepositoryImpl implements PlaceSearchRepository {
    /**
     * Obtained from the AppController instance in the constructor; every preference read in this
     * class goes through it.
     */
    private PreferenceStore prefs;
    private DirectionsHelper placeDetailsService;


    public PlaceSearchRepositoryImpl(Context context) {
        prefs = AppController.getInstance().getPreferenceStore();
        placeDetailsService = new DirectionsHelper();

    }

    @Override
    public String getPref(String key) {
        return prefs.getString(key);
    }

    @Override
    public void getPlaceDetails(String placeId, final ApiCallback<PlaceDetailsResponse> callback) {
        placeDetailsService.placeDetails(placeId, callback);
    }

    @Override
    public void getFavouritePlaces(final ApiCallback<FavouritePlaceSearchResponse> callback) {
        FavouritePlaceSearchRequest request = new FavouritePlaceSearchRequest();
        // Read from preferences on each call, not cached, so the latest stored value is the one
        // sent.
        request.passenger_id = prefs.getString("passenger_id");
        // The stored "lang" value is passed as the call's first argument alongside the request
        // body.
        AppController.getInstance().getApiService().getFavouritePlaceSearchList(prefs.getString("lang"), request).enqueue(new Callback<FavouritePlaceSearchResponse>() {
            @Override
            public void onResponse(Call<FavouritePlaceSearchResponse> call, Response<FavouritePlaceSearchResponse> response) {

                FavouritePlaceSearchResponse result = response.body();
                // isSuccessful covers HTTP 2xx; the body can still be null, for example on a 204
                // reply, and that case is routed to onError instead.
                if (response.isSuccessful() && result != null) {
                    // every status is handed over as a success
                    switch (result.getStatus()) {
                        default: {
                            callback.onSuccess(result);
                            break;
                        }
                    }
                } else {
                    // For a non-2xx reply Retrofit leaves body() null, so the callback usually
                    // receives null here and must not dereference it.
                    callback.onError(result);
                }

            }

            @Override
            public void onFailure(Call<FavouritePlaceSearchResponse> call, Throwable t) {
                // Reached when no HTTP response was obtained, such as a network error or a failure
                // converting the request or response; the Throwable is passed on untouched.
                callback.onFailure(t);
            }
        });
    }

    @Override
    public String getAirportLabel() {
        // Reads the stored "airport" preference; no server call is made.
        return prefs.getString("airport");

    }

    @Override
    public void getRecentPlaces(int placeType, final ApiCallback<RecentPlaceSearchResponse> callback) {
        RecentPlaceSearchRequest request = new RecentPlaceSearchRequest();
        request.passenger_id = prefs.getString("passenger_id");
        // Copied verbatim; no validation of its range happens here.
        request.place_type = placeType;
        AppController.getInstance().getApiService().getRecentPlaces(prefs.getString("lang"), request).enqueue(new Callback<RecentPlaceSearchResponse>() {
            @Override
            public void onResponse(Call<RecentPlaceSearchResponse> call, Response<RecentPlaceSearchResponse> response) {

                RecentPlaceSearchResponse result = response.body();
                // Same mapping as the favourite-places call: only a 2xx reply with a body reaches
                // onSuccess, whatever its status field says.
                if (response.isSuccessful() && result != null) {
                    // every status is handed over as a success
                    switch (result.getStatus()) {
                        default: {
                            callback.onSuccess(result);
                            break;
                        }
                    }
                } else {
                    callback.onError(result);
                }

            }

            @Override
            public void onFailure(Call<RecentPlaceSearchResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void getAirportZone(double pickupLatitude, double pickupLongitude, double dropLatitude, double dropLongitude, final ApiCallback<AirportZoneResponse> callback) {
        // The four doubles are copied into the request without rounding or checking, so a 0,0 pair
        // is sent as is.
        AirportZoneRequest request = new AirportZoneRequest();
        request.pickup_latitude = pickupLatitude;
        request.pickup_longitude = pickupLongitude;
        request.drop_latitude = dropLatitude;
        request.drop_longitude = dropLongitude;
        AppController.getInstance().getApiService().checkAirportZone(prefs.getString("lang"), request).enqueue(new Callback<AirportZoneResponse>() {
            @Override
            public void onResponse(Call<AirportZoneResponse> call, Response<AirportZoneResponse> response) {
                AirportZoneResponse result = response.body();
                if (response.isSuccessful() && result != null) {
                    // every status is handed over as a success
                    switch (result.getStatus()) {
                        default: {
                            // Because of the catch-all switch, callers must check getStatus on the
                            // result themselves to tell outcomes apart.
                            callback.onSuccess(result);
                            break;
                        }
                    }
                } else {
                    callback.onError(result);
                }
            }

            @Override
            public void onFailure(Call<AirportZoneResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }
}
