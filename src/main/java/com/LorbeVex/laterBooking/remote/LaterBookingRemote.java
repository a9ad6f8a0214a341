/*
 * Wraps the app's API service and preference store for the booking screen. Each network method
 * builds a request, adds the "lang" preference and enqueues the call. Its callback gets onSuccess
 * only for a successful HTTP response with a non-null body, onError otherwise (with a body that
 * may be null), and onFailure when the call itself fails. The other methods read and write
 * preference keys, and saveTripId writes the same "trip_id" key that getStatusLabel reads for type
 * 3.
 */
package com.LorbeVex.laterBooking.remote;

import com.LorbeVex.AppController;
import com.LorbeVex.book.model.data.CancelDriverResponse;
import com.LorbeVex.book.model.data.DriverUpdateRequest;
import com.LorbeVex.mybookings.model.data.CancelTripRequest;
import com.LorbeVex.mybookings.model.data.CancelTripResponse;
import com.LorbeVex.tripinprogress.model.data.TripInProgressRequest;
import com.LorbeVex.tripinprogress.model.data.TripInProgressResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.preferences.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LaterBookingRemote
{

    /**
     * Taken once from the AppController singleton at construction and read by every method.
     */
    private PreferenceStore preferences;

    public LaterBookingRemote()
    {
        preferences = AppController.getInstance().getPreferenceStore();
    }

    /**
     * The trip id goes in as a string here, but as an int in cancelTrip and cancelDriver.
     */
    public void fetchTripInProgress(int trip_id, final ApiCallback<TripInProgressResponse> callback)
    {
        TripInProgressRequest request = new TripInProgressRequest();
        request.trip_id = String.valueOf(trip_id);
        Call<TripInProgressResponse> call = AppController.getInstance().getApiService()
                .getTripInProgress(preferences.getString("lang"), request);
        call.enqueue(new Callback<TripInProgressResponse>()
        {
            @Override
            public void onResponse(Call<TripInProgressResponse> call, Response<TripInProgressResponse> response)
            {
                TripInProgressResponse model = response.body();
                // A successful response with no body goes to onError with null, so the caller's
                // onError argument can be null.
                if (response.isSuccessful() && model != null)
                    callback.onSuccess(model);
                else
                    callback.onError(model);
            }

            @Override
            public void onFailure(Call<TripInProgressResponse> call, Throwable t)
            {
                callback.onFailure(t);
            }
        });
    }

    public void cancelTrip(int trip_id, final ApiCallback<CancelTripResponse> callback)
    {
        CancelTripRequest request = new CancelTripRequest();
        request.trip_id = trip_id;
        Call<CancelTripResponse> call = AppController.getInstance().getApiService()
                .cancelTrip(preferences.getString("lang"), request);
        call.enqueue(new Callback<CancelTripResponse>()
        {
            @Override
            public void onResponse(Call<CancelTripResponse> call, Response<CancelTripResponse> response)
            {
                CancelTripResponse model = response.body();
                if (model != null && response.isSuccessful())
                    callback.onSuccess(model);
                else
                    callback.onError(model);
            }

            @Override
            public void onFailure(Call<CancelTripResponse> call, Throwable t)
            {
                callback.onFailure(t);
            }
        });
    }

    public void cancelDriver(int trip_id, final ApiCallback<CancelDriverResponse> callback)
    {
        DriverUpdateRequest request = new DriverUpdateRequest();
        request.trip_id = trip_id;
        // Unlike the other requests, this one also carries the stored passenger id.
        request.passenger_id = getPassengerId();
        Call<CancelDriverResponse> call = AppController.getInstance().getApiService()
                .checkConfirmedStatus(request, preferences.getString("lang"));
        call.enqueue(new Callback<CancelDriverResponse>()
        {
            @Override
            public void onResponse(Call<CancelDriverResponse> call, Response<CancelDriverResponse> response)
            {
                CancelDriverResponse model = response.body();
                if (model != null && response.isSuccessful())
                    callback.onSuccess(model);
                else
                    callback.onError(model);
            }

            @Override
            public void onFailure(Call<CancelDriverResponse> call, Throwable t)
            {
                callback.onFailure(t);
            }
        });
    }

    public String getString(String key)
    {
        return preferences.getString(key);
    }

    /**
     * Maps 1 to "car_model", 2 to "Currency" and 3 to "trip_id"; any other type, e.g. 0, returns
     * an empty string without reading preferences.
     */
    public String getStatusLabel(int type)
    {
        switch (type)
        {
            case 1:
                return preferences.getString("car_model");

            case 2:
                return preferences.getString("Currency");

            case 3:
                return preferences.getString("trip_id");

            default:
                return "";
        }
    }

    public String getPassengerId()
    {
        return preferences.getString("passenger_id");
    }

    /**
     * Overwrites the stored trip id; getStatusLabel(3) returns this value afterwards.
     */
    public void saveTripId(String tripId) {
        preferences.putValue("trip_id", tripId);
    }
}
