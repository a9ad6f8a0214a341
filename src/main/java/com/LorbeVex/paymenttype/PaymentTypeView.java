package com.LorbeVex.paymenttype;

import com.LorbeVex.BaseView;
import com.LorbeVex.tripinprogress.model.data.TripStatusResponse;
import com.LorbeVex.wallet.model.data.WalletAddResponse;

public interface PaymentTypeView extends BaseView<PaymentTypePresenter> {

    void onWalletAdded(WalletAddResponse response);

    /**
     * Reports the payment status string and an error message for display.
     */
    void onPaymentResult(String paystatus, String errorMessage);

    void showLoading(boolean isLoading);

    void onError(int code, String message);

    /**
     * Passes the payment type code, its details and the selected card id to the screen.
     */
    void onPayDetailReceived(String typeCode, TripStatusResponse.PayDetail payDetail, String creditCardId);
}
