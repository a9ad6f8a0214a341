package com.LorbeVex.placepicker;

import com.LorbeVex.BasePresenter;
import com.google.android.gms.maps.model.LatLng;

public interface PlacePickerPresenter extends BasePresenter {

    String getSearchText();
    int getSearchType();

    /**
     * Boxed Doubles, so callers may pass null.
     */
    void loadNearbyPlaces(Double lat, Double lng);
    LatLng getLatLng();

    String getAirportName();
    /**
     * Looks up the coordinates of the place with this id and hands it to the view with its address.
     */
    void showAddress(String placeId, String address);

    boolean isDropMode();

    void refreshResults();
}
