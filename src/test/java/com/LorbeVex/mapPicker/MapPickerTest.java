/*
 * Covers the map picker started from the place picker for a result. Its OK button is refused until
 * a dragged point has an address. Once one has, the screen returns the point's LatLng and address
 * to the place picker, which passes both on as its own result. The second test holds the first
 * geocode reply until after a second drag. The OK result must then carry the newer address, not
 * the late one for the earlier point.
 */
package com.LorbeVex.mapPicker;

import static com.LorbeVex.placesearch.PlaceSteps.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.placepicker.PlacePickerActivity;
import com.LorbeVex.placepicker.PlacePickerTest;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MapPickerTest extends AppTest {

    @Test
    public void aDraggedPointGoesBackWithItsAddressAndNoAddressIsRefused() {
        startSignedIn();
        PlacePickerActivity picker = PlacePickerTest.picker(null);
        view(picker, R.id.tv_chs_map).performClick();
        // The place picker starts the map for a result with request code 1245. The same intent is
        // used later to feed the map's answer back through receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(1245, started.requestCode);
        MapPickerAct map = Robolectric.buildActivity(MapPickerAct.class, started.intent).setup().get();
        idleUntil(() -> map.getSupportFragmentManager().findFragmentById(R.id.map).getView().isShown());

        // No point has been chosen yet, so OK is refused with a toast and the screen stays open.
        view(map, R.id.cv_ok).performClick();
        assertEquals(map.getString(R.string.info_map_picker),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertFalse(map.isFinishing());

        drag(map.getSupportFragmentManager().findFragmentById(R.id.map).getView(), 40, 40);
        TextView label = view(map, R.id.tv_pick_lbl);
        idleUntil(() -> label.getText().toString().equals("Kuwait Towers, Dasman, Kuwait"));
        view(map, R.id.cv_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        LatLng at = result.getParcelableExtra("latlng");
        // The latitude need only be near, within 0.01. It must not equal the geocoded place's own
        // coordinates, so what comes back is the dragged centre, not the point of the place found.
        assertEquals(29.3897, at.latitude, 0.01);
        assertNotEquals(new LatLng(29.3897, 48.0037), at);

        // The picker hands the map's place on as its own result.
        shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, result);
        idleUntil(picker::isFinishing);
        // Both the address and the exact same LatLng the map returned come back as the place
        // picker's result.
        assertEquals("Kuwait Towers, Dasman, Kuwait", shadowOf(picker).getResultIntent().getStringExtra("address"));
        assertEquals(at, shadowOf(picker).getResultIntent().getParcelableExtra("latlng"));
    }

    @Test
    public void anAddressThatComesLateForAnEarlierPointIsNotHandedBackWithTheNewPoint() {
        startSignedIn();
        // The first lookup's reply is held until the passenger has dragged again and seen the new address.
        CountDownLatch asked = new CountDownLatch(1), release = new CountDownLatch(1);
        // The existing handler is kept, so every reply, including the held one, still comes from
        // the fake geocoder.
        var geocode = backend.pages.get("/maps/api/geocode/json");
        backend.pages.put("/maps/api/geocode/json", request -> {
            // Only the first request waits, because asked is already at zero for every later one.
            if (asked.getCount() > 0) {
                asked.countDown();
                try {
                    // Waits at most ten seconds, so the backend thread cannot block forever if
                    // release is never counted down.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return geocode.apply(request);
        });
        PlacePickerActivity picker = PlacePickerTest.picker(null);
        view(picker, R.id.tv_chs_map).performClick();
        MapPickerAct map = Robolectric.buildActivity(MapPickerAct.class, shadowOf(picker).getNextStartedActivityForResult().intent)
                .setup().get();
        View surface = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        idleUntil(surface::isShown);
        drag(surface, 40, 40);
        idleUntil(() -> asked.getCount() == 0);
        drag(surface, 220, 180);
        TextView label = view(map, R.id.tv_pick_lbl);
        idleUntil(() -> label.getText().toString().equals("Dasman Palace, Dasman, Kuwait"));
        release.countDown();
        // Gives the released first reply 1.5 seconds to arrive. Pressing OK must still return the
        // Dasman Palace address from the second drag.
        long late = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > late);
        view(map, R.id.cv_ok).performClick();
        assertEquals("Dasman Palace, Dasman, Kuwait", shadowOf(map).getResultIntent().getStringExtra("address"));
    }
}
