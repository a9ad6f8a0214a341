package com.LorbeVex.widgets;

import android.content.DialogInterface;

import com.LorbeVex.manageFavourite.FavouritePresenter;

/**
 * The same search dialog for the favourite editor: the chosen prediction goes to its presenter,
 * and the pickup card the editor hid while searching is shown again when the dialog closes.
 */
public class PlaceSearchDialog extends PlacePickerDialog {

    private FavouritePresenter presenter;

    public static PlaceSearchDialog newInstance() {
        return new PlaceSearchDialog();
    }

    public void init(String location, FavouritePresenter presenter) {
        this.presenter = presenter;
        init(location, (com.LorbeVex.placepicker.PlacePickerPresenter) null);
    }

    @Override
    protected void onPlaceSelected(String placeId, String description) {
        presenter.selectAddress(placeId, description);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        presenter.setPickupVisible(true);
        super.onDismiss(dialog);
    }
}
