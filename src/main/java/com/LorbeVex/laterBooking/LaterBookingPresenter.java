package com.LorbeVex.laterBooking;

import com.LorbeVex.BasePresenter;
import com.LorbeVex.book.model.data.BookResponse;

/**
 * Presenter contract for one later booking; the shown detail comes from the start intent and is
 * refreshed from the server.
 */
interface LaterBookingPresenter extends BasePresenter {

    BookResponse.Detail getBookingDetail();

    String getPreference(String key);

    /**
     * Returns models data JSON.
     */
    String getModelsJson(int categoryId);

    /**
     * Make a call to cancel a Later Booking.
     */
    void cancelTrip(int tripId);

    void release();

    /**
     * Called when a status broadcast names the trip currently shown.
     */
    void onTripUpdated(int tripId);

    void loadTripDetail(int tripId);
}
