/*
 * Declares the data layer behind booking. Network calls report asynchronously through an
 * ApiCallback typed by each response, while stored values are read and written synchronously by
 * string key or by int type.
 */
package com.LorbeVex.book;

import com.LorbeVex.book.model.data.BookRequestModel;
import com.LorbeVex.book.model.data.BookResponse;
import com.LorbeVex.book.model.data.CancelDriverResponse;
import com.LorbeVex.book.model.data.LaterResponse;
import com.LorbeVex.book.model.data.PaymentDetailResponse;
import com.LorbeVex.mybookings.model.data.CancelTripResponse;
import com.LorbeVex.placesearch.model.data.AirportZoneResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.googleApi.model.DirectionModel;
import com.LorbeVex.utils.googleApi.model.DistanceMatrixResponse;
import com.google.android.gms.maps.model.LatLng;

public interface BookingApi {
    void fetchNearbyDrivers(ApiCallback<String[]> apiCallback, double  lat, double  lng);
    void cancelTrip(int tripId, ApiCallback<CancelTripResponse> apiCallback);
    void cancelDriver(int tripId, ApiCallback<CancelDriverResponse> apiCallback);
    /**
     * These key-based accessors return directly, with no callback, unlike the network methods.
     */
    int getInt(String key);
    String getString(String key);
    void putString(String key, String value);
    void bookRide(BookRequestModel model, ApiCallback<BookResponse> apiCallback);
    void fetchPaymentDetails(ApiCallback<PaymentDetailResponse> apiCallback);
    void fetchDistanceMatrix(String origins, String destinations, ApiCallback<DistanceMatrixResponse> apiCallback);
    String getSavedInfo(int type);
    void setTripId(String value);
    String getPassengerId();
    /**
     * Like fetchNearbyDrivers, this takes the callback before the location, while the other
     * network calls take it last.
     */
    void requestLaterBooking(ApiCallback<LaterResponse> apiCallback, LatLng location);
    void fetchDirections(String origin, String destination, long timezone, ApiCallback<DirectionModel> apiCallback);
    void fetchAirportZone(double lat1, double lng1, double lat2, double lng2, ApiCallback<AirportZoneResponse> apiCallback);
    void updateLanguage(boolean isLoggedIn, ApiCallback<CancelDriverResponse> apiCallback);
}
