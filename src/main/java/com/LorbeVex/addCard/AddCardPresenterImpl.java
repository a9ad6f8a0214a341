/*
 * Presenter for the add-card screen. Its constructor hands itself to the view through
 * setPresenter, and start does nothing.
 */
package com.LorbeVex.addCard;

import com.LorbeVex.addCard.data.AddCardRepository;

public class AddCardPresenterImpl implements AddCardView {

    private AddCardPresenter view;

    AddCardPresenterImpl(AddCardRepository repository, AddCardPresenter view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
    }
}
