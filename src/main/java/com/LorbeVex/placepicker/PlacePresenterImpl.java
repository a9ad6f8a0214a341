/*
 * Holds the picker's place type, tab index, starting address and location, and turns repository
 * calls into calls on the fragment. Each fetch shows progress first and hides it in every callback
 * before reporting anything. For nearby places and favourites, a thrown failure becomes code 400,
 * an error response 503, and a non-success status -11 with the status or message text.
 */
package com.LorbeVex.placepicker;

import com.LorbeVex.placepicker.model.data.FavouritePlaceResponse;
import com.LorbeVex.placepicker.model.data.NearbyPlaceResponse;
import com.LorbeVex.placepicker.repository.PlaceRepository;
import com.LorbeVex.placepicker.repository.PlaceRepositoryImpl;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.googleApi.model.PlaceDetailsResponse;
import com.google.android.gms.maps.model.LatLng;

public class PlacePresenterImpl implements PlacePickerPresenter {
    private PlaceRepository repository;
    private PlacePickerView view;
    private int placeType;
    private int tabIndex;
    private String selectedAddress;
    private LatLng location;


    /**
     * The presenter registers itself on the view before storing the other fields, so the view has
     * its presenter as soon as construction ends.
     */
    PlacePresenterImpl(PlaceRepositoryImpl repository, PlacePickerView view,
                       int placeType, int tabIndex, String selectedAddress, LatLng latLng) {
        this.repository = repository;
        this.view = view;
        this.view.setPresenter(this);
        this.placeType = placeType;
        this.tabIndex = tabIndex;
        this.selectedAddress = selectedAddress;
        this.location = latLng;
    }

    @Override
    public String getSearchText() {
        return selectedAddress;
    }

    @Override
    public int getSearchType() {
        return placeType;
    }

    @Override
    public void loadNearbyPlaces(Double lat, Double lng) {
        view.showProgress(true);
        repository.getNearbyPlaces(lat, lng, new ApiCallback<NearbyPlaceResponse>() {
            @Override
            public void onFailure(Throwable t) {
                view.showProgress(false);
                view.showError(400, "");
            }

            @Override
            public void onError(NearbyPlaceResponse errorResponse) {
                view.showProgress(false);
                view.showError(503, "");
            }

            @Override
            public void onSuccess(NearbyPlaceResponse data) {
                view.showProgress(false);
                // Nearby responses carry a text status; only the exact string "OK" counts as
                // success, and any other status is shown through code -11.
                if (data.getStatus().equals("OK")) {
                    view.showNearbyPlaces(data);
                } else {
                    view.showError(-11, data.getStatus());
                }
            }
        });
    }

    @Override
    public LatLng getLatLng() {
        return location;
    }

    @Override
    public String getAirportName() {
        return repository.getAirportName();
    }

    /**
     * Stores the address first, so getSearchText returns it, and then looks up the place's
     * coordinates. Failures and replies without geometry only hide progress; a full reply sends
     * the address and point to showPlace.
     */
    @Override
    public void showAddress(String placeId, final String address) {
        selectedAddress = address;
        view.showProgress(true);
        repository.getPlaceDetails(placeId, new ApiCallback<PlaceDetailsResponse>() {
            @Override
            public void onFailure(Throwable t) {
                view.showProgress(false);
            }

            @Override
            public void onError(PlaceDetailsResponse errorResponse) {
                view.showProgress(false);
            }

            @Override
            public void onSuccess(PlaceDetailsResponse data) {
                view.showProgress(false);
                if (data.status.equalsIgnoreCase("OK")
                        && data.result != null &&
                        data.result.geometry != null) {
                    PlaceDetailsResponse.Coordinates coordinates = data.result.geometry.location;
                    LatLng selectedLatLng = new LatLng(coordinates.lat, coordinates.lng);
                    view.showPlace(address, selectedLatLng, false);
                }
            }
        });
    }

    @Override
    public boolean isDropMode() {
        // Search type 2 is drop mode; every other value is not.
        return this.placeType == 2;
    }

    @Override
    public void start() {
        // Hands the tab index, not the place type, to showSearchType.
        view.showSearchType(tabIndex);
    }

    @Override
    public void refreshResults() {
        view.showProgress(true);
        repository.getFavouritePlaces(new ApiCallback<FavouritePlaceResponse>() {
            @Override
            public void onFailure(Throwable t) {
                view.showProgress(false);
                view.showError(400, "");
            }

            @Override
            public void onError(FavouritePlaceResponse errorResponse) {
                view.showProgress(false);
                view.showError(503, "");
            }

            @Override
            public void onSuccess(FavouritePlaceResponse data) {
                view.showProgress(false);
                // Favourite responses use a numeric status, where 1 means success; any other value
                // shows the response message through code -11.
                if (data.getStatus() == 1) {
                    view.showFavouritePlaces(data);
                } else {
                    view.showError(-11, data.getMessage());
                }
            }
        });
    }
}
