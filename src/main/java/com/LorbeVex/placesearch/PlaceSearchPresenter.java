/*
 * Operations the place-search screen calls: reading and setting the pickup or drop location by
 * type (1 is pickup, any other value is drop), loading recent and favourite places, resolving a
 * chosen place, and checking airport zones.
 */
package com.LorbeVex.placesearch;

import com.LorbeVex.BasePresenter;
import com.google.android.gms.maps.model.LatLng;

public interface PlaceSearchPresenter extends BasePresenter {
    LatLng getLatLng(int type);
    void loadRecentPlaces(int type);
    void setLocation(String address, LatLng latLng);
    void setSearchType(int type);
    boolean isDropOnly();
    String getSavedValue(String key);
    String getAirportName();
    void selectPlace(String placeId, String address);
    boolean isDropMode();
    void loadFavouritePlaces();
    void checkAirportZone(double pick_lat, double pick_lng, double drop_lat, double drop_lng, boolean bDropOnly);
    String getLocationAddress(int type);
}
