/*
 * Display contract the presenter drives: loading state, errors by code, form setup with address,
 * coordinates, edit flag and label, address text, and pickup card visibility.
 */
package com.LorbeVex.manageFavourite;

import com.LorbeVex.BaseView;
import com.google.android.gms.maps.model.LatLng;

public interface FavouriteView extends BaseView<FavouritePresenter> {

    void setLoading(boolean enabled);

    void showError(int errorCode, String message);

    void initForm(String address, String extraText, LatLng latLng, boolean editMode, String labelType);

    void showLocatingAddress(String message);

    void setAddress(String address, LatLng latLng);

    void setPickupVisible(boolean visible);
}
