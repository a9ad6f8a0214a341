package com.LorbeVex.addCard;

import com.LorbeVex.BasePresenter;

/**
 * Implemented by AddCardPresenterImpl. AddCardFragment receives it through setPresenter and calls
 * start on it.
 */
public interface AddCardView extends BasePresenter {
}
