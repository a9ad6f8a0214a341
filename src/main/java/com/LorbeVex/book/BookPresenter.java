/*
 * Declares what the booking screen's presenter offers. This covers stored values read by key or by
 * numeric type, location and address updates, fare and time queries, booking and cancellation, and
 * fetches for drivers, directions, payment details and airport zones.
 */
package com.LorbeVex.book;

import com.LorbeVex.BasePresenter;
import com.LorbeVex.book.model.data.ConfirmCarModel;
import com.LorbeVex.book.model.data.TimeStateData;
import com.google.android.gms.maps.model.LatLng;

/**
 * Drives the booking flow. BookActivity reads stored values through getStoredString and calls
 * retryLocation, resetBooking, toggleSatellite and updateLanguage.
 */
public interface BookPresenter extends BasePresenter {

    void notifyTripUpdate(String tripId, String tripStatus);

    void setLocationAddress(LatLng point, String address, int type);

    /**
     * May return null. BookActivity replaces a null result for type 1 with (0,0).
     */
    LatLng getLatLngAt(int type);


    void storeString(String key, String value);

    /**
     * BookActivity reads keys such as name, phoneNumber, Currency, wallet_amount and profile_image
     * through this.
     */
    String getStoredString(String key);

    boolean shouldUseWallet();

    /**
     * BookActivity passes the result for type 3 on to FareActivity.
     */
    int getIntAt(int type);

    int getStoredInt(String key);

    boolean hasDropLocation();

    String getStringAt(int type);

    void updateLocation(LatLng pickup);

    boolean isBookLaterWithin(int hours);

    void fetchLaterBookingInfo();

    void retryLocation();

    void setBookingOption(int option);

    void releaseSocket();

    void toggleSatellite();

    /**
     * The settings dialog in BookActivity calls this with false.
     */
    void updateLanguage(boolean isHidden);

    double calculateFare(float distanceMiles, float limitShort, float baseFare, float limitLong,
                         float rateUnder, float rateMid, float rateOver);

    boolean refreshTripEta();

    /**
     * Invoked from the drawer's home item, just before the map fragment's onHideToggle(true).
     */
    void resetBooking();

    void setAddressType(int type);

    void setSignPlate(String signplate);

    void resetTimeState();

    void resetBookingState();

    void setTimeState(TimeStateData state);

    TimeStateData getTimeState();
    void startPollingForMotor(int type);

    void requestBooking(int type, String date, String time_type, String flight, boolean promo_status, String promo_code, boolean isLater, String signplate, ConfirmCarModel.ZoneFareModel model);

    void setEstimatedMinutes(int minutes);

    void cancelTrip(int status);

    void cancelDriver(int reason);

    void setNotes(String val);

    void setFlightNumber(String val);

    void resetTripFields();

    void setDriverLatLng(LatLng latLng);

    void setBookingType(int type);

    void fetchEstimatedTime();

    void fetchDirections(String key, String origin);

    void fetchPaymentDetail();

    void fetchAirportZone(double plat, double plng, double dlat, double dlng, boolean isValidate);
}
