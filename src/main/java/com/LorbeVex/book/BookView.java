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
import com.google.android.gms.maps.model.g_2;

import java.util.ArrayList;

/**
 * View side of the booking screen, driven by BookPresenter.
 */
public interface BookView extends BaseView<BookPresenter> {
    boolean isDropRequired();

    void showProgress(boolean flag);

    void onTripStarted(String tripId);

    void onMapPinMoved(LatLng point, int i);

    void updateMapState(boolean isPanned, boolean validAddress);

    void onLoadingChanged(boolean loading);

    void getLocationAndShow();

    void  setNearbyDrivers(ArrayList<NearestDriverListResponse.ModelInfo> drivers);

    void onNotificationsLoaded(LaterResponse response);

    void setScheduleText(String dateLabel, String timeLabel);

    void setLaterMessage(String message);

    void setTripId(String tripId);

    void  onRouteLoaded(DirectionModel directionModel);

    void onTripDetailsLoaded(BookResponse.Detail detail, boolean flag, boolean flag2);

    void onLaterBookingsLoaded(ArrayList<Detail> details);

    g_2 addCarMarker(LatLng point, float bearing, Bitmap icon);

    void onAirportCheck(boolean flag, boolean dialog_required, int type, boolean show);

    void setAddressText(String address, int type);

    void showConfirmCars(String eta, long distance_meters, int total_cars, SparseArray<String> car_ids);

    void showDriverArrivalSheet(double  lat, double  lng);

    void showErrorDialog(int code, String message);

    void onPaymentLoaded(PaymentDetailResponse response);

    void onMarkerDragged(g_2 marker, LatLng position, float speed);

    void onMarkerClicked(g_2 marker);

    /**
     * BookActivity forwards every activity result except request code 100 to BookTaxiFragment's
     * onActivityResult.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setPromoCode(String code, boolean show);

    /**
     * BookActivity passes true when the drawer's home item resets the booking.
     */
    void resetMapView(boolean show_marker);

    void notifyModelsChanged();

    /**
     * Both the booking type and carType are plain ints.
     */
    void setBookingType(int type);

    void toggleMapType();

    Bitmap getCarIcon(int carType);
}
