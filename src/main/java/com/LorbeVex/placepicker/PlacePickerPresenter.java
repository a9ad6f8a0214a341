package com.LorbeVex.placepicker;

import com.LorbeVex.BasePresenter;
import com.google.android.gms.maps.model.LatLng;

public interface PlacePickerPresenter extends BasePresenter {

    String getSearchText();
    int getSearchType();

    /**
     * Boxed Doubles, so callers may pass null.
     */
    void setLocation(Double lat, Double lng);
    LatLng getLatLng();

    String getAddress();
    /**
     * Status comes with the address, letting the view tell a lookup failure apart from a result.
     */
    void showAddress(String address, String status);

    boolean isLocationEnabled();

    void refreshResults();
}
