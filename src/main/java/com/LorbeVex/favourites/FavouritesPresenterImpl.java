/*
 * Loads favourites for the screen: start shows a loader, asks FavouriteFetcher for the list, then
 * hands the result to the view.
 */
package com.LorbeVex.favourites;

import com.LorbeVex.favourites.fetch.FavouriteFetcher;
import com.LorbeVex.favourites.model.data.FavouriteResponse;
import com.LorbeVex.utils.ApiCallback;

public class FavouritesPresenterImpl implements FavouritesPresenter{

    private FavouriteFetcher dataSource;
    private FavouritesView view;

    FavouritesPresenterImpl(FavouriteFetcher dataSource, FavouritesView view) {
        this.dataSource = dataSource;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        view.showLoading(true);

        // Each callback hides the loader first. A failure maps to code 400 (server-error dialog)
        // and an error response maps to 503 (network dialog with retry). The empty message is
        // replaced by the view for both codes.
        dataSource.fetchFavourites(new ApiCallback<FavouriteResponse>() {
            @Override
            public void onFailure(Throwable e) {
                view.showLoading(false);
                view.showError(400, "");
            }

            @Override
            public void onSuccess(FavouriteResponse response) {
                view.showLoading(false);
                view.showFavourites(response);
            }

            @Override
            public void onError(FavouriteResponse apiError) {
                view.showLoading(false);
                view.showError(503, "");
            }
        });
    }

}
