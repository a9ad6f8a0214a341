/*
 * Checks that the book-again screen lists the past bookings handed to it as JSON in the
 * "extra_text" extra and returns the one tapped. Two trips are completed, and the backend's
 * passenger_completed_list action builds the list text. The screen is built from that text, then
 * one row's fields and the result intent are compared with the first trip.
 */
package com.LorbeVex.bookAgain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.book.model.data.Detail;
import com.LorbeVex.tripinprogress.TripInProgressTest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BookAgainTest extends AppTest {

    @Test
    public void listsThePastBookingsItIsGivenAndHandsThePickedOneBack() {
        startSignedIn();
        String first = TripInProgressTest.completedTrip();
        String second = TripInProgressTest.completedTrip();
        JsonObject ask = new JsonObject();
        // The request asks for up to 7 completed trips from index 0, which covers the two just
        // finished.
        ask.addProperty("passenger_id", prefs().getString("passenger_id"));
        ask.addProperty("start", 0);
        ask.addProperty("limit", 7);
        // The reply is passed as a string because the screen parses its list from that string
        // extra.
        String past = backend.actions.get("passenger_completed_list").apply(ask, "en").toString();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookAgainActivity.class).putExtra("extra_text", past);
        BookAgainActivity activity = Robolectric.buildActivity(BookAgainActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_bookinglist);
        // The looper is idled after setup so the adapter holds its rows before the count and
        // children are read.
        TripInProgressTest.idle();
        assertEquals(2, list.getCount());
        // Row 1 holds the first trip (its fare and log id are checked below), so the later trip
        // sits at row 0.
        View row = list.getChildAt(1);
        assertEquals("Souq Sharq", ((TextView) row.findViewById(R.id.tv_pick_up)).getText().toString());
        assertEquals("Kuwait Towers", ((TextView) row.findViewById(R.id.tv_drop)).getText().toString());
        assertEquals("Saloon", ((TextView) row.findViewById(R.id.tv_car)).getText().toString());
        assertEquals(backend.booking(first).get("trip_fare").getAsString(), ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());

        // Only the row's OK view sends the result, which carries the booking back as JSON under
        // the same "extra_text" key.
        row.findViewById(R.id.tv_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Detail picked = new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("extra_text"), Detail.class);
        assertEquals(Integer.valueOf(first), picked.passengersLogId);
        assertTrue(activity.isFinishing());
    }
}
