/*
 * Holds a notification id, time and passenger id as public string fields.
 */
package com.LorbeVex.notification.data;

public class BannerUpdateRequest {

    public String notification_id;
    public String notification_time;
    public String passenger_id;
}
