/*
 * Screen callbacks the presenter drives: loader toggling, the fetched favourites and coded errors.
 */
package com.LorbeVex.favourites;

import com.LorbeVex.BaseView;
import com.LorbeVex.favourites.model.data.FavouriteResponse;

public interface FavouritesView extends BaseView<FavouritesPresenter> {
    void showFavourites(FavouriteResponse response);
    void showLoading(boolean isLoading);
    void showError(int error, String msg);
}
