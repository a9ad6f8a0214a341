/*
 * Holds a status code, a message and a list of notification entries, each with an id, text, date,
 * title, image fields, subtitle and type.
 */
package com.LorbeVex.notification.data;

import java.util.List;

public class NotificationResponse {

    public int status;
    public String message;
    public List<NotificationDet> detail;

    public static class NotificationDet{
        public int _id;
        public String message;
        public String created_date;
        public String title;
        public String image;
        public String image_size_4;
        public String sub_title;
        public String notification_type;
    }
}
