/*
 * Presenter contract for the favourite-place screen. The fragment sends map picks, reverse
 * geocoding, add, update and delete requests through it and reads the picked address from
 * getAddress.
 */
package com.LorbeVex.manageFavourite;

import com.LorbeVex.BasePresenter;
import com.google.android.gms.maps.model.LatLng;

public interface FavouritePresenter extends BasePresenter {

    void selectAddress(String placeId, String address);

    void reverseGeocode(LatLng latLng);

    void showLocation(LatLng latLng, String address);

    void addFavourite(String name, String labelType);

    void updateFavourite(String name, String labelType);

    void deleteFavourite();

    void setPickupVisible(boolean visible);

    String getAddress();
}
