/*
 * Connects MyBookingView to BookingService. Each request turns on the view's loading indicator,
 * calls the service with an ApiCallback, and on an answer turns it off and forwards a result or a
 * code. Status 1 counts as success; any other status becomes showNoData or a message. Failures and
 * error responses from loading or cancelling become code 503, a network dialog with retry.
 * loadingType makes loadBookings ignore success answers for a tab that is no longer the latest
 * request.
 */
package com.LorbeVex.mybookings;

import android.text.TextUtils;

import com.LorbeVex.mybookings.model.data.CancelTripResponse;
import com.LorbeVex.mybookings.model.data.MyBookingResponse;
import com.LorbeVex.mybookings.service.BookingService;
import com.LorbeVex.mybookings.service.BookingServiceImpl;
import com.LorbeVex.placesearch.model.data.AirportZoneResponse;
import com.LorbeVex.utils.ApiCallback;
import com.google.android.gms.maps.model.LatLng;

public class MyBookingPresenterImpl implements MyBookingPresenter {
    private MyBookingView view;
    private BookingService bookingService;
    /** The tab of the latest page request; a late answer for another tab is dropped. */
    private int loadingType;

    /**
     * Constructor of the class
     */
    MyBookingPresenterImpl(BookingServiceImpl service, MyBookingView view) {
        bookingService = service;
        this.view = view;
        // Registering with the view here means building this object is enough to connect both
        // sides.
        view.setPresenter(this);
    }


    @Override
    public void cancelTrip(int id) {
        view.setLoading(true);
        bookingService.cancelTrip(id, new ApiCallback<CancelTripResponse>() {
            @Override
            public void onSuccess(CancelTripResponse response) {
                view.setLoading(false);
                // Any status but 1 is sent as code -1, which the fragment shows as a toast.
                if (response.getStatus() == 1) {
                    view.onCancelSuccess(response);
                } else {
                    view.setLoading(false);
                    view.showMessage(-1, response.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable cause) {
                view.setLoading(false);
                // A transport failure and an error response are both shown the same way, as code
                // 503.
                view.showMessage(503, "");
            }

            @Override
            public void onError(CancelTripResponse response) {
                view.setLoading(false);
                view.showMessage(503, "");
            }
        });

    }

    @Override
    public void loadBookings(int page, int limit, int type) {
        view.setLoading(true);
        // Example: the tab 1 page is in flight when tab 2 is clicked, so loadingType becomes 2;
        // tab 1's answer then has type 1, which differs, and is dropped.
        loadingType = type;
        bookingService.fetchMyBookings(page, limit, new ApiCallback<MyBookingResponse>() {
            @Override
            public void onSuccess(MyBookingResponse response) {
                if (type != loadingType)
                    return;
                view.setLoading(false);
                if (response.getStatus() == 1) {
                    view.showBookings(response);
                } else {
                    view.showNoData(response.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable cause) {
                view.setLoading(false);
                view.showMessage(503, "");
            }

            @Override
            public void onError(MyBookingResponse response) {
                view.setLoading(false);
                view.showMessage(503, "");
            }
        }, type);


    }


    @Override
    public void start() {
    }

    @Override
    public String resolveString(String key) {
        // Delegates to the service's stored preferences.
        return bookingService.getPreference(key);
    }


    @Override
    public void checkAirportZone(double latitude, double longitude, double dropLatitude, double dropLongitude, final String pickupAddress, final String dropAddress, final boolean isEmptyDrop) {

        view.setLoading(true);
        bookingService.getAirportZone(latitude, longitude, dropLatitude, dropLongitude, new ApiCallback<AirportZoneResponse>() {
            @Override
            public void onSuccess(AirportZoneResponse response) {
                view.setLoading(false);
                if (response.getStatus() == 1) {
                    // Status 1 with a null detail only hides the loader, and nothing else happens.
                    if (response.detail != null) {
                        // A zone flag counts as set only when the field equals "1", ignoring case;
                        // null counts as not set.
                        boolean isForwardAirportZone = response.detail.pickup != null && response.detail.pickup.equalsIgnoreCase("1");
                        boolean isBackwardAirportZone = response.detail.drop != null && response.detail.drop.equalsIgnoreCase("1");

                        if (response.zone_details != null) {
                            // An unserved pickup zone ("0") ends the check at once. An unserved
                            // drop zone matters only when a drop address was given.
                            if (response.zone_details.getPickup().equalsIgnoreCase("0")) {
                                view.showNoService();
                                return;
                            } else if (response.zone_details.getDrop().equalsIgnoreCase("0") && !TextUtils.isEmpty(dropAddress)) {
                                view.showNoService();
                                return;
                            }
                        }

                        // Both ends in airport zones: isAirport false, type 0, and the
                        // airport-to-airport flag set, which the fragment turns into a warning.
                        if (isForwardAirportZone && isBackwardAirportZone) {
                            view.navigateWithLocations(new LatLng(latitude, longitude),
                                    new LatLng(dropLatitude, dropLongitude), pickupAddress, dropAddress, false, true, 0, isEmptyDrop);
                        } else {
                            // Example: pickup only gives isAirport true and type 1, drop only
                            // gives type 2, and neither gives false and 0.
                            boolean isAirPortTrip = isForwardAirportZone || isBackwardAirportZone;
                            int airportType = 0;
                            if (isForwardAirportZone) {
                                airportType = 1;
                            } else if (isBackwardAirportZone) {
                                airportType = 2;
                            }
                            view.navigateWithLocations(new LatLng(latitude, longitude),
                                    new LatLng(dropLatitude, dropLongitude), pickupAddress, dropAddress, isAirPortTrip, false, airportType, isEmptyDrop);
                        }
                    }

                } else {
                    // A status other than 1 shows the server's message in an info dialog (code
                    // -11).
                    view.showMessage(-11, response.getMessage());
                }

            }

            @Override
            public void onFailure(Throwable cause) {
                // Failures here only hide the loader; no message is shown.
                view.setLoading(false);
            }

            @Override
            public void onError(AirportZoneResponse response) {
                view.setLoading(false);
            }
        });
    }

}
