/*
 * Loads the card list through the service and drives the view through each step: show loading,
 * fetch, hide loading, then pass the reply to showCardList or report an error code. Loading is
 * hidden on all three callback paths before anything else is shown.
 */
package com.LorbeVex.cardListing;

import com.LorbeVex.cardListing.model.data.CardListingResponse;
import com.LorbeVex.cardListing.network.CardListingService;
import com.LorbeVex.utils.ApiCallback;

public class CardListingPresenterImpl implements CardListingPresenter {
    private CardListingService cardListingService;
    private CardListingView cardListingView;

    CardListingPresenterImpl(CardListingService cardListingService, CardListingView cardListingView) {
        this.cardListingService = cardListingService;
        this.cardListingView = cardListingView;
        // Registering with the view here is what lets the view call start(), so the view must
        // exist before this constructor runs.
        cardListingView.setPresenter(this);
    }

    @Override
    public void start() {

        cardListingView.showLoading(true);
        cardListingService.getCardListing(new ApiCallback<CardListingResponse>() {
            @Override
            public void onSuccess(CardListingResponse cardListingResponse) {
                cardListingView.showLoading(false);
                cardListingView.showCardList(cardListingResponse);
            }

            @Override
            public void onFailure(Throwable throwable) {
                cardListingView.showLoading(false);
                cardListingView.showError(400, "");
            }

            @Override
            public void onError(CardListingResponse cardListingResponse) {
                cardListingView.showLoading(false);
                cardListingView.showError(503, "");
            }
        });
    }

}
