/*
 * Implements PaymentView on top of the app-wide AppController. It saves receipt details to the
 * shared PreferenceStore, sends fare updates through the API service and plays the default
 * notification sound. The language is read from preferences once, in the constructor, and every
 * later fare update from this instance reuses it.
 */
package com.LorbeVex.paymenttype.presenter;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.LorbeVex.AppController;
import com.LorbeVex.paymenttype.model.data.FareUpdateRequest;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.preferences.PreferenceStore;
import com.LorbeVex.wallet.model.data.WalletAddResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentPresenter implements PaymentView {

    private PreferenceStore preferences;
    private Context context;
    /**
     * Captured once at construction, so a later change to the "lang" preference is not seen by
     * this instance.
     */
    private String lang;

    public PaymentPresenter(Context context) {
        this.context = context;

        preferences = AppController.getInstance().getPreferenceStore();
        lang = preferences.getString("lang");
    }

    @Override
    public void saveReceiptDetails(String receiptDetails) {
        preferences.putValue("receipt_details", receiptDetails);
    }

    @Override
    public void updateFare(FareUpdateRequest fareUpdateRequest, final ApiCallback<WalletAddResponse> callback) {
        AppController.getInstance().getApiService()
                .updateTripFare(fareUpdateRequest,lang)
                .enqueue(new Callback<WalletAddResponse>() {
                    @Override
                    public void onResponse(Call<WalletAddResponse> call, Response<WalletAddResponse> response) {
                        WalletAddResponse addResponse = response.body();
                        // Only a 2xx response with a parsed body counts as success; Retrofit's
                        // body() is null for non-2xx responses, so onError receives null in every
                        // case that reaches it.
                        if(response.isSuccessful() && addResponse!= null) {
                            callback.onSuccess(addResponse);
                        } else {
                            callback.onError(addResponse);
                        }
                    }

                    @Override
                    public void onFailure(Call<WalletAddResponse> call, Throwable t) {
                        // Network and conversion failures arrive here instead of in onResponse.
                        callback.onFailure(t);

                    }
                });
    }

    @Override
    public void playNotificationSound() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // getRingtone can return null, and the resulting NullPointerException from play is caught
        // and logged, so the sound is skipped.
        try {
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    /**
     * Not part of PaymentView, so it is only reachable through a PaymentPresenter reference.
     */
    public String getCurrency(){
        return preferences.getString("Currency");
    }
}
