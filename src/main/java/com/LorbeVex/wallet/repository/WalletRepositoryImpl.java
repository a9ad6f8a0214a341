/*
 * Implements the wallet contract with Retrofit calls through the app's API service, plus reads
 * from the preference store. Each network method stamps the request with the stored passenger_id,
 * sends the stored lang value with it and enqueues the call, so the result arrives asynchronously.
 * All three callbacks split outcomes the same way. A parsed body with a successful HTTP status
 * goes to onSuccess. Anything else goes to onError with whatever body was parsed, possibly null.
 * Transport failures go to onFailure with the Throwable.
 */
package com.LorbeVex.wallet.repository;

import com.LorbeVex.AppController;
import com.LorbeVex.login.model.data.LoginResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.preferences.PreferenceStore;
import com.LorbeVex.wallet.model.data.ConvertRewardReq;
import com.LorbeVex.wallet.model.data.WalletAddRequest;
import com.LorbeVex.wallet.model.data.WalletAddResponse;
import com.LorbeVex.wallet.model.data.WalletRequest;
import com.LorbeVex.wallet.model.data.WalletResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletRepositoryImpl implements WalletRepository {
    /**
     * Taken from the application singleton at construction; passenger_id and lang are read from it
     * at call time, so changes made after construction reach the next request.
     */
    private PreferenceStore prefs;

    public WalletRepositoryImpl() {
        prefs = AppController.getInstance().getPreferenceStore();
    }

    @Override
    public void getWallet(final ApiCallback<WalletResponse> callback) {
        WalletRequest request = new WalletRequest();
        request.passenger_id = prefs.getString("passenger_id");
        AppController.getInstance().getApiService().getWalletHistory(request, prefs.getString("lang")).enqueue(new Callback<WalletResponse>() {
            @Override
            public void onResponse(Call<WalletResponse> call, Response<WalletResponse> response) {
                WalletResponse walletResponse = response.body();
                if (walletResponse != null && response.isSuccessful()) {
                    walletResponse.currency = prefs.getString("Currency");
                    // The balance is saved as text under wallet_amount before success is reported,
                    // so a 25.5 balance is stored as "25.5" and preference readers see it by the
                    // time onSuccess runs.
                    prefs.putValue("wallet_amount",String.valueOf(walletResponse.getWalletAmount()));
                    callback.onSuccess(walletResponse);
                } else {
                    callback.onError(walletResponse);
                }
            }

            @Override
            public void onFailure(Call<WalletResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void addWalletAmount(final ApiCallback<WalletAddResponse> callback, String amount) {
        WalletAddRequest request = new WalletAddRequest();
        request.amt = amount;
        request.passenger_id = prefs.getString("passenger_id");
        AppController.getInstance().getApiService().addWalletMoney(request, prefs.getString("lang")).enqueue(new Callback<WalletAddResponse>() {
            @Override
            public void onResponse(Call<WalletAddResponse> call, Response<WalletAddResponse> response) {
                WalletAddResponse walletResponse = response.body();
                if (walletResponse != null && response.isSuccessful()) {
                    callback.onSuccess(walletResponse);
                } else {
                    callback.onError(walletResponse);
                }
            }

            @Override
            public void onFailure(Call<WalletAddResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public String getString(String key) {
        return prefs.getString(key);
    }

    @Override
    public int getInt(String key) {
        return prefs.getInt(key);
    }

    @Override
    public void convertReward(final ApiCallback<LoginResponse> callback, ConvertRewardReq rewardreq) {
        // Mutates the caller's object: any passenger_id it already holds is replaced with the
        // stored one.
        rewardreq.passenger_id = prefs.getString("passenger_id");
        // Unlike the other two calls, redeemRewards takes lang first and the body second.
        AppController.getInstance().getApiService().redeemRewards(prefs.getString("lang"),rewardreq).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoginResponse walletResponse = response.body();
                if (walletResponse != null && response.isSuccessful()) {
                    callback.onSuccess(walletResponse);
                } else {
                    callback.onError(walletResponse);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }
}
