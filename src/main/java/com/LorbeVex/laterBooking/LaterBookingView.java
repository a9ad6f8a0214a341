/*
 * Operations the later-booking presenter calls on its screen: loading, errors by code, booking and
 * message display, an activity check and the trip hand-off.
 */
package com.LorbeVex.laterBooking;

import com.LorbeVex.BaseView;
import com.LorbeVex.book.model.data.BookResponse;

interface LaterBookingView extends BaseView<LaterBookingPresenter> {

    void showLoading(boolean show);

    void showError(int code, String message);

    void showBooking(BookResponse.Detail detail);

    boolean isActive();

    void showMessage(String message);

    void showTripInProgress(String tripId);
}
