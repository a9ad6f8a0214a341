/*
 * Calls the card-list presenter makes on its screen: render a reply, toggle loading, report an
 * error code.
 */
package com.LorbeVex.cardListing;

import com.LorbeVex.BaseView;
import com.LorbeVex.cardListing.model.data.CardListingResponse;

public interface CardListingView extends BaseView<CardListingPresenter> {
    void showCardList(CardListingResponse cardListingResponse);

    void showLoading(boolean show);

    void showError(int errorCode, String message);
}
