/*
 * Presenter contract for the payment screen: it reacts to broadcast trip statuses and sends fare
 * updates.
 */
package com.LorbeVex.paymenttype;

import com.LorbeVex.BasePresenter;
import com.LorbeVex.paymenttype.model.data.FareUpdateRequest;

public interface PaymentTypePresenter extends BasePresenter {

    void onStatusReceived(int status, String message);

    void updateFare(FareUpdateRequest fareUpdateRequest);
}
