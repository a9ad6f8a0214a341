package com.LorbeVex.tripdetails.repository;

import com.LorbeVex.tripdetails.model.data.SendInvoiceResponse;
import com.LorbeVex.tripdetails.model.data.TripDetailResponse;
import com.LorbeVex.utils.ApiCallback;

/**
 * Data source for the trip detail screen; results arrive asynchronously through ApiCallback.
 */
public interface TripDetailRepository {
    /**
     * Fetch trip detail based on trip_id.
     *
     * @param trip_id  Id of trip of which details to fetch.
     * @param callback Callback to get response status.
     */
    void fetchTripDetail(int trip_id, ApiCallback<TripDetailResponse> callback);

    /**
     * Fetch stored preference for the mentioned keys.
     *
     * @param key Key whose value is to be read.
     * @return Value of requested Key.
     */
    String getPreference(String key);


    /**
     * Asks the server to email the invoice for trip_id to the given address; the outcome arrives
     * through the callback.
     */
    void requestSendInvoice(int trip_id, String email, ApiCallback<SendInvoiceResponse> callback);
}
