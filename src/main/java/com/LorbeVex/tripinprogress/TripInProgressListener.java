/*
 * Callbacks the presenter uses to reach the hosting activity for tracking, alert sound and trip
 * stop.
 */
package com.LorbeVex.tripinprogress;

public interface TripInProgressListener {
    public void startTracking();

    public void stopTracking();

    public void playAlertSound();

    public void stopTrip(String message);

    void onTripStarted();
}
