/*
 * Receives push messages and turns them into stored trip ids, a local status broadcast and a
 * system notification that opens SplashActivity. onMessageReceived logs the message and parses the
 * data payload's "message" entry as JSON, then hands it to handleDataMessage. When the data map is
 * empty, it shows the plain notification body instead. handleDataMessage updates the "trip_id"
 * preference according to the payload's numeric status and then shows the payload's "message"
 * text. Parse errors and missing fields are caught and printed, so a malformed message is dropped
 * without a notification. Refreshed push tokens are saved under "devicetoken".
 */
package com.LorbeVex.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.LorbeVex.R;
import com.LorbeVex.splash.SplashActivity;
import com.LorbeVex.utils.Logger;
import com.LorbeVex.utils.preferences.PreferenceStore;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class FbMessagingService extends FirebaseMessagingService {

    /**
     * Sends an app-local broadcast, using the same "com.grand.status" action as the trip service.
     * Here "extra_text" carries an int, while the trip service sends a string under that key.
     */
    private void sendStatusBroadcast(int value) {
        Intent broadcastIntent = new Intent("com.grand.status");
        broadcastIntent.putExtra("extra_text", value);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

    }

    private void showNotification(String message, Class<?> activity) {
        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);
        Intent intent = new Intent(this, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT makes this pending intent usable only once, so tapping
        // it a second time does nothing.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_logo)
                .setContentTitle(getString(R.string.app_nam))
                .setContentText(message).setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs an existing channel, so the channel is created
        // before posting; recreating an existing channel with the same values has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(mChannel);

        }

        // The default sound is also played directly, on top of the builder's setSound; a null
        // ringtone throws a NullPointerException, which is caught so the notification is still
        // posted.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = null;
        try {
            r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Every notification from this method uses id 0, so each new one replaces the previous
        // one.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void handleDataMessage(JSONObject json) {

        try {
            PreferenceStore preferenceStore = new PreferenceStore(this);
            // A payload without a "status" field throws here, which skips the switch and the
            // notification.
            int messageType = json.getInt("status");
            switch (messageType) {
                // Statuses 1, 5, 16 and 20 store the payload's trip id, statuses 15 and 17 clear
                // it, status 11 broadcasts it, and any other status leaves preferences unchanged.
                case 1:
                    preferenceStore.putValue("trip_id", json.getString("trip_id"));
                    break;
                case 5:
                    preferenceStore.putValue("trip_id", json.getString("trip_id"));
                    break;
                case 11:
                    if (!TextUtils.isEmpty(json.getString("trip_id"))) {
                        // The trip id must be numeric: {"status":11,"trip_id":"42"} broadcasts 42,
                        // while a non-numeric id throws a JSONException, so no notification is
                        // shown.
                        sendStatusBroadcast(json.getInt("trip_id"));
                    }
                    break;
                case 15:
                case 17:
                    preferenceStore.putValue("trip_id", "");
                    break;
                case 16:
                    preferenceStore.putValue("trip_id", json.getString("trip_id"));
                    break;
                case 20:
                    preferenceStore.putValue("trip_id", json.getString("trip_id"));
                    break;
                default:
                    break;
            }

            // The notification text is the "message" field inside the parsed payload, not the
            // outer data entry.
            showNotification(json.getString("message"), SplashActivity.class);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);
        Logger.log("PushMessage", "Remote message data: " + remoteMessage.getData());
        Logger.log("PushMessage", "First value :" + remoteMessage);
        Logger.log("PushMessage", "Values" + remoteMessage.getData());
        Logger.log("PushMessage", "Result" + remoteMessage.getData().get("message"));
        Logger.log("PushMessage", "From: " + remoteMessage.getFrom());
        try {
            // Check if message contains a data payload.
            if (remoteMessage.getData() != null) {

                // The data entry "message" must hold JSON object text; any parse exception is
                // caught just below, and the message is dropped.
                if (remoteMessage.getData().size() > 0) {
                    try {
                        String message = remoteMessage.getData().get("message");
                        JSONObject object = new JSONObject(message);
                        handleDataMessage(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (remoteMessage.getNotification().getBody() != null) {
                    // getNotification() can return null for data-less messages; the resulting
                    // exception is caught by the outer catch.
                    Logger.warn("FCM", "RECEIVED MESSAGE: " + remoteMessage.getNotification().getBody());
                    showNotification(remoteMessage.getNotification().getBody(), SplashActivity.class);
                }
            } else if (remoteMessage.getNotification().getBody() != null) {
                Logger.warn("FCM", "RECEIVED MESSAGE: " + remoteMessage.getNotification().getBody());
                showNotification(remoteMessage.getNotification().getBody(), SplashActivity.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Stores each refreshed token under "devicetoken", replacing the earlier one.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Logger.log("PushMessage", "Refreshed token");
        new PreferenceStore(this).putValue("devicetoken", s);
    }


}
