/*
 * Serves the trip repository with Retrofit calls on the app-wide API service and uses a
 * DirectionsHelper for routes. Each trip request reads the "lang" preference and sends it along
 * with a request body built from the arguments. Retrofit callbacks are translated into
 * ApiCallback. A successful HTTP response with a non-null body goes to onSuccess, any other
 * response goes to onError with the body that may be null, and transport errors go to onFailure.
 */
package com.LorbeVex.tripinprogress.repository;

import com.LorbeVex.AppController;
import com.LorbeVex.mybookings.model.data.CancelTripRequest;
import com.LorbeVex.mybookings.model.data.CancelTripResponse;
import com.LorbeVex.tripinprogress.model.data.TripInProgressRequest;
import com.LorbeVex.tripinprogress.model.data.TripInProgressResponse;
import com.LorbeVex.tripinprogress.model.data.UpdateDropRequest;
import com.LorbeVex.tripinprogress.model.data.UpdateDropResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.maps.DirectionsHelper;
import com.LorbeVex.utils.googleApi.model.DirectionModel;
import com.LorbeVex.utils.preferences.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripInProgressRepositoryImpl implements TripInProgressRepository {

    /**
     * App-wide preference store, read for the language on each call and for any key asked through
     * getPreference.
     */
    private PreferenceStore prefs;
    /**
     * Created once in the constructor; getDirections and cancelDirections both use this one
     * helper.
     */
    private DirectionsHelper directionsHelper;

    public TripInProgressRepositoryImpl() {
        this.prefs = AppController.getInstance().getPreferenceStore();
        directionsHelper = new DirectionsHelper();
    }

    @Override
    public String getPreference(String key) {
        return prefs.getString(key);
    }

    @Override
    public void cancelDirections() {
        if (directionsHelper != null)
            directionsHelper.cancel();
    }

    @Override
    public void cancelTrip(int tripId, String remarks, final ApiCallback<CancelTripResponse> callback) {
        // The cancel request always sends travel_status "4" with empty payment-method and CVV
        // fields; only the trip id and remarks come from the caller.
        CancelTripRequest request = new CancelTripRequest();
        request.trip_id = tripId;
        request.travel_status = "4";
        request.remarks = remarks;
        request.pay_mod_id = "";
        request.creditcard_cvv = "";

        // enqueue runs the call asynchronously, so the result reaches the callback later, not on
        // return.
        AppController.getInstance().getApiService().cancelTrip(prefs.getString("lang"), request).enqueue(new Callback<CancelTripResponse>() {
            @Override
            public void onResponse(Call<CancelTripResponse> call, Response<CancelTripResponse> response) {
                CancelTripResponse data = response.body();
                // Non-2xx responses or an empty body go to onError, whose argument may then be
                // null.
                if (response.isSuccessful() && data != null)
                    callback.onSuccess(data);
                else callback.onError(data);
            }

            @Override
            public void onFailure(Call<CancelTripResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void getTripInProgress(String tripId, final ApiCallback<TripInProgressResponse> callback) {
        TripInProgressRequest model = new TripInProgressRequest();
        model.trip_id = tripId;
        AppController.getInstance().getApiService().getTripInProgress(prefs.getString("lang"), model).enqueue(new Callback<TripInProgressResponse>() {
            @Override
            public void onResponse(Call<TripInProgressResponse> call, Response<TripInProgressResponse> response) {
                TripInProgressResponse data = response.body();
                if (response.isSuccessful() && data != null)
                    callback.onSuccess(data);
                else callback.onError(data);
            }

            @Override
            public void onFailure(Call<TripInProgressResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void updateDrop(UpdateDropRequest request, final ApiCallback<UpdateDropResponse> callback) {
        AppController.getInstance().getApiService().updateDropLocation(getPreference("lang"), request).enqueue(new Callback<UpdateDropResponse>() {
            @Override
            public void onResponse(Call<UpdateDropResponse> call, Response<UpdateDropResponse> response) {
                // Same success rule as the other calls, with the null check done first.
                if (response.body() != null && response.isSuccessful())
                    callback.onSuccess(response.body());
                else
                    callback.onError(response.body());
            }

            @Override
            public void onFailure(Call<UpdateDropResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void getDirections(String origin, String destination, long departureTime, final ApiCallback<DirectionModel> callback) {
        // Delegates entirely to the helper, which reports straight to the caller's callback.
        directionsHelper.directions(origin, destination, departureTime, callback);
    }
}
