/*
 * Coordinates the place-search screen between a PlaceSearchView and a PlaceSearchRepository. It
 * holds the current pickup and drop addresses and coordinates plus a search type. setLocation,
 * getLatLng and getLocationAddress choose between pickup and drop using that type. Each remote
 * call reports back through an ApiCallback, which clears the view's loading state and then shows
 * data, an empty state or an error.
 */
package com.LorbeVex.placesearch;

import com.LorbeVex.placesearch.model.data.AirportZoneResponse;
import com.LorbeVex.placesearch.model.data.FavouritePlaceSearchResponse;
import com.LorbeVex.placesearch.model.data.RecentPlaceSearchResponse;
import com.LorbeVex.placesearch.repository.PlaceSearchRepository;
import com.LorbeVex.placesearch.repository.PlaceSearchRepositoryImpl;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.googleApi.model.PlaceDetailsResponse;
import com.google.android.gms.maps.model.LatLng;

public class PlaceSearchPresenterImpl implements PlaceSearchPresenter {

    private PlaceSearchView view;
    private PlaceSearchRepository dataSource;

    // 1 = pickup, 2 = drop
    private int searchType;
    private String pickupAddress, dropAddress;
    private LatLng pickupLatLng, dropLatLng;
    private boolean dropOnly = false;

    /**
     * Package-private and typed to PlaceSearchRepositoryImpl. It calls view.setPresenter(this)
     * before copying the initial state, so the view gets the presenter even though the caller
     * keeps no reference to it.
     */
    PlaceSearchPresenterImpl(PlaceSearchRepositoryImpl dataSource, PlaceSearchView view,
                             int searchType
            , String pickup_address, LatLng pickup_latlng
            , String drop_address, LatLng drop_latlng, boolean bDropOnly) {

        this.dataSource = dataSource;
        this.view = view;
        view.setPresenter(this);

        this.searchType = searchType;
        this.pickupAddress = pickup_address;
        this.pickupLatLng = pickup_latlng;
        this.dropAddress = drop_address;
        this.dropLatLng = drop_latlng;
        this.dropOnly = bDropOnly;
    }

    @Override
    public LatLng getLatLng(int type) {
        // Any type other than 1 returns the drop coordinates, so 2 and unexpected values behave
        // the same.
        return type == 1 ? pickupLatLng : dropLatLng;
    }

    @Override
    public void loadRecentPlaces(int type) {

        // Every outcome clears loading. A transport failure shows error 400 and an error response
        // shows 503. Status 1 shows the list, and any other status shows the empty state.
        dataSource.getRecentPlaces(type, new ApiCallback<RecentPlaceSearchResponse>() {
            @Override
            public void onFailure(Throwable t) {
                view.setLoading(false);
                view.showError(400, "");
            }

            @Override
            public void onError(RecentPlaceSearchResponse response) {
                view.setLoading(false);
                view.showError(503, "");
            }

            @Override
            public void onSuccess(RecentPlaceSearchResponse response) {
                view.setLoading(false);
                if (response.getStatus() == 1)
                    view.showRecentPlaces(response);
                else
                    view.showNoRecentPlaces();
            }
        });
    }

    @Override
    public void setLocation(String address, LatLng latLng){

        // Writes to pickup only when searchType is 1. Every other value, not just 2, writes to
        // drop, while isDropMode is true only for 2.
        if(searchType == 1){
            pickupAddress = address;
            pickupLatLng = latLng;
        }else{
            dropAddress = address;
            dropLatLng = latLng;
        }
    }

    @Override
    public void setSearchType(int type) {
        searchType = type;
    }

    @Override
    public boolean isDropOnly() {
        return dropOnly;
    }

    @Override
    public String getSavedValue(String key) {

        // Passes the key straight to the repository's preference lookup.
        return dataSource.getPref(key);
    }

    @Override
    public String getAirportName() {
        return dataSource.getAirportLabel();
    }

