/*
 * Presenter for the favourite-place form. It holds the place being edited (id, address, name,
 * coordinates, editable flag and location type) and passes work between the view and
 * FavouriteService. The constructor registers the presenter with the view, and start then fills
 * the form from the stored values. Location changes come in through selectAddress (place lookup by
 * id) or reverseGeocode (address from coordinates). Both overwrite the stored latLng and address,
 * which the add and update calls read later. Results of the add, update and delete calls are all
 * reported through view.showError with a numeric code, successes included.
 */
package com.LorbeVex.manageFavourite;

import com.LorbeVex.book.model.data.AddFavouriteRequest;
import com.LorbeVex.book.model.data.CancelDriverResponse;
import com.LorbeVex.manageFavourite.service.FavouriteService;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.googleApi.model.PlaceDetailsResponse;
import com.google.android.gms.maps.model.LatLng;

public class FavouritePresenterImpl implements FavouritePresenter {
    private FavouriteService favouriteService;

    private FavouriteView view;
    /**
     * showLocation and reverseGeocode replace address and latLng after construction, while
     * favouriteId and placeName are only ever set by the constructor.
     */
    private String address, placeName, favouriteId;
    private LatLng latLng;
    /**
     * The constructor always overwrites this default with its own argument, even when that
     * argument is null.
     */
    private String locationType = "1";
    private boolean editable;

    FavouritePresenterImpl(FavouriteView addressView,
                        FavouriteService addressService,
                        String favouriteId,
                        String address,
                        String placeName,
                        LatLng latLng,
                        boolean editable,
                        String locationType) {
        view = addressView;
        // The view is registered before the service and the fields are assigned, so anything
        // setPresenter calls back into at once still sees them null.
        view.setPresenter(this);
        favouriteService = addressService;
        this.favouriteId = favouriteId;
        this.address = address;
        this.placeName = placeName;
        this.latLng = latLng;
        this.editable = editable;
        this.locationType = locationType;
    }

    @Override
    public String getAddress() {
        return address;
    }


    @Override
    public void addFavourite(String name, String labelType) {
        // The stored favouriteId goes out with the stored address and coordinates through the
        // service's updateFavourite. name fills the location type and labelType the icon. latLng
        // must already be non-null.
        AddFavouriteRequest addFavouriteRequest = new AddFavouriteRequest();
        addFavouriteRequest.p_favourite_id = favouriteId;
        addFavouriteRequest.fav_icon = labelType;
        addFavouriteRequest.p_fav_locationtype = name;
        addFavouriteRequest.p_favourite_place = address;
        addFavouriteRequest.p_fav_latitude = latLng.latitude;
        addFavouriteRequest.p_fav_longtitute = latLng.longitude;

        favouriteService.updateFavourite(addFavouriteRequest, new ApiCallback<CancelDriverResponse>() {
            @Override
            public void onSuccess(CancelDriverResponse response) {
                // Status 1 maps to code 2345 and any other status to -1, both carrying the server
                // message. A transport failure gives 400 and an error response gives 503, each
                // with an empty message.
                if (response.status == 1) {
                    view.showError(2345, response.message);
                } else {
                    view.showError(-1, response.message);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                view.showError(400, "");
            }

            @Override
            public void onError(CancelDriverResponse response) {
                view.showError(503, "");
            }
        });

    }

    @Override
    public void updateFavourite(String name, String labelType) {
        // Same fields as addFavourite except that no favourite id is set, and the request goes
        // through the service's addFavourite.
        AddFavouriteRequest addFavouriteRequest = new AddFavouriteRequest();
        addFavouriteRequest.fav_icon = labelType;
        addFavouriteRequest.p_fav_locationtype = name;
        addFavouriteRequest.p_favourite_place = address;
        addFavouriteRequest.p_fav_latitude = latLng.latitude;
        addFavouriteRequest.p_fav_longtitute = latLng.longitude;

        favouriteService.addFavourite(addFavouriteRequest, new ApiCallback<CancelDriverResponse>() {
            @Override
            public void onSuccess(CancelDriverResponse response) {
                // Same status-to-code mapping as in addFavourite.
                if (response.status == 1) {
                    view.showError(2345, response.message);
                } else {
                    view.showError(-1, response.message);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                view.showError(400, "");
            }

            @Override
            public void onError(CancelDriverResponse response) {
                view.showError(503, "");
            }
        });

    }

    @Override
    public void showLocation(LatLng latLng, String address) {
        // Only stores the values and does not touch the view; selectAddress pushes them to the
        // view itself.
        this.latLng = latLng;
        this.address = address;
    }

    @Override
    public void selectAddress(String placeId, final String address) {
        // Every callback path below turns the loading state off again.
        view.setLoading(true);
        favouriteService.getPlaceDetails(placeId, new ApiCallback<PlaceDetailsResponse>() {
            @Override
            public void onSuccess(PlaceDetailsResponse response) {
                view.setLoading(false);
                // The status is compared ignoring case. If it is not OK, or result or geometry is
                // missing, the spinner is hidden and nothing else happens: no error is shown and
                // the stored location is kept.
                if (response.status.equalsIgnoreCase("OK") && response.result != null &&
                        response.result.geometry != null) {
                    PlaceDetailsResponse.Coordinates coordinates = response.result.geometry.location;
                    LatLng latLng = new LatLng(coordinates.lat, coordinates.lng);
                    // The coordinates are stored first so that a later add or update sends them,
                    // then shown. The address shown is the one the caller passed in, not one taken
                    // from the response.
                    showLocation(latLng, address);
                    view.setAddress(address, latLng);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                view.setLoading(false);
                view.showError(400, "");
            }

            @Override
            public void onError(PlaceDetailsResponse response) {
                view.setLoading(false);
                view.showError(503, "");
            }
        });
    }

    @Override
    public void setPickupVisible(boolean b) {
        view.setPickupVisible(b);
    }

    @Override
    public void deleteFavourite() {
        AddFavouriteRequest addFavouriteRequest = new AddFavouriteRequest();
        // Only the id is set here; RetrofitFavouriteService adds the passenger id before sending.
        addFavouriteRequest.p_favourite_id = favouriteId;

        favouriteService.deleteFavourite(addFavouriteRequest, new ApiCallback<CancelDriverResponse>() {
            @Override
            public void onSuccess(CancelDriverResponse response) {
                if (response.status == 1) {
                    view.showError(2345, response.message);
                } else {
                    view.showError(-1, response.message);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                view.showError(400, "");
            }

            @Override
            public void onError(CancelDriverResponse response) {
                view.showError(503, "");
            }
        });
    }


    @Override
    public void reverseGeocode(LatLng latLng) {
        // The coordinates are stored at once and the address is cleared. A save made before the
        // lookup answers therefore sends an empty address rather than the previous one.
        this.latLng = latLng;
        this.address = "";
        favouriteService.reverseGeocode(new ApiCallback<String[]>() {
            @Override
            public void onSuccess(String[] response) {
                // The first array element is taken as the address. On failure or error the address
                // stays empty and only the loading state is turned off.
                address = response[0];
                view.setLoading(false);
                view.showLocatingAddress(address);
            }

            @Override
            public void onFailure(Throwable throwable) {
                view.setLoading(false);
            }

            @Override
            public void onError(String[] response) {
                view.setLoading(false);
            }
        }, latLng.latitude, latLng.longitude);
    }

    @Override
    public void start() {
        // Pushes the current values, as given to the constructor or changed since, into the form.
        view.initForm(address, placeName, latLng, editable, locationType);
    }
}
