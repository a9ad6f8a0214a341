/*
 * Contract for fetching the notification list and for recording that one notification was read,
 * each reporting its outcome through an ApiCallback.
 */
package com.LorbeVex.notification;

import com.LorbeVex.book.model.data.CancelDriverResponse;
import com.LorbeVex.notification.data.NotificationResponse;
import com.LorbeVex.utils.ApiCallback;

public interface NotificationDataSource {
    void loadNotifications(ApiCallback<NotificationResponse> callback);
    void markAsRead(int notificationId, ApiCallback<CancelDriverResponse> callback);
}
