/*
 * Turns the trip JSON handed to the rating screen into the values that RatingView.showRatingInfo
 * needs. The constructor stores the inputs and registers itself with the view. start then picks
 * the parse type from the completion flag and makes one call to the view.
 */
package com.LorbeVex.rating;

import android.text.TextUtils;

import com.LorbeVex.BasePresenter;
import com.LorbeVex.tripinprogress.model.data.TripInProgressResponse;
import com.LorbeVex.tripinprogress.model.data.TripStatusResponse;
import com.google.gson.Gson;

public class RatingPresenter implements BasePresenter {
    private RatingView view;
    private String tripJson;
    private String tripId;
    private boolean isCompleted;

    RatingPresenter(RatingView view, String data, String trip_id, boolean isCompleted) {
        this.tripId = trip_id;
        this.isCompleted = isCompleted;
        this.view = view;
        tripJson = data;
        this.view.setPresenter(this);


    }

    @Override
    public void start() {

        // Completed trips parse as TripStatusResponse. Others parse as TripInProgressResponse,
        // whose fare, payment and rating data sit under detail.trip_pay_details.
        if (isCompleted) {
            // Null or empty JSON skips the call, so the screen keeps its initial views.
            if (!TextUtils.isEmpty(tripJson)) {
                TripStatusResponse res = new Gson().fromJson(
                        tripJson,
                        TripStatusResponse.class);


                // tripId comes from the launch extra, not from the parsed JSON.
                view.showRatingInfo(res.rating, res.getPickup(), res.getDrop(), res.getDriver_name(),
                        res.getDriver_image(), tripId, res.getFare(), res.getActual_fare(),
                        res.getPassenger_discount(),res.getPayment_type(),res.getJourney_date());
            }
        } else {
            if (!TextUtils.isEmpty(tripJson)) {
                TripInProgressResponse res = new Gson().fromJson(tripJson,
                        TripInProgressResponse.class);

                // For in-progress data, current_location is passed as the pickup location.
                view.showRatingInfo(res.detail.trip_pay_details.rating,
                        res.detail.current_location, res.detail.drop_location,
                        res.detail.driver_name, res.detail.driver_image,
                        tripId, res.detail.trip_pay_details.getFare(),
                        res.detail.trip_pay_details.getActual_fare(),
                        res.detail.trip_pay_details.getPassenger_discount(),
                        res.detail.trip_pay_details.getPayment_type(),
                        res.detail.trip_pay_details.getJourney_date());
            }
        }
    }
}
