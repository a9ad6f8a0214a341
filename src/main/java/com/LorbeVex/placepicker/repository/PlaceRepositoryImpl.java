/*
 * Implements PlaceRepository from three sources: DirectionsHelper for place details and nearby
 * places, the app-wide API service for favourites, and the shared PreferenceStore for the
 * passenger id, language and airport name. Details and nearby lookups pass the caller's callback
 * straight through. Favourites are fetched with Retrofit's enqueue and translated into onSuccess,
 * onError or onFailure.
 */
package com.LorbeVex.placepicker.repository;

import android.content.Context;

import com.LorbeVex.AppController;
import com.LorbeVex.placepicker.model.data.FavouritePlaceRequest;
import com.LorbeVex.placepicker.model.data.FavouritePlaceResponse;
import com.LorbeVex.placepicker.model.data.NearbyPlaceResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.maps.DirectionsHelper;
import com.LorbeVex.utils.googleApi.model.PlaceDetailsResponse;
import com.LorbeVex.utils.preferences.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaceRepositoryImpl implements PlaceRepository {

    private PreferenceStore session;
    private DirectionsHelper placesService;

    /**
     * Takes the preference store from the AppController singleton, so AppController must be
     * initialised before this repository is built.
     */
    public PlaceRepositoryImpl(Context act) {
        session = AppController.getInstance().getPreferenceStore();
        placesService = new DirectionsHelper();
    }

    @Override
    public void getPlaceDetails(String placeId, ApiCallback<PlaceDetailsResponse> callback) {
        placesService.placeDetails(placeId, callback);
    }

    @Override
    public void getFavouritePlaces(final ApiCallback<FavouritePlaceResponse> callback) {
        FavouritePlaceRequest request = new FavouritePlaceRequest();
        // The id is read when the call is made, so the request carries whatever passenger_id is
        // stored at that moment.
        request.passenger_id = session.getString("passenger_id");

        AppController.getInstance().getApiService()
                .getFavouritePlaces(session.getString("lang"), request)
                .enqueue(new Callback<FavouritePlaceResponse>() {
                    @Override
                    public void onResponse(Call<FavouritePlaceResponse> call, Response<FavouritePlaceResponse> response) {
                        FavouritePlaceResponse resp = response.body();
                        // Success needs both a 2xx reply and a parsed body. Otherwise onError
                        // receives resp, which is null when no body was parsed, for example on a
                        // non-2xx reply.
                        if (response.isSuccessful() && resp != null) {
                            resp.getStatus();
                            callback.onSuccess(resp);
                        } else
                            callback.onError(resp);
                    }

                    @Override
                    public void onFailure(Call<FavouritePlaceResponse> call, Throwable t) {
                        // Retrofit reports transport problems such as no connection or a timeout
                        // here, and they go to onFailure with the Throwable.
                        callback.onFailure(t);
                    }
                });
    }

    @Override
    public String getAirportName() {
        // Read from preferences under the key airport, with no network call.
        return session.getString("airport");
    }

    @Override
    public void getNearbyPlaces(Double pickLat, Double pickLng, ApiCallback<NearbyPlaceResponse> callback) {
        placesService.nearbyPlaces(pickLat, pickLng, callback);
    }
}
