/*
 * Contract for place lookups. Place details, nearby places and favourites arrive through an
 * ApiCallback, while getAirportName returns its value directly.
 */
package com.LorbeVex.placepicker.repository;

import com.LorbeVex.placepicker.model.data.FavouritePlaceResponse;
import com.LorbeVex.placepicker.model.data.NearbyPlaceResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.googleApi.model.PlaceDetailsResponse;

public interface PlaceRepository {
    void getPlaceDetails(String placeId, ApiCallback<PlaceDetailsResponse> callback);
    void getFavouritePlaces(ApiCallback<FavouritePlaceResponse> callback);
    String getAirportName();
    void getNearbyPlaces(Double pickLat, Double pickLng, ApiCallback<NearbyPlaceResponse> callback);
}
