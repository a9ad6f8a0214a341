package com.LorbeVex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.LorbeVex.splash.SplashActivity;
import com.LorbeVex.utils.preferences.PreferenceStore;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Base of the app's tests: the backend's replacement runs on loopback and the "backend" setting
 * points the app at it, as the start does. The app itself runs in Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final Backend backend;
    protected static final String PHONE = "55512345";
    private static final Locale DEVICE_LOCALE = Locale.getDefault();

    static {
        try {
            backend = new Backend().start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The host is Android: Retrofit then hands its callbacks to the main thread, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void resetBackend() {
        backend.reset();
        // Each Robolectric sandbox runs its own replacement: the app talks to this test's.
        System.setProperty("backend", backend.url());
        // Each test is a new run of the app: the language a test chose leaves with its process.
        Locale.setDefault(DEVICE_LOCALE);
    }

    /** Starts the launcher and plays the splash video to its end, which is the host's part. */
    protected static SplashActivity playSplash() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView video = activity.findViewById(R.id.video_view);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        return activity;
    }

    /**
     * A registered passenger, signed in as the code screen leaves one, runs the app from its start:
     * returns the screen the splash opens (the home screen).
     */
    protected static Intent startSignedIn() {
        JsonObject passenger = backend.passenger(PHONE, "Sam Rider", "sam@example.com");
        prefs().putValue("lang", "en");
        prefs().putValue("dial_code", "+965");
        prefs().putValue("phoneNumber", PHONE);
        prefs().putValue("passenger_id", passenger.get("_id").getAsString());
        prefs().putValue("name", "Sam Rider");
        prefs().putValue("Email", "sam@example.com");
        SplashActivity splash = playSplash();
        idleUntil(splash::isFinishing);
        return nextStarted();
    }

    protected static PreferenceStore prefs() {
        return AppController.getInstance().getPreferenceStore();
    }

    /** Runs the main looper until the condition holds, while the backend answers on its threads. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Takes the device off every network. */
    protected static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static <T extends View> T view(FragmentActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** The alert dialog the activity shows, or null. */
    protected static AlertDialogFragment alert(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlertDialogFragment && fragment.isAdded()) {
                return (AlertDialogFragment) fragment;
            }
        }
        return null;
    }

    protected static String alertText(FragmentActivity activity, int id) {
        return ((android.widget.TextView) alert(activity).getDialog().findViewById(id)).getText().toString();
    }

    protected static void clickAlert(FragmentActivity activity, int id) {
        alert(activity).getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
