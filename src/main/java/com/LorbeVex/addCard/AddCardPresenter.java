package com.LorbeVex.addCard;

import com.LorbeVex.BaseView;

/**
 * Implemented by AddCardFragment, which receives its AddCardView through setPresenter.
 */
public interface AddCardPresenter extends BaseView<AddCardView> {
}
