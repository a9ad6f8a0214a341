/*
 * Robolectric tests of the screen that rates a finished trip. It can be reached in two ways:
 * directly with the trip's status event (update status 5, with `extra_boolean` true), or through
 * the trip screen finding the trip already completed (`extra_boolean` false). Both paths show the
 * formatted cash fare. The first test also walks the rest of the flow: the back guard, the star
 * rating that opens a tag sheet, the tags and comment sent to the backend, and the thank-you
 * screen's way home.
 */
package com.LorbeVex.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.book.BookActivity;
import com.LorbeVex.thankyou.ThankYouActivity;
import com.LorbeVex.tripinprogress.TripInProgressActivity;
import com.LorbeVex.tripinprogress.TripInProgressTest;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.widgets.RatingDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RatingTest extends AppTest {

    @Test
    public void ratesTheEndedTripWithTagsAndACommentThenThanksAndGoesHome() {
        startSignedIn();
        // Uses the other test class's helper to leave a completed trip in the backend and return
        // its id.
        String tripId = TripInProgressTest.completedTrip();
        // The rating screen as the trip screen opens it on update_trip_status 5.
        JsonObject event = backend.booking(tripId);
        event.addProperty("status", 5);
        event.addProperty("trip_id", tripId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingActivity.class)
                .putExtra("trip_id", tripId).putExtra("extra_text", event.toString()).putExtra("extra_boolean", true);
        RatingActivity activity = Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
        // The expected fare text uses the app's own number formatting inside the `currency_before`
        // format string.
        String fare = AppUtils.formatDouble(event.get("fare").getAsDouble());
        assertEquals(String.format(activity.getString(R.string.currency_before), fare),
                ((TextView) activity.findViewById(R.id.tv_totalFare)).getText().toString());
        assertEquals(activity.getString(R.string.cash), ((TextView) activity.findViewById(R.id.tv_payment_type)).getText().toString());

        // Back asks first and stays.
        activity.onBackPressed();
        // Both the system back and the back icon ask for confirmation; the test waits for that
        // alert.
        activity.findViewById(R.id.iv_back).performClick();
        idleUntil(() -> alert(activity) != null);
        assertEquals(activity.getString(R.string.back_press_desc), alertText(activity, R.id.tv_message));
        // The alert's done button leaves the rating screen open.
        clickAlert(activity, R.id.tv_dia_done);
        assertFalse(activity.isFinishing());

        ((MaterialRatingBar) activity.findViewById(R.id.rb_rating)).setRating(4);
        // Setting four stars opens a `RatingDialog` fragment. The poll scans the fragment manager
        // until that fragment exists and its dialog has been created.
        RatingDialog[] sheet = new RatingDialog[1];
        idleUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof RatingDialog) sheet[0] = (RatingDialog) fragment;
            }
            return sheet[0] != null && sheet[0].getDialog() != null;
        });
        Dialog dialog = sheet[0].getDialog();
        RecyclerView tags = dialog.findViewById(R.id.rv_later);
        // Lets the tag list load and lay out before its children are read by index.
        TripInProgressTest.idle();
        assertEquals("Polite", ((TextView) tags.getChildAt(0).findViewById(R.id.tv_comments)).getText().toString());
        // Tags 0 and 2 are picked. The backend receives them as one comma-joined string,
        // "Polite,Good route".
        tags.getChildAt(0).performClick();
        tags.getChildAt(2).performClick();
        ((EditText) dialog.findViewById(R.id.edt_comments)).setText("Smooth ride");
        dialog.findViewById(R.id.cv_ok).performClick();
        // `peekNextStartedActivity` waits without consuming, so `nextStarted` can still read the
        // thank-you intent afterwards.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ThankYouActivity.class.getName(), nextStarted().getComponent().getClassName());
        JsonObject rated = backend.booking(tripId);
        assertEquals(4, rated.get("rating").getAsInt());
        assertEquals("Polite,Good route", rated.get("driver_tags").getAsString());
        assertEquals("Smooth ride", rated.get("comments").getAsString());
        // Rating clears the stored trip id to an empty string.
        assertEquals("", prefs().getString("trip_id"));

        // The thank-you screen is built directly; its home button starts booking and finishes
        // itself.
        ThankYouActivity thanks = Robolectric.buildActivity(ThankYouActivity.class).setup().get();
        thanks.findViewById(R.id.tv_home).performClick();
        assertEquals(BookActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(thanks.isFinishing());
    }

    @Test
    public void aTripThatEndedWhileAwayOpensItsRatingFromTheTripScreen() {
        startSignedIn();
        String tripId = TripInProgressTest.completedTrip();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripInProgressActivity.class)
                .putExtra("trip_id", tripId).putExtra("extra_text", "");
        TripInProgressActivity trip = Robolectric.buildActivity(TripInProgressActivity.class, intent).setup().get();
        // With an empty `extra_text` on an already completed trip, the trip screen finishes itself
        // and starts rating.
        idleUntil(trip::isFinishing);
        Intent rating = nextStarted();
        // The default passed here is `true`, so the assert fails unless the extra is present and
        // set to false.
        assertFalse(rating.getBooleanExtra("extra_boolean", true));
        RatingActivity activity = Robolectric.buildActivity(RatingActivity.class, rating).setup().get();
        String fare = AppUtils.formatDouble(backend.booking(tripId).get("fare").getAsDouble());
        assertEquals(String.format(activity.getString(R.string.currency_before), fare),
                ((TextView) activity.findViewById(R.id.tv_totalFare)).getText().toString());
        assertEquals(activity.getString(R.string.cash), ((TextView) activity.findViewById(R.id.tv_payment_type)).getText().toString());
    }
}
