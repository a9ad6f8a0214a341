/*
 * Drives the trip-in-progress screen against the test backend. Static helpers create bookings in
 * the states tests need (accepted now, booked for later, completed), open the screen and wait for
 * its first render, and reach its map, fragment and views; completedTrip is also used by the
 * receipt test. backend.advanceTrip and waitTrip push status changes that reach the app through
 * its socket, so tests wait for the socket before pushing and poll with idleUntil afterwards. Some
 * tests wrap entries of backend.actions to count calls or alter replies before delegating to the
 * original.
 */
package com.LorbeVex.tripinprogress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.book.BookActivity;
import com.LorbeVex.paymenttype.PaymentTypeActivity;
import com.LorbeVex.placesearch.PlaceSearchActivity;
import com.LorbeVex.rating.RatingActivity;
import com.LorbeVex.service.TripInStatusServices;
import com.LorbeVex.utils.NotificationIds;
import com.LorbeVex.utils.SocketConnection;
import com.LorbeVex.widgets.WaitTimerDialog;
import com.LorbeVex.utils.AppUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

import io.socket.client.Socket;

public class TripInProgressTest extends AppTest {

    /** A signed-in passenger's booking now from the souq to the towers, which its stand-in driver accepted. */
    public static String acceptedTrip() {
        // Sign-in has to come first, because book reads passenger_id from the stored preferences.
        startSignedIn();
        return book(null);
    }

    /** The signed-in passenger books from the souq to the towers: now (accepted by its driver), or at a later time. */
    public static String book(String later) {
        // The request mirrors what the booking screen sends. The pickup coordinates given here are
        // the ones the map later centres the car on, shown as 29.385,47.99.
        JsonObject body = new JsonObject();
        body.addProperty("passenger_id", prefs().getString("passenger_id"));
        body.addProperty("motor_model", 1);
        body.addProperty("pickupplace", "Souq Sharq");
        body.addProperty("latitude", "29.3850");
        body.addProperty("longitude", "47.9900");
        body.addProperty("dropplace", "Kuwait Towers");
        body.addProperty("drop_latitude", "29.3897");
        body.addProperty("drop_longitude", "48.0032");
        // now_after is "0" for a booking now and "1" for a later one. When booking now,
        // pickup_time is null, which Gson's addProperty stores as JSON null.
        body.addProperty("now_after", later == null ? "0" : "1");
        body.addProperty("pickup_time", later);
        body.addProperty("notes", "Gate 2");
        body.addProperty("payment_type", "1");
        // The id comes from detail.passenger_tripid of the savebooking reply; a reply without it
        // throws here.
        String tripId = backend.actions.get("savebooking").apply(body, "en").getAsJsonObject()
                .getAsJsonObject("detail").get("passenger_tripid").getAsString();
        // Only bookings now get a driver's acceptance; a later booking stays unaccepted.
        if (later == null) {
            backend.acceptBooking(tripId);
        }
        return tripId;
    }

    /** A booking now, driven to its end and paid. */
    public static String completedTrip() {
        String tripId = book(null);
        // Pushes statuses 2, 3, 4 and 5 in turn, the same order the socket test walks through, so
        // the trip ends paid and in the state the rating hand-off follows.
        for (int status = 2; status <= 5; status++) {
            backend.advanceTrip(tripId, status, "Thank you for riding with us");
        }
        return tripId;
    }

    /** The trip screen as the home screen opens it, once it shows the trip and its route. */
    static TripInProgressActivity open(String tripId) {
        // Here trip_id is passed as a string, and extra_text is empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripInProgressActivity.class)
                .putExtra("trip_id", tripId).putExtra("extra_text", "");
        TripInProgressActivity activity = Robolectric.buildActivity(TripInProgressActivity.class, intent).setup().get();
        // The "Arriving in" estimate appears only once the trip and its route have loaded, so it
        // marks the end of the first render.
        idleUntil(() -> text(activity, R.id.tv_arrivin).startsWith("Arriving in"));
        // The drop shown for the first time pops its fare up.
        assertEquals(String.format(activity.getString(R.string.info_fare), Double.valueOf(backend.booking(tripId).get("approx_fare").getAsString())),
                alertText(activity, R.id.tv_message));
        // Dismissing the fare alert here means later waits on alert(activity) != null only end on
        // a new alert.
        clickAlert(activity, R.id.tv_dia_done);
        return activity;
    }

    /**
     * getMapAsync delivers the map in a callback, so a one-element array carries it out of the
     * lambda and the loop idles until it arrives. Each call asks the fragment again.
     */
    static GoogleMap map(Activity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment(activity).getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        idleUntil(() -> map[0] != null);
        return map[0];
    }

