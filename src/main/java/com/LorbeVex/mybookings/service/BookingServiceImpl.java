/*
 * Implements the booking calls by building request bodies, sending them with Retrofit through the
 * app-wide API service and mapping each reply onto an ApiCallback. Every call reads the stored
 * "lang" preference at call time and sends it alongside the body. A successful HTTP reply with a
 * body goes to onSuccess; any other reply goes to onError, possibly with a null body; transport
 * failures go to onFailure. Calls are enqueued, so callbacks arrive later rather than during the
 * method, and the three list branches differ only in the endpoint they call.
 */
package com.LorbeVex.mybookings.service;

import android.content.Context;

import com.LorbeVex.AppController;
import com.LorbeVex.mybookings.model.data.CancelTripRequest;
import com.LorbeVex.mybookings.model.data.CancelTripResponse;
import com.LorbeVex.mybookings.model.data.MyBookingRequest;
import com.LorbeVex.mybookings.model.data.MyBookingResponse;
import com.LorbeVex.placesearch.model.data.AirportZoneRequest;
import com.LorbeVex.placesearch.model.data.AirportZoneResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.preferences.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingServiceImpl implements BookingService {

    /**
     * App-wide preference store; read for passenger_id, lang and any key passed to getPreference.
     */
    private PreferenceStore prefs;

    public BookingServiceImpl(Context context) {
       this.prefs = AppController.getInstance().getPreferenceStore();
    }
    @Override
    public void fetchMyBookings(int start , int limit, final ApiCallback<MyBookingResponse> callback,int from_booking) {
        MyBookingRequest bookingRequest = new MyBookingRequest();
        // Passenger id is read from preferences on every call, so it follows whatever value is
        // stored at that moment.
        bookingRequest.passenger_id = prefs.getString("passenger_id");
        // child_id is always sent empty.
        bookingRequest.child_id="";
        // start and limit go to the server unchanged; no check is made on negative or zero values.
        bookingRequest.start = start;
        bookingRequest.limit = limit;
        bookingRequest.device_type = 1;
        // Only 1, 2 and 3 send a request; any other from_booking value returns with nothing sent
        // and the callback never invoked.
        if(from_booking==1) {
            AppController.getInstance().getApiService().getInProgressList(prefs.getString("lang"), bookingRequest)
                    .enqueue(new Callback<MyBookingResponse>() {
                        @Override
                        public void onResponse(Call<MyBookingResponse> call, Response<MyBookingResponse> response) {
                            // body() is null for non-2xx replies, so onError may receive null and
                            // must handle it.
                            MyBookingResponse data = response.body();
                            if (response.isSuccessful() && data != null) {
                                callback.onSuccess(data);
                            } else {
                                callback.onError(data);
                            }
                        }

                        @Override
                        public void onFailure(Call<MyBookingResponse> call, Throwable t) {
                            // Network or conversion failures land here, separate from server-side
                            // failures passed to onError.
                            callback.onFailure(t);
                        }
                    });
        }
        else if(from_booking==2) {
            // Same request body and callback mapping as the in-progress branch; only the endpoint
            // differs.
            AppController.getInstance().getApiService().getUpcomingList(prefs.getString("lang"), bookingRequest)
                    .enqueue(new Callback<MyBookingResponse>() {
                        @Override
                        public void onResponse(Call<MyBookingResponse> call, Response<MyBookingResponse> response) {
                            MyBookingResponse data = response.body();
                            if (response.isSuccessful() && data != null) {
                                callback.onSuccess(data);
                            } else {
                                callback.onError(data);
                            }
                        }

                        @Override
                        public void onFailure(Call<MyBookingResponse> call, Throwable t) {
                            // Transport failure for the upcoming list; same handling as the other
                            // branches.
                            callback.onFailure(t);
                        }
                    });
        }
        else if(from_booking==3) {
            // Completed trips; again identical apart from the endpoint called.
            AppController.getInstance().getApiService().getCompletedList(prefs.getString("lang"), bookingRequest)
                    .enqueue(new Callback<MyBookingResponse>() {
                        @Override
                        public void onResponse(Call<MyBookingResponse> call, Response<MyBookingResponse> response) {
                            MyBookingResponse data = response.body();
                            if (response.isSuccessful() && data != null) {
                                callback.onSuccess(data);
                            } else {
                                callback.onError(data);
                            }
                        }

                        @Override
                        public void onFailure(Call<MyBookingResponse> call, Throwable t) {
                            callback.onFailure(t);
                        }
                    });
        }
    }

    @Override
    public String getPreference(String key) {
        // Straight lookup in the shared store; no default applied here.
        return prefs.getString(key);
    }

    @Override
    public void cancelTrip(int trip_id, final ApiCallback<CancelTripResponse> callback) {
        CancelTripRequest cancelTripRequest = new CancelTripRequest();
        cancelTripRequest.trip_id=trip_id;
        // Every cancel sends travel status "4" with empty remarks, payment mode and CVV; the
        // caller supplies only the trip id.
        cancelTripRequest.travel_status="4";
        cancelTripRequest.remarks="";
        cancelTripRequest.pay_mod_id="";
        cancelTripRequest.creditcard_cvv="";

        AppController.getInstance().getApiService().cancelTrip(prefs.getString("lang"), cancelTripRequest)
                .enqueue(new Callback<CancelTripResponse>() {
                    @Override
                    public void onResponse(Call<CancelTripResponse> call,
                                           Response<CancelTripResponse> response) {
                        CancelTripResponse data = response.body();
                        // Same success test as the list calls: 2xx status and a non-null body.
                        if (response.isSuccessful() && data != null) {
                            callback.onSuccess(data);
                        } else {
                            // A rejected cancel reaches onError with whatever body parsed,
                            // possibly null.
                            callback.onError(data);
                        }
                    }

                    @Override
                    public void onFailure(Call<CancelTripResponse> call, Throwable t) {
                        callback.onFailure(t);
                    }
                });
    }

    @Override
    public void getAirportZone(double pickup_latitude, double pickup_longitude, double drop_latitude, double drop_longitude, final ApiCallback<AirportZoneResponse> callback) {
        // The four coordinates are copied as doubles with no range check, so out-of-range values
        // reach the server as given.
        AirportZoneRequest bookingRequest = new AirportZoneRequest();
        bookingRequest.pickup_latitude = pickup_latitude;
        bookingRequest.pickup_longitude = pickup_longitude;
        bookingRequest.drop_latitude = drop_latitude;
        bookingRequest.drop_longitude = drop_longitude;
        AppController.getInstance().getApiService().checkAirportZone(prefs.getString("lang"), bookingRequest).enqueue(new Callback<AirportZoneResponse>() {
            @Override
            public void onResponse(Call<AirportZoneResponse> call, Response<AirportZoneResponse> response) {
                AirportZoneResponse data = response.body();
                if (response.isSuccessful() && data != null) {
                    data.getStatus();
                    callback.onSuccess(data);
                } else {
                    // Non-2xx or empty reply; data may be null here.
                    callback.onError(data);
                }
            }

            @Override
            public void onFailure(Call<AirportZoneResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }
}
