package com.LorbeVex.promo;

import com.LorbeVex.BasePresenter;

/**
 * This is the Presenter class of Promo
 */
public interface PromoPresenter extends BasePresenter {

	/**
	 * Verifies a code and closes the screen on success.
	 */
	void applyPromo(String promoCode);

	/**
	 * True when opened from the menu, where no result is returned.
	 */
	boolean isFromMenu();
}
