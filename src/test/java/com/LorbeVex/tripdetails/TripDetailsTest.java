/*
 * Checks the receipt screen of a finished trip. The trip is built with the trip-in-progress test's
 * completedTrip, and a rating is recorded straight through the backend's action table. The test
 * then opens the screen by trip id and compares each field with the backend's booking record.
 * mailInvoice drives the invoice dialog and returns once an alert is showing, so each call leaves
 * either the validation message or the result open for the caller to read.
 */
package com.LorbeVex.tripdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.tripinprogress.TripInProgressTest;
import com.LorbeVex.utils.AppUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class TripDetailsTest extends AppTest {

    /**
     * Casts the view to TextView, so the id must belong to a text view or the cast throws.
     */
    private static String text(TripDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the mail link, takes the newest dialog, checks its prefilled address, replaces it
     * with the given text and confirms. It returns as soon as alert(activity) is non-null, which
     * is why the test clicks the first alert away before mailing a second time.
     */
    private static void mailInvoice(TripDetailsActivity activity, String email) {
        activity.findViewById(R.id.tv_mail_invoice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("sam@example.com", ((EditText) dialog.findViewById(R.id.edt_email)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edt_email)).setText(email);
        dialog.findViewById(R.id.tv_dia_done).performClick();
        idleUntil(() -> alert(activity) != null);
    }

    @Test
    public void showsTheReceiptOfARatedTripAndMailsItsInvoice() {
        startSignedIn();
        String tripId = TripInProgressTest.completedTrip();
        JsonObject rating = new JsonObject();
        rating.addProperty("trip_id", tripId);
        rating.addProperty("ratings", "4.0");
        // The rating is saved through the backend action directly rather than through the rating
        // screen; the 4.0 sent here is what the star image checked below must reflect.
        backend.actions.get("update_ratings_comments").apply(rating, "en");

        // The receipt as a completed row of my bookings opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripDetailsActivity.class).putExtra("trip_id", Integer.parseInt(tripId));
        TripDetailsActivity activity = Robolectric.buildActivity(TripDetailsActivity.class, intent).setup().get();
        JsonObject booking = backend.booking(tripId);
        // The screen fills its fields only after its own fetch returns, so the test waits on the
        // driver name before reading the rest.
        idleUntil(() -> text(activity, R.id.tv_Drivername).equals(booking.get("drivername").getAsString()));
        assertEquals("Souq Sharq", text(activity, R.id.tv_pickup));
        assertEquals("Kuwait Towers", text(activity, R.id.tv_drop));
        assertEquals(booking.get("taxi_no").getAsString(), text(activity, R.id.tv_taxino));
        assertEquals(booking.get("pickup_time").getAsString(), text(activity, R.id.tv_pickupTime));
        // The total is "KWD " followed by the trip_fare formatted by AppUtils.formatDouble, the
        // same helper the app is expected to use.
        assertEquals("KWD " + AppUtils.formatDouble(booking.get("trip_fare").getAsDouble()), text(activity, R.id.tv_totalbill));
        // The booking was made with payment_type "1", and the cash row is expected to be visible
        // for it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_cash).getVisibility());
        // The rating 4.0 is expected to select ic_rate_four, checked through the resource id the
        // drawable was created from.
        assertEquals(R.drawable.ic_rate_four, shadowOf(((ImageView) activity.findViewById(R.id.ratingBar)).getDrawable()).getCreatedFromResId());

        // A malformed address must be refused in the app, with no invoice reaching the backend.
        mailInvoice(activity, "not an address");
        assertEquals(activity.getString(R.string.info_valid_email), alertText(activity, R.id.tv_message));
        clickAlert(activity, R.id.tv_dia_done);
        // Nothing was recorded for this trip, which proves the invalid address never left the app.
        assertNull(backend.invoiceSentTo(tripId));
        mailInvoice(activity, "receipts@example.com");
        // On success the message names the address, and the backend records the same address for
        // this trip.
        assertEquals("The invoice was sent to receipts@example.com", alertText(activity, R.id.tv_message));
        assertEquals("receipts@example.com", backend.invoiceSentTo(tripId));
    }
}
