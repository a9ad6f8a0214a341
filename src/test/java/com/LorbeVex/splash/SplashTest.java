/*
 * Robolectric tests of the splash screen. It fetches the core config from the backend fake, stores
 * settings from it, offers or forces an update, and then shows a language picker or moves to login
 * or booking depending on stored prefs. The tests also cover how bad config answers are reported
 * and what happens offline. Each test drives the screen through the base class's `playSplash` and
 * reads started screens with `nextStarted`.
 */
package com.LorbeVex.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.book.BookActivity;
import com.LorbeVex.login.LoginActivity;
import com.LorbeVex.networkerror.NetWorkErrorActivity;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;

public class SplashTest extends AppTest {

    @Test
    public void firstLaunchStoresSettingsAsksLanguageAndOpensLogin() {
        SplashActivity activity = playSplash();
        // The language picker (`cv_eng`) appearing shows the config has been handled.
        idleUntil(() -> activity.findViewById(R.id.cv_eng) != null);
        assertEquals("KWD", prefs().getString("Currency"));
        assertEquals("+96522220000", prefs().getString("customer_support"));

        activity.findViewById(R.id.cv_eng).performClick();
        // Choosing English stores the language and the banner flag, opens login, and finishes the
        // splash screen.
        assertEquals("en", prefs().getString("lang"));
        assertEquals("1", prefs().getString("need_to_show_notification_banner"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedLanguageSkipsThePickerAndASignedInPassengerBooks() {
        // A saved language plus a passenger id skip the picker and go straight to booking.
        prefs().putValue("lang", "ar");
        prefs().putValue("passenger_id", "100");
        SplashActivity activity = playSplash();
        idleUntil(activity::isFinishing);
        assertNull(activity.findViewById(R.id.cv_eng));
        assertEquals(BookActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The screens it opens read the Arabic strings.
        assertEquals("احجز رحلة", com.LorbeVex.AppController.getInstance().wrapContext(activity).getString(R.string.book_ride));
    }

    @Test
    public void newerVersionOffersAnUpdateThatOnlyAMandatoryOneForces() {
        // A `version_code` of 2 in the core config makes the splash screen offer an update.
        backend.core.addProperty("version_code", 2);
        SplashActivity activity = playSplash();
        idleUntil(() -> alert(activity) != null);
        // Cancelling an optional update continues to the language picker.
        clickAlert(activity, R.id.tv_dia_cancel);
        idleUntil(() -> activity.findViewById(R.id.cv_eng) != null);

        // With `is_mandatory_update` set, the cancel button is hidden. Done opens the store page
        // for the app and finishes the splash screen.
        backend.core.addProperty("is_mandatory_update", 1);
        SplashActivity forced = playSplash();
        idleUntil(() -> alert(forced) != null);
        assertEquals(android.view.View.GONE, alert(forced).getDialog().findViewById(R.id.tv_dia_cancel).getVisibility());
        clickAlert(forced, R.id.tv_dia_done);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.LorbeVex"));
        assertTrue(forced.isFinishing());
    }

    @Test
    public void errorsAreSortedAsTheSplashShowsThem() {
        // No usable answer (400): the network message with Retry, which fetches again.
        backend.actions.put("getcoreconfig", (body, lang) -> new JsonPrimitive("down"));
        SplashActivity activity = playSplash();
        idleUntil(() -> alert(activity) != null);
        assertEquals(activity.getString(R.string.err_network), alertText(activity, R.id.tv_message));
        // Resetting the backend before Retry lets the second fetch succeed and reach the picker.
        backend.reset();
        clickAlert(activity, R.id.tv_dia_done);
        idleUntil(() -> activity.findViewById(R.id.cv_eng) != null);

        // An empty reply (503) is sorted the same way.
        backend.actions.put("getcoreconfig", (body, lang) -> JsonNull.INSTANCE);
        SplashActivity empty = playSplash();
        idleUntil(() -> alert(empty) != null);
        // The empty reply gets the same alert, checked here by its Retry button text.
        assertEquals(activity.getString(R.string.retry), alertText(empty, R.id.tv_dia_done));

        // A failure status (-11) shows the server's own message.
        backend.actions.put("getcoreconfig", (body, lang) -> Backend.reply(0, "Closed for maintenance", null, null));
        SplashActivity failed = playSplash();
        idleUntil(() -> alert(failed) != null);
        assertEquals("Closed for maintenance", alertText(failed, R.id.tv_message));
    }

    @Test
    public void noNetworkOpensTheNetworkErrorScreen() {
        // With no network the splash screen starts the network error screen as soon as it is set
        // up.
        goOffline();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(NetWorkErrorActivity.class.getName(), next.getComponent().getClassName());
    }
}
