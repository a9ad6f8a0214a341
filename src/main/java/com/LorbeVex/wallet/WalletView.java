/*
 * The display calls the wallet presenter makes. getString lets the presenter format resource text
 * through the view.
 */
package com.LorbeVex.wallet;

import com.LorbeVex.BaseView;
import com.LorbeVex.wallet.model.data.WalletResponse;

public interface WalletView extends BaseView<WalletPresenter> {
	void showWallet(WalletResponse response);

	void showWebPage(String url);

	void showMessage(int code, String message);

	void showProgress(boolean show);

	String getString(int res);

	void setAmount(double amount);
}
