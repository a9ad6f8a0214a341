/*
 * Drives the fare screen. It parses the trip JSON given at construction and hands the fare details
 * to the view, sends the chosen payment as a fare update, and turns a completed-trip status into a
 * payment result. The constructor registers itself through setPresenter, and each server outcome
 * reaches the view as a loader change plus a call with an error code or a result.
 */
package com.LorbeVex.paymenttype;

import android.text.TextUtils;

import com.LorbeVex.paymenttype.model.data.FareUpdateRequest;
import com.LorbeVex.paymenttype.presenter.PaymentPresenter;
import com.LorbeVex.paymenttype.presenter.PaymentView;
import com.LorbeVex.tripinprogress.model.data.TripInProgressResponse;
import com.LorbeVex.tripinprogress.model.data.TripStatusResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.Logger;
import com.LorbeVex.wallet.model.data.WalletAddResponse;
import com.google.gson.Gson;

/**
 * This Class is responsible for the fare details and also handles the
 * trip status updates
 */
public class FareCalculationPresenterImpl implements PaymentTypePresenter {

    private PaymentView paymentModel;
    private PaymentTypeView view;
    private String currency;
    private String tripId;
    private String tripJson;
    private boolean isTripStatusMode;
    private Gson gson = new Gson();
    /**
     * Currency is read from the model once here and passed with every fare detail.
     */
    FareCalculationPresenterImpl(PaymentPresenter model,
                                        final PaymentTypeView receiptView, String tripId,
                                        String tripJson, boolean isTripStatusMode) {
        paymentModel = model;
        view = receiptView;
        view.setPresenter(this);
        currency = model.getCurrency();
        this.tripId = tripId;
        this.tripJson = tripJson;
        this.isTripStatusMode = isTripStatusMode;
    }

    @Override
    public void updateFare(final FareUpdateRequest request) {
        view.showLoading(true);
        // Adds the trip id from construction to the request. A failure maps to 400 (server error
        // dialog), an error response to 503 (retry dialog), and a status other than 1 to -11 with
        // the server message.
        request.trip_id = tripId;
        paymentModel.updateFare(request, new ApiCallback<WalletAddResponse>() {

            @Override
            public void onFailure(Throwable throwable) {
                view.showLoading(false);
                view.onError(400, "");
            }

            @Override
            public void onError(WalletAddResponse walletAddResponse) {
                view.showLoading(false);
                view.onError(503, "");
            }

            @Override
            public void onSuccess(WalletAddResponse walletAddResponse) {
                view.showLoading(false);
                if (walletAddResponse.status == 1) {
                    view.onWalletAdded(walletAddResponse);
                } else {
                    view.onError(-11, walletAddResponse.message);
                }
            }
        });
    }

    /**
     * Parse the fare details
     */
    @Override
    public void start() {
        /* The fare json is either a trip status or a trip in progress response*/
        if (isTripStatusMode) {
            // In trip-status mode, parse errors are swallowed and nothing is shown.
            if (!TextUtils.isEmpty(tripJson)) {
                Gson gson = new Gson();
                try {
                    TripStatusResponse tripData = gson.fromJson(tripJson, TripStatusResponse.class);
                    view.onPayDetailReceived(tripId, tripData.trip_pay_details, currency);
                } catch (Exception ignored) {
                }
            }
        } else {
            // In-progress mode parses without a catch and reads trip_pay_details under detail.
            if (!TextUtils.isEmpty(tripJson)) {
                TripInProgressResponse tripData = new Gson().fromJson(tripJson,
                        TripInProgressResponse.class);
                view.onPayDetailReceived(tripId, tripData.detail.trip_pay_details, currency);
            }
        }
    }

    @Override
    public void onStatusReceived(final int status, final String jsonStr) {
        Logger.log("TripResponse", jsonStr);
        // Only a response with status 1 and trip status 5 is acted on: the model saves the receipt
        // and plays a sound, and the view receives the raw JSON with the trip id.
        if (status == 1) {
            final TripStatusResponse result = gson.fromJson(jsonStr, TripStatusResponse.class);
            //Response after payment success
            if (result.getStatus() == 5) {
                String receiptData = gson.toJson(result);
                paymentModel.saveReceiptDetails(receiptData);
                paymentModel.playNotificationSound();
                view.onPaymentResult(jsonStr, tripId);
            }
        }
    }
}
