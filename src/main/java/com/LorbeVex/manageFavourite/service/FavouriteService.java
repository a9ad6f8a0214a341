/*
 * Contract for the favourite screen's remote work: place details by id, reverse geocoding, and
 * adding, editing and deleting a favourite. Each call reports asynchronously through ApiCallback.
 */
package com.LorbeVex.manageFavourite.service;

import com.LorbeVex.book.model.data.AddFavouriteRequest;
import com.LorbeVex.book.model.data.CancelDriverResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.googleApi.model.PlaceDetailsResponse;

public interface FavouriteService {
    void getPlaceDetails(String placeId, ApiCallback<PlaceDetailsResponse> callback);

    void addFavourite(AddFavouriteRequest addFavouriteRequest,
                      ApiCallback<CancelDriverResponse> callback);

    void updateFavourite(AddFavouriteRequest addFavouriteRequest,
                         ApiCallback<CancelDriverResponse> callback);

    void deleteFavourite(AddFavouriteRequest addFavouriteRequest,
                         ApiCallback<CancelDriverResponse> callback);

    /**
     * The callback comes first here, unlike in the other methods, and the coordinates follow it.
     */
    void reverseGeocode(ApiCallback<String[]> callback, double latitude, double longitude);
}
