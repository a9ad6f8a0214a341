/*
 * Contract for booking calls: paged trip lists, trip cancellation and an airport-zone check, each
 * answering asynchronously through an ApiCallback, plus read access to stored preferences.
 */
package com.LorbeVex.mybookings.service;

import com.LorbeVex.mybookings.model.data.CancelTripResponse;
import com.LorbeVex.mybookings.model.data.MyBookingResponse;
import com.LorbeVex.placesearch.model.data.AirportZoneResponse;
import com.LorbeVex.utils.ApiCallback;

public interface BookingService {

    /**
     * from_booking picks the list: 1 in progress, 2 upcoming, 3 completed.
     */
    public void fetchMyBookings(int start, int limit,
                                final ApiCallback<MyBookingResponse> callback,
                                int from_booking);

    String getPreference(String key);
    public void cancelTrip(int trip_id, final ApiCallback<CancelTripResponse> callback);

    void getAirportZone(double pickup_latitude,double pickup_longitude
            ,double drop_latitude, double drop_longitude,final ApiCallback<AirportZoneResponse> callback);

}
