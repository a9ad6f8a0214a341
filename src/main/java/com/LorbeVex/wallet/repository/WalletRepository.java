/*
 * Contract for fetching the wallet balance and history, adding money, redeeming rewards and
 * reading stored preference values. The three network operations report through an ApiCallback
 * instead of returning results.
 */
package com.LorbeVex.wallet.repository;

import com.LorbeVex.login.model.data.LoginResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.wallet.model.data.ConvertRewardReq;
import com.LorbeVex.wallet.model.data.WalletAddResponse;
import com.LorbeVex.wallet.model.data.WalletResponse;

public interface WalletRepository {
    void getWallet(ApiCallback<WalletResponse> apiCallback);
    void addWalletAmount(ApiCallback<WalletAddResponse> walletAddResponseApiCallback, String amt);
    String getString(String key);
    int getInt(String key);
    void convertReward(ApiCallback<LoginResponse> loginResponseApiCallback, ConvertRewardReq rewardreq);
}
