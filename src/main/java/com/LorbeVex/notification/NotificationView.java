/*
 * View contract for the notification list: showing items or a message, resolving string resources,
 * toggling a loading indicator and opening the selected item.
 */
package com.LorbeVex.notification;

import com.LorbeVex.BaseView;
import com.LorbeVex.notification.data.NotificationResponse;

import java.util.List;

public interface NotificationView extends BaseView<NotificationPresenter> {
    void showNotifications(List<NotificationResponse.NotificationDet> notifications, String message);
    String getMessageText(int resId);
    void showLoading(boolean loading);
    void openSelected();
}
