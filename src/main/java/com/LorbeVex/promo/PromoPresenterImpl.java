/*
 * Drives the promo screen between the view and a data source. start fetches the list and
 * applyPromo verifies a code. Both show a loader first and hide it in every callback. Transport
 * failures become view error 400, unusable replies become 503, and replies with an unexpected
 * status become -11 with the server's message.
 */
package com.LorbeVex.promo;

import androidx.annotation.NonNull;

import com.LorbeVex.login.model.data.LoginResponse;
import com.LorbeVex.promo.data.PromoListResponse;
import com.LorbeVex.utils.ApiCallback;

/**
 * This is the Presenter Implementation class of Promo View
 */
public class PromoPresenterImpl implements PromoPresenter {

	private final PromoView view;
	private final PromoDataSource dataSource;
	private final boolean fromMenu;

	PromoPresenterImpl(@NonNull PromoView view, @NonNull PromoDataSource dataSource, boolean fromMenu) {
		this.view = view;
		this.dataSource = dataSource;
		this.fromMenu = fromMenu;
		// Registers itself on the view, so the caller need not keep a reference.
		this.view.setPresenter(this);
	}

	@Override
	public void start() {
		view.showLoading(true);
		dataSource.fetchPromoList(new ApiCallback<PromoListResponse>() {
			@Override
			public void onFailure(Throwable throwable) {
				view.showLoading(false);
				view.showError(400, "");
			}

			@Override
			public void onError(PromoListResponse promoListResponse) {
				view.showLoading(false);
				view.showError(503, "");
			}

			@Override
			public void onSuccess(PromoListResponse promoListResponse) {
				view.showLoading(false);
				// Status 1 means the list is usable; any other status passes the server message to
				// showError with -11.
				if (1 == promoListResponse.status) {
					// Only the first applied promo is matched, without regard to case, and only
					// the first matching entry is flagged; for example, an applied "ABC" flags the
					// first entry with code "abc".
					if (promoListResponse.detail.size() > 0) {
						if (promoListResponse.applied_promo_details.size() > 0) {
							String appliedPromo = promoListResponse.applied_promo_details.get(0).promo_code;
							for (PromoListResponse.PromoDet promoDet : promoListResponse.detail) {
								if (promoDet.promo_code.equalsIgnoreCase(appliedPromo)) {
									promoDet.isApplied = true;
									break;
								}
							}
						}
					}
					view.showPromoList(promoListResponse.detail);
				} else {
					view.showError(-11, promoListResponse.message);
				}
			}
		});
	}

	@Override
	public void applyPromo(final String promoCode) {
		view.showLoading(true);
		dataSource.verifyPromo(promoCode, fromMenu, new ApiCallback<LoginResponse>() {
			@Override
			public void onFailure(Throwable throwable) {
				view.showLoading(false);
				view.showError(400, "");
			}

			@Override
			public void onError(LoginResponse loginResponse) {
				view.showLoading(false);
				view.showError(503, "");
			}

			@Override
			public void onSuccess(LoginResponse loginResponse) {
				view.showLoading(false);
				if (1 == loginResponse.getStatus()) {
					// Status 1 shows the server message through -12, which the view turns into a
					// toast, and then reports the code as applied; status 2 reports it without a
					// message.
					view.showError(-12, loginResponse.getMessage());
					view.onPromoApplied(promoCode);
				} else if (2 == loginResponse.getStatus()) {
					view.onPromoApplied(promoCode);
				} else {
					view.showError(-11, loginResponse.getMessage());
				}
			}
		});
	}

	@Override
	public boolean isFromMenu() {
		return fromMenu;
	}
}
