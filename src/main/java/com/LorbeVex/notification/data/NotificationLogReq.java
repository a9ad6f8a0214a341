/*
 * Pairs a numeric notification id with a passenger id string.
 */
package com.LorbeVex.notification.data;

public class NotificationLogReq {

    public int notification_id;
    public String passenger_id;
}
