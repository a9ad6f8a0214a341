package com.LorbeVex.tripinprogress;

import com.LorbeVex.BasePresenter;
import com.google.android.gms.maps.model.LatLng;

/**
 * Presenter for the trip in progress screen.
 */
public interface TripInProgressPresenter extends BasePresenter {

    int getTripStatus();

    void showDriverInfo(String driver_name, String driver_no, int rating);

    void onTripEnded();

    void showMapLocation(LatLng latLng, String address, boolean update_point);

    void cancelTrip();

    void showStatusMessage(int id, String status);

    void startTracking();


    String getValue(String key);

    /**
     * Called with isActivity true and api_count 0 when an error comes from the status broadcast.
     */
    void showError(int status, String extra_text, int api_count, boolean isActivity);

    void setDriverVisible(boolean b);

    /**
     * The trip id passed to the status service when tracking starts.
     */
    String getTripId();
}
