/*
 * Presenter contract for the favourites screen, adding nothing to BasePresenter.
 */
package com.LorbeVex.favourites;

import com.LorbeVex.BasePresenter;

public interface FavouritesPresenter extends BasePresenter {
}
