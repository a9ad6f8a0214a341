/*
 * Body of the trip-detail request; fetchTripDetail sets trip_id before sending.
 */
package com.LorbeVex.tripdetails.model.data;

public class TripDetailRequest {
    public int trip_id;
}
