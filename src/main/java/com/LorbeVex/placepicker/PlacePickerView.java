/*
 * Declares the callbacks a place-picker screen gives its PlacePickerPresenter: progress display,
 * nearby and favourite place results, error codes, the current search type and a chosen place with
 * its coordinates.
 */
package com.LorbeVex.placepicker;

import com.LorbeVex.BaseView;
import com.LorbeVex.placepicker.model.data.FavouritePlaceResponse;
import com.LorbeVex.placepicker.model.data.NearbyPlaceResponse;
import com.google.android.gms.maps.model.LatLng;

public interface PlacePickerView extends BaseView<PlacePickerPresenter> {

    void showProgress(boolean show);

    void showNearbyPlaces(NearbyPlaceResponse response);

    void showFavouritePlaces(FavouritePlaceResponse response);

    void showError(int code, String status);

    void showSearchType(int searchType);

    /**
     * isAirport is true only for a place picked from the airport list.
     */
    void showPlace(String address, LatLng latLng, boolean isAirport);
}
