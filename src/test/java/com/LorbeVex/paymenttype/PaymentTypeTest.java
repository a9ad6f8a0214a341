/*
 * Runs the payment screen shown at the end of a trip, fed by the app's trip service. endedTrip
 * signs in, books a trip, registers a local receiver for the service's status broadcasts, then
 * advances the trip on the backend through statuses 2, 3 and 4. It opens the screen with the
 * newest broadcast payload. heard keeps every payload in arrival order, so last() always reads the
 * newest. The After method stops the trip on the service when a test created one.
 */
package com.LorbeVex.paymenttype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.rating.RatingActivity;
import com.LorbeVex.service.TripInStatusServices;
import com.LorbeVex.tripinprogress.TripInProgressTest;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.wallet.PaymentPage;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

public class PaymentTypeTest extends AppTest {

    /** What the app's trip service broadcast, as it heard it on its socket. */
    private final List<String> heard = new ArrayList<>();
    /**
     * Set only by endedTrip, which is why stopService checks it for null.
     */
    private ServiceController<TripInStatusServices> service;

    /** The signed-in passenger's booking now, which its stand-in driver took. */
    public static String acceptedTrip() {
        return TripInProgressTest.book(null);
    }

    /**
     * The signed-in passenger's trip now, taken by its driver and ended (update_trip_status 4), heard by the app's
     * trip service: the screen opens as the trip screen opens it then.
     */
    PaymentTypeActivity endedTrip() {
        startSignedIn();
        String tripId = acceptedTrip();
        Context app = RuntimeEnvironment.getApplication();
        // Each broadcast on the com.grand.status action adds its extra_text payload to heard.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("extra_text"));
            }
        }, new IntentFilter("com.grand.status"));
        // Robolectric's service controller is only asked to create the service here, so it gets
        // onCreate and no start command.
        service = Robolectric.buildService(TripInStatusServices.class).create();
        // The service's socket connects on its own time: the driver's arrival is told until it is heard.
        idleUntil(() -> heard.size() > 0 || !backend.advanceTrip(tripId, 2, "Your driver is here"));
        // Statuses 3 and 4 are sent only once the socket has been shown to deliver, so they cannot
        // be missed.
        backend.advanceTrip(tripId, 3, "On the way");
        backend.advanceTrip(tripId, 4, "You have arrived");
        // The newest payload must carry status 4 before it is handed to the screen.
        idleUntil(() -> status(last()) == 4);
        // The screen's own start method is called from a plain activity, and the intent it starts
        // is built into the screen on the next line.
        PaymentTypeActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), last(), tripId, true);
        return Robolectric.buildActivity(PaymentTypeActivity.class, nextStarted()).setup().get();
    }

    private String last() {
        // This throws when nothing has been heard yet, so it is only called after a wait on heard.
        return heard.get(heard.size() - 1);
    }

    private static int status(String json) {
        // Reads the integer status field of a payload, so a payload with status 4 returns 4.
        return JsonParser.parseString(json).getAsJsonObject().get("status").getAsInt();
    }

    private static View gateway(PaymentTypeActivity activity, int position) {
        RecyclerView gateways = activity.findViewById(R.id.rv_payment);
        // Each call measures and lays out the list at 1000 by 2000 pixels. That is enough for the
        // four gateways, so positions 0 to 3 have view holders.
        gateways.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        gateways.layout(0, 0, 1000, 2000);
        return gateways.findViewHolderForAdapterPosition(position).itemView;
    }

    @After
    public void stopService() {
        if (service != null) {
            service.get().stopTrip();
        }
    }

    @Test
    public void fareIsShownCardPaymentFailsUnpaidAndCashFinishesTheTripIntoTheRating() throws Exception {
        PaymentTypeActivity activity = endedTrip();
        // The expected fare comes from the trip_pay_details of the same payload the screen was
        // opened with.
        JsonObject pay = JsonParser.parseString(last()).getAsJsonObject().getAsJsonObject("trip_pay_details");
        assertEquals(activity.getString(R.string.currency_before, AppUtils.formatDouble(pay.get("total_fare").getAsDouble())),
                ((TextView) activity.findViewById(R.id.tv_totalFare)).getText().toString());
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rv_payment)).getAdapter().getItemCount());
        assertEquals("Credit card", ((TextView) gateway(activity, 1).findViewById(R.id.tv_payment)).getText().toString());

        // Position 3 only raises the swipe-card alert and does not take a payment.
        gateway(activity, 3).performClick();
        idleUntil(() -> alert(activity) != null);
        assertEquals(activity.getString(R.string.swipe_card), alertText(activity, R.id.tv_message));
        clickAlert(activity, R.id.tv_dia_done);

        WebView page = activity.findViewById(R.id.webview);
        gateway(activity, 1).performClick();
        // Choosing the card gateway loads a payment page into the WebView. The checks wait until a
        // URL has been loaded.
        idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_knet).getVisibility());
        // The loaded page reports tap_error, and the screen answers with the failure toast and
        // shows the gateway list again.
        assertTrue(PaymentPage.load(page).contains("tap_error"));
        assertEquals(activity.getString(R.string.info_payment_failed), PaymentPage.lastToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_payment).getVisibility());

        // Position 0 completes the payment: the service reports status 5, the rating screen is
        // started and this screen finishes.
        gateway(activity, 0).performClick();
        idleUntil(() -> status(last()) == 5);
        Intent rating = nextStarted();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The final payload is stored whole as the receipt, and its payment_type is "1".
        assertEquals(last(), prefs().getString("receipt_details"));
        assertEquals("1", JsonParser.parseString(last()).getAsJsonObject().get("payment_type").getAsString());
    }

    @Test
    public void aFareWithNoWaitingCostShowsNone() {
        PaymentTypeActivity ended = endedTrip();
        JsonObject trip = JsonParser.parseString(last()).getAsJsonObject();
        // The waiting cost is set to JSON null in a copy of the ended-trip payload, and the screen
        // is started again with that copy.
        trip.getAsJsonObject("trip_pay_details").add("waiting_cost", JsonNull.INSTANCE);
        PaymentTypeActivity.start(ended, trip.toString(), trip.get("trip_id").getAsString(), true);
        PaymentTypeActivity activity = Robolectric.buildActivity(PaymentTypeActivity.class, nextStarted()).setup().get();
        // A null waiting cost is shown as the currency string with "0".
        assertEquals(activity.getString(R.string.currency, "0"), ((TextView) activity.findViewById(R.id.tv_waitingTimeCost)).getText().toString());
    }
}
