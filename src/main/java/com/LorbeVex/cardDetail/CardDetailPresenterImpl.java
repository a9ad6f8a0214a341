/*
 * Loads and deletes one card through CardDetailService, using the card id given at construction.
 * Each request turns loading on, and every callback path turns it off. The outcome then maps to a
 * view method or an error code. The constructor registers itself on the view, so the view can call
 * start and deleteCard.
 */
package com.LorbeVex.cardDetail;

import com.LorbeVex.cardDetail.model.data.CardDeleteResponse;
import com.LorbeVex.cardDetail.model.data.CardDetailResponse;
import com.LorbeVex.cardDetail.network.CardDetailService;
import com.LorbeVex.utils.ApiCallback;

public class CardDetailPresenterImpl implements CardDetailPresenter {

    private CardDetailService repository;
    private CardDetailView view;
    private String cardId;

    /**
     * setPresenter runs inside the constructor, so the view is wired as soon as this object
     * exists.
     */
    CardDetailPresenterImpl(CardDetailService repository,
                            CardDetailView view, String cardId) {
        this.repository = repository;
        this.view = view;
        view.setPresenter(this);
        this.cardId = cardId;
    }

    @Override
    public void deleteCard() {
        view.showLoading(true);
        repository.deleteCard(new ApiCallback<CardDeleteResponse>() {
            @Override
            public void onFailure(Throwable e) {
                view.showLoading(false);
                // Code 400 makes the fragment show its server-error text, so the empty message is
                // never displayed.
                view.showError(400, "");
            }

            @Override
            public void onError(CardDeleteResponse cardDeleteResponse) {
                view.showLoading(false);
                // Code 503 makes the fragment replace the empty message with its network-error
                // text.
                view.showError(503, "");
            }

            @Override
            public void onSuccess(CardDeleteResponse cardDeleteResponse) {
                view.showLoading(false);
                // Only status 1 counts as deleted. For example, status 0 with message "x" calls
                // showError(503, "x"), and the fragment shows network-error text instead of "x".
                if (cardDeleteResponse.getStatus() == 1) {
                    view.showCardDeleted(cardDeleteResponse);
                } else {
                    view.showError(503, cardDeleteResponse.getMessage());
                }
            }
        }, cardId);
    }

    @Override
    public void start() {
        view.showLoading(true);
        repository.getCardDetail(new ApiCallback<CardDetailResponse>() {
            @Override
            public void onFailure(Throwable e) {
                view.showLoading(false);
                view.showError(400, "");
            }

            @Override
            public void onError(CardDetailResponse cardDetailResponse) {
                view.showLoading(false);
                view.showError(503, "");
            }

            @Override
            public void onSuccess(CardDetailResponse cardDetailResponse) {
                view.showLoading(false);
                // Status 1 passes the response on; showCardDetail then checks the detail list
                // before filling fields.
                if (cardDetailResponse.getStatus() == 1) {
                    view.showCardDetail(cardDetailResponse);
                } else {
                    view.showError(503, cardDetailResponse.getMessage());
                }
            }

        }, cardId);
    }
}
