/*
 * Operations the trip-in-progress screen asks of its presenter: loading routes and trip details,
 * changing the drop point, cancelling or stopping the trip, and handling status updates pushed
 * from broadcasts. The activity also reads stored values by key and the trip id through it.
 */
package com.LorbeVex.tripinprogress;

import com.LorbeVex.BasePresenter;
import com.google.android.gms.maps.model.LatLng;

public interface TripInProgressPresenter extends BasePresenter {

    int getTripStatus();

    void fetchRoute(String origin, String destination, int routeType);

    void loadTripDetails();

    void updateDrop(LatLng latLng, String address, boolean isAirport);

    void cancelDirections();

    void cancelTrip(int tripId, String reason);

    void stopTrip();


    String getValue(String key);

    /**
     * Called with success true and status 0 for each status broadcast.
     */
    void handleTripStatus(int code, String response, int status, boolean success);

    void setEditingDrop(boolean editing);

    String getTripId();
}
