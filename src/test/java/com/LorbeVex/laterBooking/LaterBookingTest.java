/*
 * Checks the scheduled-booking detail screen using the fake backend. Each test signs in, books a
 * trip for a future time and opens the screen with an intent built from that booking's server
 * record. The first test checks what the screen shows, and that a driver's acceptance pushed over
 * the socket finishes it and starts the trip screen. The second checks that a confirmed cancel
 * sets the booking's status to 8. The third checks that a cancel tapped before the booking is
 * drawn opens no dialog, and that leaving right after it is drawn raises nothing. The static
 * controller lets a test drive the lifecycle of the screen opened last.
 */
package com.LorbeVex.laterBooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.book.model.data.BookResponse;
import com.LorbeVex.tripinprogress.TripInProgressActivity;
import com.LorbeVex.tripinprogress.TripInProgressTest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaterBookingTest extends AppTest {

    /**
     * Set by each call to open, replacing the previous screen, so a test can later pause, stop and
     * destroy the screen it opened last.
     */
    private static org.robolectric.android.controller.ActivityController<LaterBookingDetailActivity> controller;

    /** The scheduled booking's screen as an upcoming row of my bookings opens it. */
    private static LaterBookingDetailActivity open(String tripId) {
        // setup() runs the screen up to visible, but the booking is filled in only later, once the
        // map is ready, so the pickup label is waited on before returning.
        controller = Robolectric.buildActivity(LaterBookingDetailActivity.class, intent(tripId)).setup();
        LaterBookingDetailActivity activity = controller.get();
        idleUntil(() -> ((TextView) activity.findViewById(R.id.tv_cl_pick_up)).getText().length() > 0);
        return activity;
    }

    private static Intent intent(String tripId) {
        // Rebuilds the extra the screen expects: a BookResponse.Detail serialized with Gson under
        // extra_text, filled from the backend's record. The pickup and drop coordinates are fixed
        // values rather than read from the record.
        JsonObject booking = backend.booking(tripId);
        BookResponse.Detail detail = new BookResponse.Detail();
        // parseInt throws if the backend's id is not numeric. The int form is also sent on its own
        // as the trip_id extra.
        detail.passengerTripId = Integer.parseInt(tripId);
        detail.showTime = booking.get("pickup_time").getAsString();
        detail.modelId = booking.get("model_id").getAsInt();
        detail.pickUp = booking.get("pickup_location").getAsString();
        detail.pickUpLat = new LatLng(29.385, 47.99);
        detail.drop = booking.get("drop_location").getAsString();
        detail.dropLat = new LatLng(29.3897, 48.0032);
        detail.message = booking.get("travel_msg").getAsString();
        detail.notes = booking.get("trip_notes").getAsString();
        detail.approx_fare = booking.get("approx_fare").getAsString();
        return new Intent(RuntimeEnvironment.getApplication(), LaterBookingDetailActivity.class)
                .putExtra("trip_id", detail.passengerTripId).putExtra("extra_text", new Gson().toJson(detail));
    }

    @Test
    public void showsTheScheduledBookingThenOpensTheTripWhenADriverTakesIt() {
        startSignedIn();
        // A pickup time in the future makes this an upcoming booking, not one in progress.
        String tripId = TripInProgressTest.book("2031-01-01 10:00:00");
        LaterBookingDetailActivity activity = open(tripId);
        assertEquals("Souq Sharq", ((TextView) activity.findViewById(R.id.tv_cl_pick_up)).getText().toString());
        assertEquals("2031-01-01 10:00:00", ((TextView) activity.findViewById(R.id.tv_cncl_time)).getText().toString());
        assertEquals(String.format(activity.getString(R.string.comments_notes), "Gate 2"),
                ((TextView) activity.findViewById(R.id.tv_driver_notes)).getText().toString());

        // Checked with the server, then told live by the socket.
        TripInProgressTest.awaitSocket();
        // The screen must react to this acceptance without being touched: it finishes, opens the
        // trip screen with the id as a String extra and stores the id in prefs.
        backend.acceptBooking(tripId);
        idleUntil(activity::isFinishing);
        Intent trip = nextStarted();
        assertEquals(TripInProgressActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals(tripId, trip.getStringExtra("trip_id"));
        assertEquals(tripId, prefs().getString("trip_id"));
    }

    @Test
    public void cancelsTheScheduledBookingAfterConfirming() {
        startSignedIn();
        String tripId = TripInProgressTest.book("2031-01-01 10:00:00");
        LaterBookingDetailActivity activity = open(tripId);
        // The first alert asks for confirmation, and its Done button sends the cancel. The second
        // alert reports the outcome.
        activity.findViewById(R.id.cv_cancel).performClick();
        idleUntil(() -> alert(activity) != null);
        clickAlert(activity, R.id.tv_dia_done);
        idleUntil(() -> alert(activity) != null);
        // Read before the outcome dialog is dismissed, so the backend already holds status 8 while
        // the screen is still open.
        assertEquals(8, backend.booking(tripId).get("travel_status").getAsInt());
        clickAlert(activity, R.id.tv_dia_done);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCancelBeforeTheMapOrALeaveWithinASecondOfTheBookingIsHarmless() {
        startSignedIn();
        String tripId = TripInProgressTest.book("2031-01-01 10:00:00");
        // Cancel tapped before the map is ready and the booking shown: nothing to cancel yet.
        // (Resumed but not yet shown, the map here is still to come, as a real map comes late.)
        LaterBookingDetailActivity early = Robolectric.buildActivity(LaterBookingDetailActivity.class, intent(tripId))
                .create().start().postCreate(null).resume().get();
        early.findViewById(R.id.cv_cancel).performClick();
        // No alert means the tap was ignored, since there is nothing to cancel before the booking
        // is drawn.
        assertEquals(null, alert(early));

        // Left just after the booking is drawn, before its drop marker's turn a second later.
        open(tripId);
        // The screen is torn down right after the booking is drawn. Idling two seconds then runs
        // the drop-marker step, posted a second later, against the destroyed screen.
        controller.pause().stop().destroy();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }
}
