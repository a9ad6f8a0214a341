/*
 * Declares what PaymentPresenter supplies: saving receipt details, a fare update reported
 * asynchronously through an ApiCallback, and a notification sound.
 */
package com.LorbeVex.paymenttype.presenter;

import com.LorbeVex.paymenttype.model.data.FareUpdateRequest;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.wallet.model.data.WalletAddResponse;

public interface PaymentView {

    void saveReceiptDetails(String details);

    void updateFare(FareUpdateRequest fareUpdateRequest, ApiCallback<WalletAddResponse> callback);

    void playNotificationSound();

}
