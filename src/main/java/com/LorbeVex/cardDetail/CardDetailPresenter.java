/*
 * Card detail presenter contract, adding card deletion to BasePresenter.
 */
package com.LorbeVex.cardDetail;

import com.LorbeVex.BasePresenter;

public interface CardDetailPresenter extends BasePresenter {
    void deleteCard();
}
