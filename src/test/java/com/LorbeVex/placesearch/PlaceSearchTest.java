/*
 * Exercises the place search screen, which returns a pickup and a drop to the screen that started
 * it for a result. search calls the screen's own static start from a bare activity and opens the
 * intent that call produced at a given device position, so the screen gets the same extras a real
 * caller would give. The tests seed favourites, bookings and altered backend replies, then type
 * text, pick rows, tap airport terminals or drag the map. They then read the result intent's
 * addresses, points and airport flags, or the alerts that refuse a choice. rows and pick wait for
 * a list's row count before laying it out, so clicks land on bound holders.
 */
package com.LorbeVex.placesearch;

import static com.LorbeVex.placesearch.PlaceSteps.call;
import static com.LorbeVex.placesearch.PlaceSteps.drag;
import static com.LorbeVex.placesearch.PlaceSteps.open;
import static com.LorbeVex.placesearch.PlaceSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PlaceSearchTest extends AppTest {

    /** The search screen as the home screen (type 1, 2) or a running trip (drop only) opens it, at a device position. */
    private static PlaceSearchActivity search(int type, String pickup, LatLng pickupAt, LatLng drop, boolean dropOnly,
                                              double lat, double lng) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PlaceSearchActivity.start(type, caller, pickup, pickupAt, "", drop, dropOnly);
        // The screen must have been started for a result, otherwise there would be no result
        // intent to read back.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return open(PlaceSearchActivity.class, intent, lat, lng);
    }

    /** The list once it holds rows rows, laid out. */
    static RecyclerView rows(RecyclerView list, int rows) {
        // The wait is on an exact count, so a list that loads extra rows never satisfies it.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // measure(0, 0) passes unspecified specs, and the layout then gives the list 320 by 2000
        // pixels so the wanted rows get view holders.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return list;
    }

    /** Row pos of a list once it holds rows rows: its view id (or the row itself, 0) is clicked. */
    static void pick(RecyclerView list, int rows, int pos, int id) {
        // findViewHolderForAdapterPosition returns null for a position that was not laid out, so
        // pos must fall within the laid-out rows.
        RecyclerView.ViewHolder row = rows(list, rows).findViewHolderForAdapterPosition(pos);
        (id == 0 ? row.itemView : row.itemView.findViewById(id)).performClick();
    }

    private static String text(RecyclerView list, int pos, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id)).getText().toString();
    }

    private static void terminal(PlaceSearchActivity screen, int pos) {
        view(screen, R.id.ll_airport_terminals).performClick();
        // The terminals button shows a dialog whose list holds two terminals. pos picks one of
        // them by its ll_airport view.
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.rv_terminals), 2, pos, R.id.ll_airport);
    }

    @Test
    public void predictionsFavouritesAndRecentPlacesGoBackToTheScreenThatAsked() {
        startSignedIn();
        String id = prefs().getString("passenger_id");
        call(backend, "add_favourite", "{passenger_id:'" + id + "',p_favourite_place:'Marina Mall, Salmiya, Kuwait',"
                + "p_fav_latitude:29.3435,p_fav_longtitute:48.0636,p_fav_locationtype:'Gym',fav_icon:'3'}");
        // The booking is saved so that the recent-places list has a trip whose pickup and drop it
        // can show.
        call(backend, "savebooking", "{passenger_id:'" + id + "',motor_model:1,now_after:'1',pickup_time:'2030-01-01 10:00:00',"
                + "pickupplace:'Liberation Tower, Sharq, Kuwait',latitude:'29.3717',longitude:'47.9859',"
                + "dropplace:'Scientific Center, Salmiya, Kuwait',drop_latitude:'29.3504',drop_longitude:'48.0926'}");
        PlaceSearchActivity screen = search(1, "Kuwait Towers, Dasman, Kuwait", new LatLng(29.3897, 48.0037), null, false,
                29.3897, 48.0037);
        RecyclerView favourites = view(screen, R.id.rv_favourite), recents = view(screen, R.id.rv_recent_trip);
        RecyclerView predictions = view(screen, R.id.rv_place);
        // In pickup mode the recent list shows the booking's pickup place, and the favourites list
        // shows the favourite's type label.
        assertEquals("Liberation Tower, Sharq, Kuwait", text(rows(recents, 1), 0, R.id.tv_location));
        assertEquals("Gym", text(rows(favourites, 1), 0, R.id.tv_favourite));

        EditText pickup = view(screen, R.id.et_pickup_location);
        touch(pickup);
        pickup.setText("Ave");
        // Three letters give no predictions, and the full word gives exactly one.
        assertEquals(0, predictions.getAdapter().getItemCount());
        pickup.setText("Avenues");
        pick(predictions, 1, 0, 0);
        // Picking the prediction fills the pickup field with the prediction's full place name.
        idleUntil(() -> pickup.getText().toString().equals("The Avenues Mall, Al Rai, Kuwait"));

        // Drop mode: the drops of the passenger's bookings.
        idleUntil(() -> text(rows(recents, 1), 0, R.id.tv_location).startsWith("Scientific"));
        // Picking the recent drop completes both places, so the screen finishes.
        pick(recents, 1, 0, R.id.ll_recentlist);
        idleUntil(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("The Avenues Mall, Al Rai, Kuwait", result.getStringExtra("pickup_address"));
        // The pickup point is that of the chosen prediction, not the device position passed to
        // search.
        assertEquals(new LatLng(29.3033, 47.9361), result.getParcelableExtra("pickup_latlng"));
        assertEquals("Scientific Center, Salmiya, Kuwait", result.getStringExtra("drop_address"));
        assertEquals(new LatLng(29.3504, 48.0926), result.getParcelableExtra("drop_latlng"));
        // The default passed to getBooleanExtra is true, so this only passes when the extra is
        // present and false.
        assertFalse(result.getBooleanExtra("isAirport", true));
    }

    @Test
    public void currentPositionSkippedDropAndADraggedDrop() {
        startSignedIn();
        // From home: the pickup at the device's position, then no drop.
        PlaceSearchActivity screen = search(1, "", null, null, false, 29.3898, 48.0036);
        EditText pickup = view(screen, R.id.et_pickup_location);
        // The passenger swipes the list down: the map and its button to the current position show.
        BottomSheetBehavior.from(view(screen, R.id.lay_ln_bottom_sheet)).setState(BottomSheetBehavior.STATE_COLLAPSED);
        idleUntil(() -> view(screen, R.id.iv_nav).isShown());
        // The navigation button fills the pickup from the device position.
        view(screen, R.id.iv_nav).performClick();
        idleUntil(() -> pickup.getText().toString().equals("Kuwait Towers, Dasman, Kuwait"));
        // OK confirms the pickup, and the skip link then finishes the screen without a drop.
        view(screen, R.id.cv_ok).performClick();
        view(screen, R.id.ll_skip_drop).performClick();
        idleUntil(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(new LatLng(29.3898, 48.0036), result.getParcelableExtra("pickup_latlng"));
        // A skipped drop comes back as an empty address and the point (0, 0).
        assertEquals("", result.getStringExtra("drop_address"));
        assertEquals(new LatLng(0, 0), result.getParcelableExtra("drop_latlng"));

        // From a running trip: the drop dragged on the map, its address looked up.
        PlaceSearchActivity trip = search(2, "Liberation Tower, Sharq, Kuwait", new LatLng(29.3717, 47.9859), new LatLng(0, 0),
                true, 29.3435, 48.0636);
        EditText drop = view(trip, R.id.et_drop_location);
        idleUntil(() -> trip.getSupportFragmentManager().findFragmentById(R.id.map).getView().isShown());
        // The passenger waits a moment for the map to settle on the device's position before dragging it.
        long settled = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > settled);
        // The map's view is dragged by (0, -60), which moves the centre and starts an address
        // lookup for the new point.
        drag(trip.getSupportFragmentManager().findFragmentById(R.id.map).getView(), 0, -60);
        idleUntil(() -> drop.getText().toString().equals("Marina Mall, Salmiya, Kuwait"));
        view(trip, R.id.cv_ok).performClick();
        idleUntil(trip::isFinishing);
        result = shadowOf(trip).getResultIntent();
        assertEquals("Liberation Tower, Sharq, Kuwait", result.getStringExtra("pickup_address"));
        assertEquals("Marina Mall, Salmiya, Kuwait", result.getStringExtra("drop_address"));
        // The returned drop latitude must differ from the device latitude by more than 1e-7, so it
        // is the dragged centre that comes back.
        assertNotEquals(29.3435, ((LatLng) result.getParcelableExtra("drop_latlng")).latitude, 1e-7);
    }

    @Test
    public void airportsSamePlacesAndPlacesWithoutServiceAreRefused() {
        startSignedIn();
        call(backend, "add_favourite", "{passenger_id:'" + prefs().getString("passenger_id") + "',p_favourite_place:'Marina Mall',"
                + "p_fav_latitude:29.3435,p_fav_longtitute:48.0636,p_fav_locationtype:'Gym',fav_icon:'3'}");
        // Type 2 starts with no pickup and no drop.
        PlaceSearchActivity screen = search(2, "", null, null, false, 29.3897, 48.0037);
        EditText pickup = view(screen, R.id.et_pickup_location), drop = view(screen, R.id.et_drop_location);
        // Touching a field makes it the one that the next terminal choice fills.
        touch(pickup);
        terminal(screen, 0);
        idleUntil(() -> pickup.getText().toString().equals("Airport Terminal 1"));
        // A second terminal chosen while the pickup already holds one is refused with the
        // airport-zone warning.
        terminal(screen, 1);
        idleUntil(() -> alert(screen) != null);
        assertEquals(screen.getString(R.string.airport_zone_warning), alertText(screen, R.id.tv_message));
        clickAlert(screen, R.id.tv_dia_done);

        touch(drop);
        // The same terminal as the drop is refused because it matches the pickup.
        terminal(screen, 0);
        idleUntil(() -> alert(screen) != null);
        assertEquals(screen.getString(R.string.info_same_loc), alertText(screen, R.id.tv_message));
        clickAlert(screen, R.id.tv_dia_done);

        touch(drop);
        drop.setText("Wafra Farms");
        // The only prediction for this text lies where drops are not served, so the no-service
        // dialog opens instead of a result.
        pick(view(screen, R.id.rv_place), 1, 0, 0);
        // The wait looks for the dialog that contains tv_no_service_des, because other dialogs may
        // have been shown before it.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_no_service_des) != null);
        Dialog noService = ShadowDialog.getLatestDialog();
        assertEquals("We do not drop in this area yet.", ((TextView) noService.findViewById(R.id.tv_no_service_des)).getText().toString());
        noService.findViewById(R.id.tv_dia_done).performClick();
        // Dismissing the no-service dialog leaves the screen open for another choice.
        assertFalse(screen.isFinishing());

        // The favourite is accepted as the drop, and the result reports the pickup terminal with
        // isAirport true and airport_type 1.
        pick(view(screen, R.id.rv_favourite), 1, 0, R.id.ll_favlist);
        idleUntil(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getBooleanExtra("isAirport", false));
        assertEquals(1, result.getIntExtra("airport_type", 0));
        assertEquals("Marina Mall", result.getStringExtra("drop_address"));
    }

    /** Whether the screen's loading spinner shows. */
    private static boolean loading() {
        // Scans every dialog Robolectric recorded as shown. A showing dialog whose content's first
        // child is a ProgressBar counts as the spinner, and false is returned when there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ViewGroup content = dialog.findViewById(android.R.id.content);
            if (dialog.isShowing() && content != null && content.getChildAt(0) instanceof ProgressBar) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aFavouriteDropGoesWithItsOwnPointAndTheSpinnerLeavesTheListedFavourites() {
        startSignedIn();
        call(backend, "add_favourite", "{passenger_id:'" + prefs().getString("passenger_id") + "',p_favourite_place:'Kuwait Towers',"
                + "p_fav_latitude:29.3897,p_fav_longtitute:48.0037,p_fav_locationtype:'Museum',fav_icon:'3',"
                + "d_favourite_place:'Scientific Center',d_fav_latitude:29.3504,d_fav_longtitute:48.0926}");
        // The recent places come late; the zone reply names no pickup zone.
        CountDownLatch recentsLate = new CountDownLatch(1);
        // The original handler is kept and called after the latch opens, so the late reply still
        // carries the backend's normal data.
        var recents = backend.actions.get("get_recent_places");
        backend.actions.put("get_recent_places", (body, lang) -> {
            try {
                // The recent-places reply is held for up to 10 seconds, until the test counts the
                // latch down.
                recentsLate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return recents.apply(body, lang);
        });
        var zones = backend.actions.get("check_airport_zone");
        backend.actions.put("check_airport_zone", (body, lang) -> {
            // The normal zone reply is used with its pickup entry removed from zone_details.
            JsonObject reply = zones.apply(body, lang).getAsJsonObject();
            reply.getAsJsonObject("zone_details").remove("pickup");
            return reply;
        });
        PlaceSearchActivity screen = search(2, "Liberation Tower, Sharq, Kuwait", new LatLng(29.3717, 47.9859), null, false,
                29.3897, 48.0037);
        RecyclerView favourites = rows(view(screen, R.id.rv_favourite), 1);
        // With the favourites listed and the recent places still unanswered, no spinner may be
        // left showing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(loading());
        // The held reply is released before the favourite is picked.
        recentsLate.countDown();
        pick(favourites, 1, 0, R.id.ll_favlist);
        idleUntil(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        // The favourite that has a drop place gives the drop's name and point, not those of its
        // own place.
        assertEquals("Scientific Center", result.getStringExtra("drop_address"));
        assertEquals(new LatLng(29.3504, 48.0926), result.getParcelableExtra("drop_latlng"));
    }

    @Test
    public void aTapDoesNotStopTheNextDragAndAnAddressNotFoundIsNotConfirmed() {
        startSignedIn();
        PlaceSearchActivity trip = search(2, "Liberation Tower, Sharq, Kuwait", new LatLng(29.3717, 47.9859), new LatLng(0, 0),
                true, 29.3435, 48.0636);
        EditText drop = view(trip, R.id.et_drop_location);
        // The drag targets mp_picker rather than the map fragment's view.
        View picker = view(trip, R.id.mp_picker);
        idleUntil(() -> trip.getSupportFragmentManager().findFragmentById(R.id.map).getView().isShown());
        long settled = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > settled);
        // The passenger taps the map, then drags it.
        touch(picker);
        drag(picker, 0, -60);
        idleUntil(() -> drop.getText().toString().equals("Marina Mall, Salmiya, Kuwait"));

        // The next point has no address: the passenger is told and cannot confirm the previous one.
        backend.pages.put("/maps/api/geocode/json", request -> "{\"status\":\"ZERO_RESULTS\",\"results\":[]}");
        // Dragging back the other way asks for an address that the lookup cannot find.
        drag(picker, 0, 60);
        idleUntil(() -> alert(trip) != null);
        assertEquals(trip.getString(R.string.location_error), alertText(trip, R.id.tv_message));
        clickAlert(trip, R.id.tv_dia_done);
        // After the error the confirm button is hidden, so the earlier address cannot be confirmed
        // for the new point.
        assertFalse(view(trip, R.id.cv_ok).isShown());
        // The drop field must not stay on the fetching-address text once the lookup has failed.
        assertNotEquals(trip.getString(R.string.fetching_address), drop.getText().toString());
    }
}
