/*
 * Contract for the place-search data source: plain string reads from stored preferences, and
 * asynchronous lookups whose outcome arrives through an ApiCallback as success, error or failure
 * rather than as a return value.
 */
package com.LorbeVex.placesearch.repository;

import com.LorbeVex.placesearch.model.data.AirportZoneResponse;
import com.LorbeVex.placesearch.model.data.FavouritePlaceSearchResponse;
import com.LorbeVex.placesearch.model.data.RecentPlaceSearchResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.googleApi.model.PlaceDetailsResponse;

public interface PlaceSearchRepository {
    String getPref(String key);

    void getPlaceDetails(String placeId, ApiCallback<PlaceDetailsResponse> callback);

    void getFavouritePlaces(ApiCallback<FavouritePlaceSearchResponse> callback);

    String getAirportLabel();

    void getRecentPlaces(int placeType, ApiCallback<RecentPlaceSearchResponse> callback);

    /**
     * The coordinates go to the server as given; no range checking happens at this layer.
     */
    void getAirportZone(double pickupLatitude, double pickupLongitude, double dropLatitude, double dropLongitude, ApiCallback<AirportZoneResponse> callback);
}
