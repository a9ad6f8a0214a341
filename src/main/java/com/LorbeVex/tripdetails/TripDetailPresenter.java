package com.LorbeVex.tripdetails;

import com.LorbeVex.BasePresenter;

/**
 * Actions of the trip detail screen; results come back through TripDetailView.
 */
public interface TripDetailPresenter extends BasePresenter {

    void sendInvoice(int tripId, String email);

    String getPreference(String key);

    void loadTripDetail(int tripId);

    int getTripId();
}
