/*
 * Requests the bookings screen makes of its presenter: loading paged bookings by tab, cancelling a
 * trip, reading stored values, and checking airport zones.
 */
package com.LorbeVex.mybookings;

import com.LorbeVex.BasePresenter;

public interface MyBookingPresenter extends BasePresenter {
    void cancelTrip(int id);
    void loadBookings(int page, int limit, int tabType);

    String resolveString(String key);

    void checkAirportZone(double lat1, double lon1, double lat2, double lon2,
                          final String pickupAddress, final String dropAddress,
                          final boolean isEmptyDrop);
}
