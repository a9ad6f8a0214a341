package com.LorbeVex.tripdetails;

import com.LorbeVex.BaseView;
import com.LorbeVex.tripdetails.model.data.TripDetailResponse;

/**
 * Callbacks the presenter uses to drive the trip detail screen.
 */
public interface TripDetailView extends BaseView<TripDetailPresenter> {

    void showTripDetail(TripDetailResponse tripDetail);

    void showProgress(boolean show);

    void showError(int errorCode, String error);
}
