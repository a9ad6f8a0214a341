package com.LorbeVex.utils;

/**
 * Ids of the notifications the app posts and updates in place.
 */
public class NotificationIds {

    public static final int TRIP_STATUS = 1001;
}
