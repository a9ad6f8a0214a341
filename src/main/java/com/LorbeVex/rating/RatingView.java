/*
 * Contract the rating presenter uses to push one trip's rating options, route, driver, fare,
 * discount, payment and date figures to the screen.
 */
package com.LorbeVex.rating;

import com.LorbeVex.BasePresenter;
import com.LorbeVex.BaseView;
import com.LorbeVex.tripinprogress.model.data.TripStatusResponse;

import java.util.ArrayList;

public interface RatingView extends BaseView<BasePresenter> {
    void showRatingInfo(ArrayList<TripStatusResponse.RatingInformation> ratingInfo, String pickupLocation, String dropLocation,
                        String driverName, String driverImg, String tripId, String fare, String actualFare, double discount,
                        String paymentType, String journeyDate);
}
