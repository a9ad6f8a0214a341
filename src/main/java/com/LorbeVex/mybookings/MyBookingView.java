/*
 * Callbacks the presenter uses to drive the bookings screen: page results, empty results, loading
 * state, coded messages, cancel success, the no-service notice, and handing back checked locations
 * with airport details. setPresenter, which the presenter's constructor calls to register itself,
 * comes from BaseView.
 */
package com.LorbeVex.mybookings;

import com.LorbeVex.BaseView;
import com.LorbeVex.mybookings.model.data.CancelTripResponse;
import com.LorbeVex.mybookings.model.data.MyBookingResponse;
import com.google.android.gms.maps.model.LatLng;

public interface MyBookingView extends BaseView<MyBookingPresenter> {

    public void showBookings(MyBookingResponse response);

    public void showNoData(String message);

    public void setLoading(boolean b);

    /**
     * failureCode picks the display: -11, 400, 222 and 503 open dialogs, and any other code is
     * shown as a toast.
     */
    public void showMessage(int failureCode, String s);

    void onCancelSuccess(CancelTripResponse response);

    /**
     * Called when a checked pickup or drop lies outside a served zone.
     */
    void showNoService();

    /**
     * isAirPort2Airport set means both ends are airport zones; isEmptyDrop is the empty-drop flag
     * passed back from checkAirportZone.
     */
    void navigateWithLocations(LatLng pickup, LatLng drop,
                               String pickupAddress, String dropAddress, boolean isAirport,
                               boolean isAirPort2Airport, int airportType, boolean isEmptyDrop);
}
