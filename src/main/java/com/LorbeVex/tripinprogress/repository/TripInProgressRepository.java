/*
 * Declares the data operations the trip-in-progress presenter relies on: a preference lookup, trip
 * fetch, cancel and drop-update calls, and route directions, with each network call reporting
 * through an ApiCallback.
 */
package com.LorbeVex.tripinprogress.repository;

import com.LorbeVex.mybookings.model.data.CancelTripResponse;
import com.LorbeVex.tripinprogress.model.data.TripInProgressResponse;
import com.LorbeVex.tripinprogress.model.data.UpdateDropRequest;
import com.LorbeVex.tripinprogress.model.data.UpdateDropResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.googleApi.model.DirectionModel;

public interface TripInProgressRepository {
    String getPreference(String key);

    void cancelDirections();

    void cancelTrip(int tripId, String remarks, final ApiCallback<CancelTripResponse> callback);

    void getTripInProgress(String tripId, final ApiCallback<TripInProgressResponse> callback);

    void updateDrop(UpdateDropRequest request, final ApiCallback<UpdateDropResponse> callback);

    /**
     * departureTime is passed through unchanged; the presenter supplies epoch seconds.
     */
    void getDirections(String origin, String destination, long departureTime, final ApiCallback<DirectionModel> callback);
}
