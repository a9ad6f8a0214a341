package com.LorbeVex.promo;

import com.LorbeVex.BaseView;
import com.LorbeVex.promo.data.PromoListResponse;

import java.util.List;

/**
 * Interface to hold the View Methods of Promo Fragment
 */
public interface PromoView extends BaseView<PromoPresenter> {

	/**
	 * Displays the list; a null or empty list hides it.
	 */
	void showPromoList(List<PromoListResponse.PromoDet> promoDetList);

	void showLoading(boolean show);

	/**
	 * Codes 400, 503 and -11 show a dialog; others show a toast.
	 */
	void showError(int errorCode, String errMsg);

	void onPromoApplied(String promoCode);
}
