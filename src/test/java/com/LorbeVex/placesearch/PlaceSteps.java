package com.LorbeVex.placesearch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/** Steps the place tests share: a device at a place, a finger on the map, the server's own answers. */
public final class PlaceSteps {

    private PlaceSteps() {
    }

    /** Starts a screen from its intent on a device that allows and knows its location (the host's part). */
    public static <A extends Activity> A open(Class<A> screen, Intent intent, double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).create();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf((LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** A finger drags the map view by dx, dy pixels and lifts. */
    public static void drag(View map, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4f, y + dy * i / 4f, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger touches a view (its touch listener hears ACTION_DOWN). */
    public static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** What the server answers to an action, as the app would send it. */
    public static JsonObject call(Backend backend, String action, String body) {
        JsonElement answer = backend.actions.get(action).apply(JsonParser.parseString(body).getAsJsonObject(), "en");
        return answer.getAsJsonObject();
    }
}
