/*
 * Loads the wallet through the repository and turns each reply into WalletView calls. It also
 * starts top-ups and converts reward points. start caches the last wallet reply in walletResponse.
 * Both reward methods need that cache and do nothing until a load has succeeded. Each request
 * shows progress first and hides it in every callback. The one exception is a successful
 * conversion, which hands progress over to start. Reward thresholds are read from stored values.
 */
package com.LorbeVex.wallet;

import com.LorbeVex.R;
import com.LorbeVex.login.model.data.LoginResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.wallet.model.data.ConvertRewardReq;
import com.LorbeVex.wallet.model.data.WalletAddResponse;
import com.LorbeVex.wallet.model.data.WalletResponse;
import com.LorbeVex.wallet.repository.WalletRepository;

import java.math.BigDecimal;

public class WalletPresenterImpl implements WalletPresenter {
	private final WalletRepository repository;
	private final WalletView view;
	private WalletResponse walletResponse;
	private final double amount;
	private final boolean returnOnSuccess;

	WalletPresenterImpl(WalletRepository repository, WalletView view, double amount, boolean returnOnSuccess) {
		this.repository = repository;
		this.view = view;
		this.amount = amount;
		this.returnOnSuccess = returnOnSuccess;
		//noinspection ConstantConditions
		this.view.setPresenter(this);
	}

	@Override
	public void start() {
		view.showProgress(true);
		repository.getWallet(new ApiCallback<WalletResponse>() {
			@Override
			public void onFailure(Throwable throwable) {
				view.showProgress(false);
			}

			@Override
			public void onError(WalletResponse response) {
				view.showProgress(false);
				view.showMessage(503, "");
			}

			@Override
			public void onSuccess(WalletResponse response) {
				view.showProgress(false);
				walletResponse = response;
				// Both status 1 and status 0 count as a wallet to display. Any other status shows
				// the server's message. When the screen was opened to return after paying, the
				// requested amount is filled in.
				if (response.getStatus() == 1 || response.getStatus() == 0) {
					view.showWallet(response);
					if (returnOnSuccess)
						view.setAmount(amount);
				} else {
					view.showMessage(-11, response.getMessage());
				}
			}
		});
	}

	@Override
	public void addMoney(String amount) {
		view.showProgress(true);
		repository.addWalletAmount(new ApiCallback<WalletAddResponse>() {
			@Override
			public void onFailure(Throwable throwable) {
				view.showProgress(false);
				view.showMessage(400, "");
			}

			@Override
			public void onError(WalletAddResponse response) {
				view.showProgress(false);
				view.showMessage(503, "");
			}

			@Override
			public void onSuccess(WalletAddResponse response) {
				view.showProgress(false);
				if (response.status == 1) {
					// The page address is paymenturl and token joined with no separator.
					view.showWebPage(response.detail.getPaymenturl() + response.detail.getToken());
				} else {
					view.showMessage(-11, response.message);
				}
			}
		}, new BigDecimal(amount).stripTrailingZeros().toPlainString());
	}

	@Override
	public boolean shouldReturnOnSuccess() {
		return returnOnSuccess;
	}

	@Override
	public void confirmRewardConvert() {
		if (walletResponse == null)
			return;
		view.showProgress(true);
		ConvertRewardReq req = new ConvertRewardReq();
		// All current reward points are redeemed in one request.
		req.redeem_points = walletResponse.getRewardPoints();

		repository.convertReward(new ApiCallback<LoginResponse>() {
			@Override
			public void onFailure(Throwable t) {
				view.showProgress(false);
				view.showMessage(400, "");
			}

			@Override
			public void onError(LoginResponse loginResponse) {
				view.showProgress(false);
				view.showMessage(503, "");
			}

			@Override
			public void onSuccess(LoginResponse response) {
				if (response.getStatus() == 1) {
					// Progress stays up because start shows it again and hides it once the
					// refreshed wallet arrives.
					start();
				} else {
					view.showProgress(false);
					view.showMessage(-11, response.getMessage());
				}

			}
		}, req);
	}

	@Override
	public void showRewardInfo() {
		view.showMessage(-11,
				String.format(view.getString(R.string.info_reward_info),
						repository.getInt("mn_rew_trip"),
						repository.getString("rew_amt"),
						repository.getInt("mn_rew_pnt")));
	}

	@Override
	public void requestRewardConvert() {
		if (walletResponse == null)
			return;
		// Reaching the stored minimum exactly is enough. For example, 100 points against a minimum
		// of 100 opens the confirm dialog (154), while 99 shows the minimum notice.
		if (walletResponse.getRewardPoints() >= repository.getInt("mn_rew_pnt")) {
			view.showMessage(154, "");
		} else {
			view.showMessage(-11,
					String.format(view.getString(R.string.info_reward_min),
							repository.getInt("mn_rew_pnt")));
		}
	}
}
