/*
 * Callbacks the card detail presenter drives: a loading toggle, coded errors, and results of
 * loading and deleting a card.
 */
package com.LorbeVex.cardDetail;

import com.LorbeVex.BaseView;
import com.LorbeVex.cardDetail.model.data.CardDeleteResponse;
import com.LorbeVex.cardDetail.model.data.CardDetailResponse;

public interface CardDetailView extends BaseView<CardDetailPresenter> {
    void showLoading(boolean isLoading);

    /**
     * The errorCode picks the dialog form in the implementation, which may replace the message.
     */
    void showError(int errorCode, String message);

    void showCardDeleted(CardDeleteResponse cardDeleteResponse);

    void showCardDetail(CardDetailResponse cardDetailResponse);
}
