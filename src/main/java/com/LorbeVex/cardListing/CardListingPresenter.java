/*
 * Presenter contract for the card list, adding nothing beyond the base presenter.
 */
package com.LorbeVex.cardListing;

import com.LorbeVex.BasePresenter;

public interface CardListingPresenter extends BasePresenter {
}
