/*
 * Screen-side operations a trip-in-progress presenter drives. They cover showing progress, timer,
 * ETA, fare, directions, trip status and errors; opening rating, payment, home or a call to the
 * driver; and sending drop updates. isActive lets the caller check the screen before touching it.
 */
package com.LorbeVex.tripinprogress;

import com.LorbeVex.BaseView;
import com.LorbeVex.tripinprogress.model.data.TripInProgressResponse;
import com.LorbeVex.tripinprogress.model.data.TripStatusResponse;
import com.LorbeVex.tripinprogress.model.data.UpdateDropRequest;
import com.LorbeVex.utils.googleApi.model.DirectionModel;

public interface TripInProgressView extends BaseView<TripInProgressPresenter> {


    void openRating(String tripId, String tripJson, boolean isCompleted);

    void showTripCancelled();

    void showTimer(long totalDuration, int value);

    void showEta(int value);

    void showFare(double value, String fixedfare, String s);

    void updateTripInProgress(TripInProgressResponse tripInProgressResponse);


    void showTripInProgress(TripInProgressResponse tripInProgressResponse);

    void showProgress(boolean show);

    void sendDropUpdate(UpdateDropRequest updateDropRequest, String drop_location);

    boolean isActive();

    void drawDirections(DirectionModel m, int flag);

    void openPayment(String tripId, String tripJson, boolean isTripStatus);

    void shakeDropButton();
    void callDriver();
    void openHome();

    void updateStatus(TripStatusResponse statusResponse);

    void showError(int errorCode, String message);
}