    /**
     * The trip screen hosts its fragment in lay_fr_container; any other fragment there makes the
     * cast fail.
     */
    static TripInProgressFragment fragment(Activity activity) {
        return (TripInProgressFragment) ((TripInProgressActivity) activity).getSupportFragmentManager().findFragmentById(R.id.lay_fr_container);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click lets dialogs, started activities and posted work appear before the
     * caller asserts.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Until the app's socket is connected, so that what the server tells reaches it. */
    public static void awaitSocket() {
        // Polls the log Robolectric keeps for the SocketConnection tag until a "Connected" message
        // appears.
        idleUntil(() -> ShadowLog.getLogsForTag(SocketConnection.class.getCanonicalName()).stream().anyMatch(log -> "Connected".equals(log.msg)));
    }

    /** Runs the main looper a few frames on, so dialogs and lists lay out. */
    public static void idle() {
        // Moves the main looper's clock 100 ms forward and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void followsTheAcceptedTripOnTheMapAndCallsTheDriverAndSupport() {
        String tripId = acceptedTrip();
        JsonObject booking = backend.booking(tripId);
        TripInProgressActivity activity = open(tripId);
        assertEquals(booking.get("drivername").getAsString(), text(activity, R.id.tv_drivername));
        assertEquals(booking.get("taxi_no").getAsString(), text(activity, R.id.tv_taxiNumber));
        assertEquals("Souq Sharq", text(activity, R.id.tv_pickup));
        assertEquals("Kuwait Towers", text(activity, R.id.tv_drop));
        assertEquals("Fare: " + AppUtils.formatDouble(booking.get("approx_fare").getAsDouble()), text(activity, R.id.tv_fare));
        String map = map(activity).toString();
        // The map's text form lists each marker as its title followed by "at", plus a polyline
        // count; one polyline is the drawn route.
        assertTrue(map, map.contains("Souq Sharq at") && map.contains("Kuwait Towers at") && map.contains("polylines=1"));

        // Before the car has moved there is no driver to centre on.
        click(activity, R.id.iv_movetolocation);
        // The car has no known position yet, so centring on it shows driver_loc_wait instead.
        assertEquals(activity.getString(R.string.driver_loc_wait), alertText(activity, R.id.tv_message));
        click(activity, R.id.iv_satelite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(activity).getMapType());
        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.design_bottom_sheet));
        click(activity, R.id.ll_hide_show);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());

        // The permission is granted first so the call button goes ahead and starts the dial
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(activity, R.id.ll_call_driver);
        // nextStarted gives the intent of the next activity started; the dial uses the
        // driver_phone from the booking.
        assertEquals("tel:" + booking.get("driver_phone").getAsString(), nextStarted().getDataString());
        click(activity, R.id.ll_message);
        assertEquals("sms:" + booking.get("driver_phone").getAsString(), nextStarted().getDataString());
        click(activity, R.id.iv_callSupport);
        assertEquals("tel:+96522220000", nextStarted().getDataString());
    }

    @Test
    public void statusesFromTheSocketMoveTheCarAndHandOverToPaymentAndRating() {
        String tripId = acceptedTrip();
        TripInProgressActivity activity = open(tripId);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the trip posts a notification under NotificationIds.TRIP_STATUS, and its title
        // is read through two shadows.
        assertEquals("Tracking your trip", shadowOf(shadowOf(notifications).getNotification(NotificationIds.TRIP_STATUS)).getContentTitle());

        // The socket must be connected before the status is pushed, or the message is sent before
        // the app listens.
        awaitSocket();
        backend.advanceTrip(tripId, 2, "Your driver has arrived");
        idleUntil(() -> alert(activity) != null);
        assertEquals("Your driver has arrived", alertText(activity, R.id.tv_message));
        clickAlert(activity, R.id.tv_dia_done);
        // The car is at the pickup now, and the map centres on it.
        click(activity, R.id.iv_movetolocation);
        // After status 2 the car is at the pickup from book(), with trailing zeros dropped
        // (29.3850 becomes 29.385), and centring uses zoom 16.
        assertTrue(map(activity).toString().contains("target=lat/lng: (29.385,47.99), zoom=16.0"));

        backend.advanceTrip(tripId, 3, "Your trip has started");
        idleUntil(() -> alert(activity) != null);
        clickAlert(activity, R.id.tv_dia_done);
        // A waiting flag of true brings up the WaitTimerDialog, and false must dismiss that same
        // dialog, hence the waits on its isShowing.
        backend.waitTrip(tripId, true);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof WaitTimerDialog);
        Dialog timer = ShadowDialog.getLatestDialog();
        assertTrue(timer.isShowing());
        backend.waitTrip(tripId, false);
        idleUntil(() -> !timer.isShowing());

        backend.advanceTrip(tripId, 4, "Your trip has ended");
        // Status 4 hands over to payment by starting PaymentTypeActivity for this trip, with the
        // trip's payment details inside extra_text.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent payment = nextStarted();
        assertEquals(PaymentTypeActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(tripId, payment.getStringExtra("trip_id"));
        assertTrue(payment.getStringExtra("extra_text").contains("trip_pay_details"));

        backend.advanceTrip(tripId, 5, "Thank you for riding with us");
        // Status 5 finishes the trip screen and starts RatingActivity with extra_boolean set to
        // true.
        idleUntil(activity::isFinishing);
        Intent rating = nextStarted();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        assertTrue(rating.getBooleanExtra("extra_boolean", false));
    }

    @Test
    public void cancelsWithAReasonThenGoesHome() {
        String tripId = acceptedTrip();
        TripInProgressActivity activity = open(tripId);
        click(activity, R.id.ll_cancel);
        // The first alert confirms the cancellation; the reasons dialog opened next becomes the
        // latest dialog.
        clickAlert(activity, R.id.tv_dia_done);
        Dialog reasons = ShadowDialog.getLatestDialog();
        // No reason chosen: it asks for one.
        reasons.findViewById(R.id.tv_dia_done).performClick();
        idleUntil(() -> alert(activity) != null);
        assertEquals(activity.getString(R.string.info_reason), alertText(activity, R.id.tv_message));
        clickAlert(activity, R.id.tv_dia_done);
        RecyclerView list = reasons.findViewById(R.id.rv_cancel_reasons);
        // The RecyclerView needs a layout pass before its rows exist as children; getChildAt(1) is
        // the second row, whose reason the backend then records as "Changed my plans".
        idle();
        list.getChildAt(1).performClick();
        idle();
        reasons.findViewById(R.id.tv_dia_done).performClick();
        // The wait ends only when a new dialog with a done button has replaced the reasons dialog,
        // which happens after the backend has taken the cancellation.
        idleUntil(() -> ShadowDialog.getLatestDialog() != reasons && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dia_done) != null);
        assertEquals("Changed my plans", backend.booking(tripId).get("cancel_remarks").getAsString());
        // Confirming that last dialog sends the passenger to BookActivity and finishes the trip
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dia_done).performClick();
        assertEquals(BookActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changesTheDropAndShowsItsRouteAndFare() throws Exception {
        String tripId = acceptedTrip();
        TripInProgressActivity activity = open(tripId);
        click(activity, R.id.tv_drop);
        Intent search = nextStarted();
        assertEquals(PlaceSearchActivity.class.getName(), search.getComponent().getClassName());
        // drop_only tells the place search it is picking only a new drop.
        assertTrue(search.getBooleanExtra("drop_only", false));
        // The place search answers as it does for a picked drop.
        Intent picked = new Intent().putExtra("drop_latlng", new LatLng(29.3375, 48.0760))
                .putExtra("drop_address", "Marina Mall").putExtra("airport_type", 0);
        // Delivers the picked place to the trip screen as an OK result of the search it started,
        // the same path a real pick takes.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, picked);
        idleUntil(() -> alert(activity) != null);
        // The fare is read again after the change, because the backend reprices the trip for the
        // new drop.
        String fare = backend.booking(tripId).get("approx_fare").getAsString();
        assertEquals(String.format(activity.getString(R.string.info_fare), Double.valueOf(fare)), alertText(activity, R.id.tv_message));
        assertEquals("Marina Mall", text(activity, R.id.tv_drop));
        String map = map(activity).toString();
        // The new drop marker replaces the old one, so the towers no longer appear on the map.
        assertTrue(map, map.contains("Marina Mall at") && !map.contains("Kuwait Towers at"));
        idleUntil(() -> text(activity, R.id.tv_arrivin).startsWith("Reaching the drop"));
        // The route is asked for leaving now (seconds), as Google prices traffic.
        JsonObject route = JsonParser.parseString(new String(new URL(backend.url() + "maps/api/directions/json?origin=29.385,47.99"
                + "&destination=29.3375,48.076&departure_time=" + System.currentTimeMillis() / 1000).openStream().readAllBytes())).getAsJsonObject();
        long seconds = route.getAsJsonArray("routes").get(0).getAsJsonObject().getAsJsonArray("legs").get(0).getAsJsonObject()
                .getAsJsonObject("duration_in_traffic").get("value").getAsLong();
        // Minutes come from integer division, so for example 754 seconds shows as 12.
        assertEquals(String.format(activity.getString(R.string.etd), seconds / 60), text(activity, R.id.tv_arrivin));
    }

    /** Lets the backend's and the app's threads run a while, for what must not arrive. */
    private static void settle() throws InterruptedException {
        // Fifty rounds of a 100 ms looper step and a 20 ms sleep advance the looper clock by 5 s
        // and give other threads about a second, since an absence cannot be waited for by a
        // condition.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void leavingAndComingBackToTheTripReleasesTheServiceAndKeepsOneCar() throws Exception {
        String tripId = acceptedTrip();
        // Wraps the get_trip_detail action to count each request before delegating to the original
        // handler.
        AtomicInteger asked = new AtomicInteger();
        BiFunction<JsonObject, String, JsonElement> detail = backend.actions.get("get_trip_detail");
        backend.actions.put("get_trip_detail", (body, lang) -> {
            asked.incrementAndGet();
            return detail.apply(body, lang);
        });
        // The controller is kept so the test can drive pause, stop, start and resume itself.
        ActivityController<TripInProgressActivity> controller = Robolectric.buildActivity(TripInProgressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TripInProgressActivity.class).putExtra("trip_id", tripId).putExtra("extra_text", ""));
        TripInProgressActivity activity = controller.setup().get();
        idleUntil(() -> text(activity, R.id.tv_arrivin).startsWith("Arriving in"));
        clickAlert(activity, R.id.tv_dia_done);
        // The car is the marker with a null title. Splitting the map text on "Marker{null at"
        // gives one more piece than there are matches, so one car yields 2 pieces and a count of
        // 1.
        assertEquals(1, map(activity).toString().split("Marker\\{null at").length - 1);

        // Stopped, the screen asks nothing through the released service, though its map readies again.
        controller.pause().stop();
        // Resetting the count means only requests made after stopping are counted.
        asked.set(0);
        // Calls the map-ready path directly as the map would, while stopped; it must make no
        // detail request.
        activity.onTripStarted();
        settle();
        assertEquals(0, asked.get());

        // Back on the screen, the trip is followed again and its car drawn once.
        controller.start().resume();
        // After resuming, the wait for a new detail request and the settle let every redraw land,
        // and the car must still be drawn once, not twice.
        idleUntil(() -> asked.get() > 0);
        settle();
        assertEquals(1, map(activity).toString().split("Marker\\{null at").length - 1);
    }

    @Test
    public void aTripWithNoDriverPhoneOpensNoMessage() {
        String tripId = acceptedTrip();
        BiFunction<JsonObject, String, JsonElement> detail = backend.actions.get("get_trip_detail");
        // The reply drops driver_phone from its detail, so the screen opens with no number to
        // message.
        backend.actions.put("get_trip_detail", (body, lang) -> {
            JsonObject reply = detail.apply(body, lang).getAsJsonObject();
            reply.getAsJsonObject("detail").remove("driver_phone");
            return reply;
        });
        TripInProgressActivity activity = open(tripId);
        click(activity, R.id.ll_message);
        // With no phone, the message button must start no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theTripServiceOpensTheLatestTripAndItsSocketEndsWithIt() throws Exception {
        String tripId = acceptedTrip();
        // A socket stopped while it still connects stays closed.
        SocketConnection connection = new SocketConnection(new Handler(Looper.getMainLooper()));
        connection.connect(prefs().getString("passenger_id"));
        Socket socket = connection.getSocket();
        connection.stop();
        settle();
        assertFalse(socket.connected());

        List<String> heard = new ArrayList<>();
        // Records the extra_text of every local "com.grand.status" broadcast, which is how the
        // service passes on what its socket hears.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("extra_text"));
            }
        }, new IntentFilter("com.grand.status"));
        // The service is only created, with no start command yet.
        ServiceController<TripInStatusServices> controller = Robolectric.buildService(TripInStatusServices.class).create();
        TripInStatusServices service = controller.get();
        // Each poll pushes status 2 again while nothing has been heard, since the service's socket
        // may still be connecting. Once something is heard, the || stops the pushes. A false
        // return from advanceTrip also ends the wait.
        idleUntil(() -> heard.size() > 0 || !backend.advanceTrip(tripId, 2, "Your driver has arrived"));
        // A notification of the driver's arrival for a later trip opens that trip.
        service.onStartCommand(new Intent().putExtra("trip_id", "1"), 0, 1);
        service.buildNotification(heard.get(0));
        service.onStartCommand(new Intent().putExtra("trip_id", tripId), 0, 2);
        // The notification's content intent must carry the trip of the latest start, read back
        // from the PendingIntent's saved intent.
        assertEquals(tripId, shadowOf(service.buildNotification(heard.get(0)).contentIntent).getSavedIntent().getStringExtra("trip_id"));

        // Once the service is gone, what its socket was told is heard no more.
        controller.destroy();
        settle();
        backend.advanceTrip(tripId, 3, "Your trip has started");
        settle();
        assertTrue(heard.stream().noneMatch(json -> json.contains("Your trip has started")));
    }
}
