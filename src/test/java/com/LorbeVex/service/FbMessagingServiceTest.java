/*
 * Robolectric tests of the push messaging service. A token push is stored in prefs. Trip pushes
 * carry a JSON `message` with a status, trip id and text, which the service stores or clears,
 * broadcasts locally, and shows as a notification that opens the splash screen. Each push is
 * delivered by starting the service with an intent carrying the FCM action and extras.
 */
package com.LorbeVex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.LorbeVex.AppTest;
import com.LorbeVex.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class FbMessagingServiceTest extends AppTest {

    /** A push arriving is the host's part: it hands the message to the service as FCM would. */
    private static void push(String action, String key, String value) {
        // The `from` extra and the action together shape the intent as an FCM delivery; the
        // payload sits under the given key.
        Intent intent = new Intent(action).putExtra("from", "sender").putExtra(key, value);
        // `startCommand` delivers the intent to the service's command handling.
        Robolectric.buildService(FbMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static Notification shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 0. Each later push replaces it, so this always
        // returns the latest one shown.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void tokenAndTripPushesAreStoredBroadcastAndShownOpeningTheSplash() {
        push("com.google.firebase.messaging.NEW_TOKEN", "token", "token-2");
        assertEquals("token-2", prefs().getString("devicetoken"));

        // Status 1 stores the trip id, and its notification's tap intent opens the splash screen.
        push("com.google.firebase.MESSAGING_EVENT", "message", "{\"status\":1,\"trip_id\":\"42\",\"message\":\"Driver accepted\"}");
        assertEquals("42", prefs().getString("trip_id"));
        Notification notification = shown();
        assertEquals("Driver accepted", shadowOf(notification).getContentText());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Listens for the service's local broadcast on `com.grand.status`.
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.grand.status"));
        push("com.google.firebase.MESSAGING_EVENT", "message", "{\"status\":11,\"trip_id\":\"42\",\"message\":\"Booking changed\"}");
        // Status 11 is broadcast with the trip id as an integer extra (42).
        assertEquals(42, received.get(0).getIntExtra("extra_text", 0));
        assertEquals("Booking changed", shadowOf(shown()).getContentText());

        // Status 15 clears the stored trip id to an empty string.
        push("com.google.firebase.MESSAGING_EVENT", "message", "{\"status\":15,\"trip_id\":\"42\",\"message\":\"Trip cancelled\"}");
        assertEquals("", prefs().getString("trip_id"));

        // A message without status shows nothing new; a notification-only push shows its body.
        push("com.google.firebase.MESSAGING_EVENT", "message", "{\"message\":\"no status\"}");
        // The status-less message posted nothing, so the cancelled-trip notification is still
        // shown.
        assertEquals("Trip cancelled", shadowOf(shown()).getContentText());
        // A notification-only push carries its text under `gcm.notification.body`, and that body
        // is shown.
        push("com.google.firebase.MESSAGING_EVENT", "gcm.notification.body", "Promo today");
        assertEquals("Promo today", shadowOf(shown()).getContentText());
    }
}
