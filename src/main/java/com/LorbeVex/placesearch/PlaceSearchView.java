/*
 * Screen contract that the presenter drives: toggling loading, showing errors by code, showing
 * recent and favourite lists or their empty states, showing zone results, and setting the resolved
 * place.
 */
package com.LorbeVex.placesearch;

import com.LorbeVex.BaseView;
import com.LorbeVex.placesearch.model.data.FavouritePlaceSearchResponse;
import com.LorbeVex.placesearch.model.data.RecentPlaceSearchResponse;
import com.google.android.gms.maps.model.LatLng;

public interface PlaceSearchView extends BaseView<PlaceSearchPresenter> {

    void setLoading(boolean loading);

    void showError(int e_type, String msg);
    void showRecentPlaces(RecentPlaceSearchResponse response);
    void showFavouritePlaces(FavouritePlaceSearchResponse response);
    void showNoRecentPlaces();
    /**
     * The presenter passes true when the pickup zone is unavailable and false when the drop zone
     * is.
     */
    void showZoneUnavailable(boolean bPickupOrDrop);
    /**
     * bDialog is true only when both ends are airport zones. type is 0 for neither, 1 for pickup
     * or 2 for drop.
     */
    void showAirportZone(boolean bAirport, boolean bDialog, int type, boolean skippedDrop);
    void setPlace(String address, LatLng latLng, boolean isDropMode);
    void showNoFavourites();
}
