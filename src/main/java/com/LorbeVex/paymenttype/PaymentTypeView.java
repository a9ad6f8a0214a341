package com.LorbeVex.paymenttype;

import com.LorbeVex.BaseView;
import com.LorbeVex.tripinprogress.model.data.TripStatusResponse;
import com.LorbeVex.wallet.model.data.WalletAddResponse;

public interface PaymentTypeView extends BaseView<PaymentTypePresenter> {

    void onWalletAdded(WalletAddResponse response);

    /**
     * Reports the trip JSON received after payment and the trip id.
     */
    void onPaymentResult(String resultJson, String tripId);

    void showLoading(boolean isLoading);

    void onError(int code, String message);

    /**
     * Passes the trip id, its pay details and the currency to the screen.
     */
    void onPayDetailReceived(String tripId, TripStatusResponse.PayDetail payDetail, String currency);
}
