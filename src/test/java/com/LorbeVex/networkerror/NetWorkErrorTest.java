/*
 * Covers the network-error path and the API service cache. Asking for a service with timeouts
 * gives a separate instance, while the plain one is reused. Going offline on the login screen
 * opens the network-error screen instead of sending the number. There, the offline-booking button
 * opens an SMS with the device's coordinates in the body. The screen stays open while there is no
 * network and finishes within three seconds of Wi-Fi connecting.
 */
package com.LorbeVex.networkerror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.LorbeVex.AppController;
import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.api.PassengerApi;
import com.LorbeVex.login.LoginActivity;
import com.LorbeVex.login.LoginTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

public class NetWorkErrorTest extends AppTest {

    @Test
    public void aServiceAskedWithTimeoutsIsNotTheOneWithout() {
        // The service with timeouts must be a new instance, and asking for the plain service again
        // must return the very object fetched first.
        AppController app = AppController.getInstance();
        PassengerApi plain = app.getApiService();
        assertNotSame(plain, app.getApiServiceWithTimeout(10L, 10L, TimeUnit.SECONDS));
        assertSame(plain, app.getApiService());
    }

    @Test
    public void offlineItOffersBookingBySmsAndClosesWhenTheNetworkIsBack() {
        LoginActivity login = LoginTest.openLogin().get();
        // The network is cut after the login screen is open and before Next is tapped, so the
        // request cannot be made and the error screen is started.
        goOffline();
        ((TextView) login.findViewById(R.id.edt_mobile)).setText(PHONE);
        login.findViewById(R.id.tv_next).performClick();
        Intent intent = nextStarted();
        assertEquals(NetWorkErrorActivity.class.getName(), intent.getComponent().getClassName());

        // Location permission is granted before the screen is built, so it can read the simulated
        // fix given next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NetWorkErrorActivity screen = Robolectric.buildActivity(NetWorkErrorActivity.class, intent).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(29.3759);
        here.setLongitude(47.9774);
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.ll_offlineBook).performClick();
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:+96522220000", sms.getDataString());
        // need_cab_1 is formatted with the fix as "latitude,longitude", here "29.3759,47.9774".
        assertEquals(screen.getString(R.string.need_cab_1, "29.3759,47.9774"), sms.getStringExtra("sms_body"));

        // Six seconds offline must not close the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(screen.isFinishing());
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports Wi-Fi as connected, after which the screen must finish within three seconds.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());
    }
}
