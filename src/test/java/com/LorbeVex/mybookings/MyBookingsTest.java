/*
 * Exercises the my-bookings screen, whose three tabs list trips in progress, upcoming and
 * completed in a single ListView. Bookings are made through the fake backend first, and then the
 * screen is opened. One test delays the completed-list reply and switches tabs under it: the late
 * rows must not appear under the upcoming tab. Another recreates the screen on an empty tab and
 * expects its empty message again. The last test pages completed trips by seven, cancels an
 * upcoming booking, and repeats a past trip, whose pickup and drop are returned as the screen's
 * result.
 */
package com.LorbeVex.mybookings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.mybookings.model.data.MyBookingResponse;
import com.LorbeVex.tripdetails.TripDetailsActivity;
import com.LorbeVex.tripinprogress.TripInProgressTest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BiFunction;

public class MyBookingsTest extends AppTest {

    /**
     * Clicks a tab, then waits until the adapter holds exactly the expected row count. The final
     * idle lets the rows be drawn before they are read.
     */
    private static void tab(MyBookingActivity activity, ListView list, int tab, int rows) {
        activity.findViewById(tab).performClick();
        idleUntil(() -> list.getAdapter() != null && list.getCount() == rows);
        TripInProgressTest.idle();
    }

    /**
     * A ListView keeps children only for visible rows, so it scrolls first and then subtracts the
     * first visible position. For example, position 7 with first visible 5 is child 2.
     */
    private static View row(ListView list, int position, int id) {
        list.setSelection(position);
        TripInProgressTest.idle();
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
    }

    @Test
    public void aLateAnswerForTheTabLeftIsNotListedUnderTheNextOne() {
        startSignedIn();
        TripInProgressTest.book("2031-01-01 10:00:00");
        TripInProgressTest.completedTrip();
        BiFunction<JsonObject, String, JsonElement> completed = backend.actions.get("passenger_completed_list");
        // Wraps the real handler with a one-second delay, so the completed reply arrives after the
        // screen has already moved to the upcoming tab.
        backend.actions.put("passenger_completed_list", (body, lang) -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return completed.apply(body, lang);
        });
        MyBookingActivity activity = Robolectric.buildActivity(MyBookingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_bookinglist);
        // The first tab, in progress, has nothing to list here, so its list is hidden once that
        // empty reply has arrived.
        idleUntil(() -> list.getVisibility() == View.GONE);
        // Completed is asked for and then left at once for upcoming, whose one row is waited for.
        // The delayed completed reply lands two seconds later at most.
        activity.findViewById(R.id.ll_completed).performClick();
        tab(activity, list, R.id.ll_upcoming, 1);
        long settled = System.currentTimeMillis() + 2000;
        idleUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(1, list.getCount());
        // Only the upcoming booking may remain, checked by its travel status not being 1.
        assertNotEquals("1", ((MyBookingResponse.Detail) list.getItemAtPosition(0)).getTravelStatus());
    }

    @Test
    public void turningTheDeviceOnAnEmptyTabShowsItsMessageAgain() {
        startSignedIn();
        ActivityController<MyBookingActivity> screen = Robolectric.buildActivity(MyBookingActivity.class).setup();
        idleUntil(() -> screen.get().findViewById(R.id.lv_bookinglist).getVisibility() == View.GONE);
        // recreate() tears the screen down and builds it again, as a device rotation does. After
        // 1.5 seconds, the in-progress tab's empty message must be shown.
        screen.recreate();
        long settled = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(screen.get().getString(R.string.no_inprogress_trip), ((TextView) screen.get().findViewById(R.id.tv_nodata)).getText().toString());
    }

    @Test
    public void threeTabsPageBySevenCancelAnUpcomingOneAndRepeatAPastOne() {
        startSignedIn();
        // A null time books a trip now, which is listed under in progress, while a future time
        // books an upcoming one.
        String running = TripInProgressTest.book(null);
        String upcoming = TripInProgressTest.book("2031-01-01 10:00:00");
        // Eight completed trips: one more than the page of seven the completed tab first shows.
        String[] done = new String[8];
        for (int i = 0; i < done.length; i++) {
            done[i] = TripInProgressTest.completedTrip();
        }
        MyBookingActivity activity = Robolectric.buildActivity(MyBookingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_bookinglist);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getCount());
        assertEquals(running, ((com.LorbeVex.mybookings.model.data.MyBookingResponse.Detail) list.getItemAtPosition(0)).getPassengerLogid());

        // Completed: seven, then the rest when the list is scrolled to its end; latest first.
        tab(activity, list, R.id.ll_completed, 7);
        // Selecting row 6, the last one loaded, reaches the list's end and loads the next page,
        // bringing the count to 8.
        list.setSelection(6);
        idleUntil(() -> list.getCount() == 8);
        TripInProgressTest.idle();
        row(list, 7, R.id.bookingListLay).performClick();
        Intent receipt = nextStarted();
        assertEquals(TripDetailsActivity.class.getName(), receipt.getComponent().getClassName());
        // Latest first, so the eighth row, at position 7, is the trip completed first, done[0].
        assertEquals(Integer.parseInt(done[0]), receipt.getIntExtra("trip_id", 0));

        // Upcoming: cancelled after confirming, which leaves the tab's empty message.
        tab(activity, list, R.id.ll_upcoming, 1);
        row(list, 0, R.id.tv_trip_cancel).performClick();
        idleUntil(() -> alert(activity) != null);
        clickAlert(activity, R.id.tv_dia_done);
        idleUntil(() -> list.getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.no_upcoming_trips_available), ((TextView) activity.findViewById(R.id.tv_nodata)).getText().toString());
        // The backend records the cancelled booking with status 8, as for the cancel on the detail
        // screen.
        assertEquals(8, backend.booking(upcoming).get("travel_status").getAsInt());
        // Dismisses the outcome dialog that is still shown over the empty tab.
        clickAlert(activity, R.id.tv_dia_done);

        // Repeat a past trip: its pickup and drop go back to the home screen.
        tab(activity, list, R.id.ll_completed, 7);
        // Row 0 of the completed tab is the latest completed trip. Its addresses and drop point
        // become the result.
        row(list, 0, R.id.tv_trip_repeat).performClick();
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Souq Sharq", result.getStringExtra("pickup_address"));
        assertEquals("Kuwait Towers", result.getStringExtra("drop_address"));
        assertEquals(new LatLng(29.3897, 48.0032), result.getParcelableExtra("drop_latlng"));
    }
}
