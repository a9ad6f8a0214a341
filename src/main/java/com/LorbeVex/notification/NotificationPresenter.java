/*
 * Presenter contract for the notification list, adding a handler for a tapped notification's id.
 */
package com.LorbeVex.notification;

import com.LorbeVex.BasePresenter;

public interface NotificationPresenter extends BasePresenter {
    void onNotificationSelected(int notificationId);
}
