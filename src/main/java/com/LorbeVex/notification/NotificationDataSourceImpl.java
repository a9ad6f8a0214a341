/*
 * Implements the notification data source over the app's Retrofit API service, taking the language
 * and passenger id from the app's preference store. Both calls are enqueued asynchronously. Each
 * maps the Retrofit outcome onto the three ApiCallback paths: success with a body, error for a
 * non-2xx or empty response, and failure for a transport exception.
 */
package com.LorbeVex.notification;

import com.LorbeVex.AppController;
import com.LorbeVex.book.model.data.CancelDriverResponse;
import com.LorbeVex.notification.data.NotificationLogReq;
import com.LorbeVex.notification.data.NotificationResponse;
import com.LorbeVex.promo.data.VerifyPromoRequest;
import com.LorbeVex.utils.ApiCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationDataSourceImpl implements NotificationDataSource {


    @Override
    public void loadNotifications(final ApiCallback<NotificationResponse> callback) {
        AppController controller = AppController.getInstance();
        // An empty VerifyPromoRequest is sent as the body of the notifications call; no fields are
        // set on it here.
        VerifyPromoRequest promoRequest = new VerifyPromoRequest();
        controller.getApiService().getNotifications(controller.getPreferenceStore().getString("lang"),
                promoRequest).enqueue(new Callback<NotificationResponse>() {
            @Override
            public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                // Success needs both a 2xx status and a non-null body; any other response goes to
                // onError with null, so callers get no error body on this path.
                if (response.body() != null && response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else
                    callback.onError(null);
            }

            @Override
            public void onFailure(Call<NotificationResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void markAsRead(int notificationId, final ApiCallback<CancelDriverResponse> callback) {
        AppController controller = AppController.getInstance();
        NotificationLogReq notificationLogReq = new NotificationLogReq();
        notificationLogReq.notification_id = notificationId;
        notificationLogReq.passenger_id = controller.getPreferenceStore().getString("passenger_id");
        controller.getApiService().updateNotifyLogs(
                controller.getPreferenceStore().getString("lang"), notificationLogReq).enqueue(new Callback<CancelDriverResponse>() {
            @Override
            public void onResponse(Call<CancelDriverResponse> call, Response<CancelDriverResponse> response) {
                CancelDriverResponse body = response.body();
                // onError receives the body, which is null in both error cases here, since
                // Retrofit leaves body() null for non-2xx responses.
                if(body!=null && response.isSuccessful())
                    callback.onSuccess(body);
                else
                    callback.onError(body);
            }

            @Override
            public void onFailure(Call<CancelDriverResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }
}
