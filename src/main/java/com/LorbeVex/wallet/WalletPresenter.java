/*
 * The actions the wallet screen asks of its presenter, besides start from BasePresenter.
 */
package com.LorbeVex.wallet;

import com.LorbeVex.BasePresenter;

public interface WalletPresenter extends BasePresenter {

	void addMoney(String amount);

	boolean shouldReturnOnSuccess();

	void confirmRewardConvert();

	void showRewardInfo();

	void requestRewardConvert();
}
