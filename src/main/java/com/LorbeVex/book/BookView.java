/*
 * Declares the callbacks a booking map view provides, with BookPresenter as its presenter type
 * through BaseView. These cover progress and dialogs, address and schedule text, ETA, nearby
 * drivers and car markers, routes, trip details, and payment and wallet prompts. A few methods,
 * such as isActive, addCarMarker and getCarBitmap, return values the caller uses, while the rest
 * only notify the view.
 */
package com.LorbeVex.book;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.LorbeVex.BaseView;
import com.LorbeVex.book.model.data.BookResponse;
import com.LorbeVex.book.model.data.Detail;
import com.LorbeVex.book.model.data.LaterResponse;
import com.LorbeVex.book.model.data.NearestDriverListResponse;
import com.LorbeVex.book.model.data.PaymentDetailResponse;
import com.LorbeVex.utils.googleApi.model.DirectionModel;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

public interface BookView extends BaseView<BookPresenter> {
    boolean isActive();

    void showProgress(boolean flag);

    void onTripStarted(String tripId);

    void onMapLocation(LatLng point, int addressType);

    void showNoServiceAreaDialog(boolean isPickup, boolean show);

    void refreshNearbyDrivers(boolean loading);

    void getLocationAndShow();

    void  setNearbyDrivers(ArrayList<NearestDriverListResponse.ModelInfo> drivers);

    void showNotifications(LaterResponse response);

    void setScheduleText(String modelName, String dateTime);

    void setLaterMessage(String message);

    void setEta(String eta);

    void  onDirectionsLoaded(DirectionModel directionModel);

    void onTripDetailsLoaded(BookResponse.Detail detail, boolean showSheet, boolean isBookLaterBooked);

    void showLaterBookings(ArrayList<Detail> details);

    /**
     * Returns the Marker that later calls hand to moveCarMarker and removeCarMarker, so the caller
     * has to keep it.
     */
    Marker addCarMarker(LatLng point, float bearing, Bitmap icon);

    void onAirportCheck(boolean airportTrip, boolean isAirportZone, int airportType, boolean withoutDrop);

    void setAddressText(String address, int type);

    void showConfirmCars(String durationText, long timeSec, int distance, SparseArray<String> polyLine);

    void showWalletDialog(double amount, double maxLimitAmount);

    void showErrorDialog(int code, String message);

    void showPaymentOptions(PaymentDetailResponse response);

    void moveCarMarker(Marker marker, LatLng position, float bearing);

    void removeCarMarker(Marker marker);

    /**
     * Same signature as the activity result callback, which lets a host activity forward results
     * to the view.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setPromoCode(String code, boolean keepExisting);

    /**
     * BookActivity calls this with true from the drawer's home item.
     */
    void onHideToggle(boolean show_marker);

    void notifyModelsChanged();

    void setBookingType(int type);

    void toggleMapType();

    Bitmap getCarBitmap(int carType);
}