    @Override
    public void selectPlace(String placeId, final String address) {

        // Loading is switched on before the details request and cleared in all three callbacks.
        view.setLoading(true);
        dataSource.getPlaceDetails(placeId, new ApiCallback<PlaceDetailsResponse>() {
            @Override
            public void onFailure(Throwable e) {
                view.setLoading(false);
                view.showError(400, "");
            }

            @Override
            public void onError(PlaceDetailsResponse placeDetails) {
                view.setLoading(false);
                view.showError(503, "");
            }

            @Override
            public void onSuccess(PlaceDetailsResponse details) {
                view.setLoading(false);
                // status is compared with OK ignoring case. Any other status, or a null result or
                // geometry, ends with loading cleared and no place set or error shown.
                if(details.status.equalsIgnoreCase("OK")){
                    PlaceDetailsResponse.PlaceResult result = details.result;
                    if(result != null){
                        PlaceDetailsResponse.Geometry geometry = result.geometry;
                        if(geometry != null){
                            PlaceDetailsResponse.Coordinates coordinates = geometry.location;
                            LatLng latLng = new LatLng(coordinates.lat, coordinates.lng);

                            // isDropMode is read when the reply arrives, so a setSearchType call
                            // in between decides whether the place is treated as pickup or drop.
                            view.setPlace(address, latLng, isDropMode());
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean isDropMode() {
        return searchType == 2;
    }

    @Override
    public void loadFavouritePlaces() {
        view.setLoading(true);
        dataSource.getFavouritePlaces(new ApiCallback<FavouritePlaceSearchResponse>() {
            @Override
            public void onFailure(Throwable t) {
                view.setLoading(false);
                view.showError(400, "");
            }

            @Override
            public void onError(FavouritePlaceSearchResponse response) {
                view.setLoading(false);
                view.showError(503, "");
            }

            @Override
            public void onSuccess(FavouritePlaceSearchResponse response) {
                view.setLoading(false);
                // Status 1 shows the favourites, and any other status shows the empty state rather
                // than an error.
                if ( response.getStatus() == 1)
                    view.showFavouritePlaces(response);
                else
                    view.showNoFavourites();
            }
        });
    }

    @Override
    public void checkAirportZone(double pick_lat, double pick_lng, double drop_lat, double drop_lng, final boolean bDropOnly) {
        view.setLoading(true);
        // Failures and error responses in this call only clear loading and show no error, unlike
        // the other calls.
        dataSource.getAirportZone(pick_lat, pick_lng, drop_lat, drop_lng, new ApiCallback<AirportZoneResponse>() {
            @Override
            public void onFailure(Throwable t) {
                view.setLoading(false);
            }

            @Override
            public void onError(AirportZoneResponse response) {
                view.setLoading(false);
            }

            @Override
            public void onSuccess(AirportZoneResponse response) {
                view.setLoading(false);
                // A status other than 1 shows error -11 with the server message. Status 1 with a
                // null detail shows nothing beyond clearing loading.
                int iStatus = response.getStatus();
                if(iStatus == 1) {
                    AirportZoneResponse.Detail detail = response.detail;
                    if (detail != null) {
                        int iPickZone = 0;
                        String pick_zone = detail.pickup;
                        // Only the string 1, in any case, marks a zone; null or any other value
                        // leaves it at 0.
                        if(pick_zone != null && pick_zone.equalsIgnoreCase("1"))
                            iPickZone = 1;

                        int iDropZone = 0;
                        String drop_zone = response.detail.drop;
                        if(drop_zone != null && drop_zone.equalsIgnoreCase("1"))
                            iDropZone = 1;

                        AirportZoneResponse.ZoneDetails zone_details = response.zone_details;
                        // A zone_details pickup of 0 is checked first and calls
                        // showZoneUnavailable(true). A drop of 0 blocks only when bDropOnly is
                        // false, so drop-only requests skip that check.
                        if(zone_details != null){
                            if("0".equalsIgnoreCase(zone_details.getPickup())) {
                                view.showZoneUnavailable(true);
                                return;
                            }
                            if("0".equalsIgnoreCase(response.zone_details.getDrop()) && !bDropOnly) {
                                view.showZoneUnavailable(false);
                                return;
                            }
                        }
                        // When both ends are airport zones, showAirportZone gets is_airport false,
                        // the dialog flag true and type 0.
                        if(iPickZone == 1 && iDropZone == 1){
                            view.showAirportZone(false, true, 0, bDropOnly);
                        }else {
                            // Example: pickup 0 and drop 1 give is_airport true and type 2. Both 0
                            // give false and type 0. Pickup 1 gives type 1 whatever the drop is.
                            boolean is_airport = ((iPickZone == 1 || iDropZone == 1));
                            // 1 = airport at pickup, 2 = airport at drop, 0 = neither
                            int type;
                            if (iPickZone == 1) {
                                type = 1;
                            }else {
                                if(iDropZone == 1)
                                    type = 2;
                                else
                                    type = 0;
                            }

                            view.showAirportZone(is_airport, false, type, bDropOnly);
                        }
                    }
                }else{
                    view.showError(-11, response.getMessage());
                }
            }
        });
    }

    @Override
    public String getLocationAddress(int type) {
        // Any type other than 1 returns the drop address.
        return type == 1 ? pickupAddress : dropAddress;
    }

    @Override
    public void start() {

    }
}
