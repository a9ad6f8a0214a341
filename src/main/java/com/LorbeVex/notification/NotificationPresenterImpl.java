/*
 * Connects the notification view to its data source. start shows loading, fetches the list and
 * passes the items or an error message to the view. onNotificationSelected logs the read and then
 * asks the view to open the selection, after success, error and failure alike.
 */
package com.LorbeVex.notification;

import com.LorbeVex.R;
import com.LorbeVex.book.model.data.CancelDriverResponse;
import com.LorbeVex.notification.data.NotificationResponse;
import com.LorbeVex.utils.ApiCallback;

public class NotificationPresenterImpl implements NotificationPresenter {
    private NotificationView view;
    private NotificationDataSource dataSource;

    NotificationPresenterImpl(NotificationDataSource dataSource,
                              NotificationView view) {
        this.dataSource = dataSource;
        this.view = view;
        // Registering on the view here is what gives the fragment its presenter, so this object
        // must exist before the fragment calls start.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        view.showLoading(true);
        dataSource.loadNotifications(new ApiCallback<NotificationResponse>() {
            @Override
            public void onSuccess(NotificationResponse response) {
                view.showLoading(false);
                view.showNotifications(response.detail, response.message);
            }

            @Override
            public void onFailure(Throwable t) {
                view.showLoading(false);
                // Transport failures show the network message and server-side errors the server
                // message, both with no list.
                view.showNotifications(null, view.getMessageText(R.string.err_network));
            }

            @Override
            public void onError(NotificationResponse response) {
                view.showLoading(false);
                view.showNotifications(null, view.getMessageText(R.string.err_server));
            }
        });
    }

    @Override
    public void onNotificationSelected(int notificationId) {
        view.showLoading(true);
        // The log result is ignored: each path hides loading and proceeds, so a failed log never
        // blocks opening the notification.
        dataSource.markAsRead(notificationId, new ApiCallback<CancelDriverResponse>() {
            @Override
            public void onSuccess(CancelDriverResponse response) {
                view.showLoading(false);
                view.openSelected();
            }

            @Override
            public void onFailure(Throwable t) {
                view.showLoading(false);
                view.openSelected();
            }

            @Override
            public void onError(CancelDriverResponse response) {
                view.showLoading(false);
                view.openSelected();
            }
        });
    }
}
