/*
 * Exercises the home screen's booking flow against the backend run by AppTest. A signed-in
 * passenger's screen is built and the device position is simulated; each test then taps through
 * the stages and reads the backend's stored bookings and the app's preferences to check what was
 * sent. The helpers wait by idling the main looper: home returns once a pickup is found, next once
 * the model stage shows with drivers drawn, and confirm opens and accepts the confirm sheet.
 * Several tests wrap a backend socket event or action to count or capture requests, passing each
 * one on to the original handler. Looper time is advanced with idle to reach polls and countdowns
 * without real waiting.
 */
package com.LorbeVex.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.tripinprogress.TripInProgressActivity;
import com.LorbeVex.widgets.BookingConfirmDialog;
import com.LorbeVex.widgets.NotificationDialog;
import com.LorbeVex.widgets.TripRequestDialog;
import com.LorbeVex.widgets.WalletDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

public class BookTest extends AppTest {

    /** The device stands at the Grand Mosque. */
    private static final double LAT = 29.3759, LNG = 47.9774;

    /** A signed-in passenger's home screen, its pickup found from the device's position. */
    private static BookActivity home() {
        return home(LAT, LNG);
    }

    private static BookActivity home(double lat, double lng) {
        // The permission is granted before the activity is built, so the screen can ask for the
        // position during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BookActivity activity = Robolectric.buildActivity(BookActivity.class, startSignedIn()).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // The simulated GPS fix is what the screen turns into a pickup address; the wait ends once
        // that text is non-empty, and a lookup that left it empty would time out after ten
        // seconds.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idleUntil(() -> text(activity, R.id.tv_pickup_location).length() > 0);
        return activity;
    }

    /** Next: the car models of the second stage, with the drivers near the pickup. */
    private static void next(BookActivity activity) {
        activity.findViewById(R.id.ll_next).performClick();
        // Stage two is showing; the fixed idle then lets delayed work on the main looper run
        // before the drivers are looked for.
        idleUntil(() -> activity.findViewById(R.id.lay_ln_state_two).getVisibility() == View.VISIBLE);
        idle(Duration.ofMillis(600));
        // The map's string form lists its markers, so the driver's title appearing there means the
        // drivers near the pickup were drawn.
        idleUntil(() -> String.valueOf(map(activity)).contains("Sara(101)"));
        idle(Duration.ofMillis(100));
    }

    private static void idle(Duration duration) {
        // Advances the main looper's clock by the duration and runs what falls due, with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String text(BookActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(BookActivity activity) {
        // getMapAsync answers through a callback, so the map is caught in a one-slot array; after
        // idling, the result is null if the callback has not run.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static <T extends Fragment> T shown(BookActivity activity, Class<T> type) {
        // Only fragments still added count, so a dismissed dialog fragment left in the list is not
        // returned.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Confirm: the confirm sheet, then its confirm button sends savebooking. */
    private static void confirm(BookActivity activity) {
        activity.findViewById(R.id.cv_request_btn).performClick();
        idleUntil(() -> shown(activity, BookingConfirmDialog.class) != null);
        // A short idle lets the sheet's view be created before its button is looked up.
        idle(Duration.ofMillis(100));
        shown(activity, BookingConfirmDialog.class).getView().findViewById(R.id.cv_ok).performClick();
    }

    @Test
    public void bookNowAndTheDriverAcceptsOpensTheTrip() {
        AtomicInteger polls = new AtomicInteger();
        BookActivity activity = home();
        assertEquals("Grand Mosque, Qibla, Kuwait", text(activity, R.id.tv_pickup_location));

        java.util.function.BiConsumer<io.socket.socketio.server.SocketIoSocket, Object[]> drivers = backend.socketEvents.get("nearest_driver");
        // The wrapper counts each poll and then calls the original handler, so the app still
        // receives its drivers.
        backend.socketEvents.put("nearest_driver", (socket, args) -> {
            polls.incrementAndGet();
            drivers.accept(socket, args);
        });
        JsonObject[] sent = new JsonObject[1];
        java.util.function.BiFunction<JsonObject, String, com.google.gson.JsonElement> save = backend.actions.get("savebooking");
        // The assignment inside the call keeps the last body sent, which is then passed unchanged
        // to the original action.
        backend.actions.put("savebooking", (body, lang) -> save.apply(sent[0] = body, lang));
        next(activity);
        RecyclerView models = activity.findViewById(R.id.rv_models);
        // Three models are expected from the backend for this pickup.
        assertEquals(3, models.getAdapter().getItemCount());
        assertEquals("Grand Mosque, Qibla, Kuwait", text(activity, R.id.tv_pickup_location_state_two));
        // The selected model shows its ETA (Google's distance matrix); tapped again, its fare sheet with the surge.
        View selected = models.findViewHolderForAdapterPosition(0).itemView;
        idleUntil(() -> ((TextView) selected.findViewById(R.id.tv_ETA)).getText().length() > 0);
        selected.performClick();
        // The fare sheet is a material bottom sheet; waiting on that type skips other dialogs
        // shown earlier.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.google.android.material.bottomsheet.BottomSheetDialog);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Surge x1.5 (City centre)", ((TextView) sheet.findViewById(R.id.tv_Surge_Price)).getText().toString());
        sheet.dismiss();
        // The drivers near the pickup stay reported while the screen polls.
        idle(Duration.ofSeconds(11));
        // After eleven seconds of looper time at least two polls must have reached the backend,
        // which shows that polling repeats.
        idleUntil(() -> polls.get() >= 2);

        confirm(activity);
        idleUntil(() -> shown(activity, TripRequestDialog.class) != null);
        // booking(null) reads the backend's latest booking; its passengers_log_id is the trip id
        // that the app saves under trip_id.
        JsonObject booking = backend.booking(null);
        assertEquals("Grand Mosque, Qibla, Kuwait", booking.get("pickup_location").getAsString());
        assertEquals(1, booking.get("model_id").getAsInt());
        String tripId = booking.get("passengers_log_id").getAsString();
        assertEquals(tripId, prefs().getString("trip_id"));
        // The device's Android version goes with its codename (SDK 35).
        assertEquals(android.os.Build.VERSION.RELEASE + " VANILLA_ICE_CREAM", sent[0].get("os_ver").getAsString());

        // The backend accepting the booking is what closes the request dialog and starts the trip
        // screen with the same id.
        assertTrue(backend.acceptBooking(tripId));
        idleUntil(() -> shown(activity, TripRequestDialog.class) == null);
        Intent trip = nextStarted();
        assertEquals(TripInProgressActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals(tripId, trip.getStringExtra("trip_id"));
    }

    @Test
    public void aRefusedRequestShowsWhyAndAnUnansweredOneEndsWithItsCountdown() {
        BookActivity activity = home();
        next(activity);
        confirm(activity);
        idleUntil(() -> shown(activity, TripRequestDialog.class) != null);
        // A refusal from the backend must show the reason in an alert and remove the request
        // dialog.
        assertTrue(backend.refuseBooking(backend.booking(null).get("passengers_log_id").getAsString()));
        idleUntil(() -> alert(activity) != null);
        assertEquals("The driver could not take your booking. Please try again.", alertText(activity, R.id.tv_message));
        assertEquals(null, shown(activity, TripRequestDialog.class));
        // The home screen then opens the saved trip, whose screen finds it over and clears it.
        idleUntil(activity::isFinishing);
        assertEquals(TripInProgressActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Clearing the saved trip id stops the next home screen from reopening the refused trip.
        prefs().putValue("trip_id", "");
        BookActivity again = home();
        next(again);
        confirm(again);
        idleUntil(() -> shown(again, TripRequestDialog.class) != null);
        String tripId = backend.booking(null).get("passengers_log_id").getAsString();
        // Sixty-one seconds of looper time runs the request countdown out; the backend's booking
        // must then hold travel_status -1, and the screen must finish.
        idle(Duration.ofSeconds(61));
        idleUntil(() -> backend.booking(tripId).get("travel_status").getAsInt() == -1 && again.isFinishing());
        assertEquals(tripId, nextStarted().getStringExtra("trip_id"));
    }

    @Test
    public void upcomingBookingsShowTheirDetailAndATakenOneOpensTheTrip() {
        JsonObject later = new JsonObject();
        // The booking is saved directly through the backend's action before the app starts, so the
        // home screen finds it as an upcoming booking of this passenger.
        later.addProperty("passenger_id", backend.passenger(PHONE, "Sam Rider", "sam@example.com").get("_id").getAsString());
        later.addProperty("pickupplace", "Kuwait Towers");
        later.addProperty("latitude", "29.3897");
        later.addProperty("longitude", "48.0037");
        later.addProperty("drop_latitude", "0");
        later.addProperty("drop_longitude", "0");
        later.addProperty("motor_model", 1);
        // now_after is 1, the same value that a later booking made from the app carries in the
        // later-booking test.
        later.addProperty("now_after", 1);
        later.addProperty("pickup_time", "2099-01-02 10:30:00");
        backend.actions.get("savebooking").apply(later, "en");
        String tripId = backend.booking(null).get("passengers_log_id").getAsString();

        BookActivity activity = home();
        idleUntil(() -> activity.findViewById(R.id.cv_later_main).isShown());
        // The card shows the pickup time in 12-hour form: 10:30:00 becomes 10:30 AM.
        assertEquals("10:30 AM", text(activity, R.id.tv_lt_time));
        assertEquals("0.0", prefs().getString("wallet_amount"));
        activity.findViewById(R.id.cv_later_main).performClick();
        idleUntil(() -> activity.findViewById(R.id.lay_ln_viw).getVisibility() == View.VISIBLE);
        idle(Duration.ofMillis(100));
        RecyclerView list = activity.findViewById(R.id.rv_later);
        // The booking is read from the list's second row.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Kuwait Towers", ((TextView) row.findViewById(R.id.tv_pickup)).getText().toString());
        row.findViewById(R.id.ib_move).performClick();
        Intent detail = nextStarted();
        assertEquals(com.LorbeVex.laterBooking.LaterBookingDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The trip id arrives as an int extra, so the backend's string id is parsed before
        // comparing.
        assertEquals(Integer.parseInt(tripId), detail.getIntExtra("trip_id", 0));

        // A driver takes it: the next look at the upcoming bookings opens the trip.
        assertTrue(backend.acceptBooking(tripId));
        // Tapping the card again, now that a driver has the booking, finishes this screen and
        // starts the trip.
        activity.findViewById(R.id.cv_later_main).performClick();
        idleUntil(activity::isFinishing);
        Intent trip = nextStarted();
        assertEquals(TripInProgressActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals(tripId, trip.getStringExtra("trip_id"));
    }

    @Test
    public void theBannerShowsTheNewsAndABlockedWalletAsksForPayment() {
        // With wallet_positive_limit set to 5 on the backend's passenger, a booking request is
        // expected to ask for that payment first.
        backend.passenger(PHONE, "Sam Rider", "sam@example.com").addProperty("wallet_positive_limit", 5);
        BookActivity activity = home();
        // The wait also requires the dialog to be showing, not just to be the latest one created.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NotificationDialog && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog banner = ShadowDialog.getLatestDialog();
        assertEquals("Weekend offer", ((TextView) banner.findViewById(R.id.tv_title)).getText().toString());
        // Once the banner is shown, the app stores 0 in need_to_show_notification_banner.
        assertEquals("0", prefs().getString("need_to_show_notification_banner"));
        banner.findViewById(R.id.iv_close).performClick();
        // The close button sends the seen report, after which the backend's banner list for this
        // passenger must be empty.
        idleUntil(() -> backend.profiles.banner(prefs().getString("passenger_id")).size() == 0);

        next(activity);
        activity.findViewById(R.id.cv_request_btn).performClick();
        // With the limit set, the request opens the wallet dialog and not the confirm sheet.
        idleUntil(() -> shown(activity, WalletDialog.class) != null);
        View wallet = shown(activity, WalletDialog.class).getView();
        assertEquals("5", ((TextView) wallet.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals(null, shown(activity, BookingConfirmDialog.class));
        wallet.findViewById(R.id.cv_ok).performClick();
        Intent topUp = nextStarted();
        assertEquals(com.LorbeVex.wallet.WalletActivity.class.getName(), topUp.getComponent().getClassName());
        // The limit reaches the wallet screen as a double extra: 5 becomes 5.0.
        assertEquals(5.0, topUp.getDoubleExtra("extra_text", 0), 0);
    }

    @Test
    public void theDrawerOpensEachScreenCallsSupportAndSwitchesTheLanguage() {
        // CALL_PHONE is granted so that the done button of the support alert can place the call
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        BookActivity activity = home();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        activity.findViewById(R.id.iv_support).performClick();
        idleUntil(() -> alert(activity) != null);
        clickAlert(activity, R.id.tv_dia_done);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+96522220000", call.getDataString());

        drawer.getMenu().performIdentifierAction(R.id.mnu_settings, 0);
        idleUntil(() -> alert(activity) != null);
        clickAlert(activity, R.id.tv_dia_done);
        // The first switch from English sets lang to ar, both locally and on the backend's
        // passenger, and restarts the app from the splash.
        idleUntil(() -> "ar".equals(prefs().getString("lang")));
        assertEquals(com.LorbeVex.splash.SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("ar", backend.passenger(PHONE, "Sam Rider", "sam@example.com").get("lang").getAsString());
        // Switched again on the same screen: back to English.
        drawer.getMenu().performIdentifierAction(R.id.mnu_settings, 0);
        idleUntil(() -> alert(activity) != null);
        clickAlert(activity, R.id.tv_dia_done);
        idleUntil(() -> "en".equals(prefs().getString("lang")));
        assertEquals("en", backend.passenger(PHONE, "Sam Rider", "sam@example.com").get("lang").getAsString());
        // Drains the splash start of the second switch so the drawer loop below reads only its own
        // starts.
        nextStarted();

        activity.findViewById(R.id.iv_satelite).performClick();
        // The satellite button changes the map type, which is read back through map().
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(activity).getMapType());
        drawer.getHeaderView(0).findViewById(R.id.tv_viewprofile).performClick();
        assertEquals(com.LorbeVex.profile.ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
        // items and screens are paired by index and must stay the same length and order.
        int[] items = {R.id.mnu_booking, R.id.mnu_fav, R.id.mnu_payment, R.id.mnu_promo, R.id.mnu_fare, R.id.mnu_wallet,
                R.id.mnu_abt, R.id.mnu_notify, R.id.mnu_track};
        Class<?>[] screens = {com.LorbeVex.mybookings.MyBookingActivity.class, com.LorbeVex.favourites.FavouritesActivity.class,
                com.LorbeVex.cardListing.CardListingActivity.class, com.LorbeVex.promo.PromoActivity.class,
                com.LorbeVex.fare.FareActivity.class, com.LorbeVex.wallet.WalletActivity.class,
                com.LorbeVex.about.AboutActivity.class, com.LorbeVex.notification.NotificationActivity.class,
                TripInProgressActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            // Each menu item must start exactly the screen at the same index; nextStarted returns
            // the next start not yet read.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // Offline, the wallet item opens the network error screen instead of the wallet.
        goOffline();
        drawer.getMenu().performIdentifierAction(R.id.mnu_wallet, 0);
        assertEquals(com.LorbeVex.networkerror.NetWorkErrorActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A finger drags the map to the left, so the pin lands east of where it stood. */
    private static void drag(BookActivity activity) {
        View picker = activity.findViewById(R.id.mp_picker);
        // The drag starts at the picker's middle column, one third of the way down.
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 3f;
        picker.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            // Five moves of 40 px each to the left, ten milliseconds apart: the finger ends 200 px
            // left of where it started.
            picker.dispatchTouchEvent(android.view.MotionEvent.obtain(0, step * 10, android.view.MotionEvent.ACTION_MOVE, x - step * 40, y, 0));
        }
        // Lifting at x minus 200, at time 60, ends the drag where the last move left it.
        picker.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 60, android.view.MotionEvent.ACTION_UP, x - 200, y, 0));
    }

    @Test
    public void movingThePinAndPlaceSearchResultsSetPickupAndDrop() {
        // Keeps the minutes that the last drivers' poll carried; the wrapper then calls the
        // original handler.
        int[] minutes = new int[1];
        java.util.function.BiConsumer<io.socket.socketio.server.SocketIoSocket, Object[]> drivers = backend.socketEvents.get("nearest_driver");
        backend.socketEvents.put("nearest_driver", (socket, args) -> {
            minutes[0] = com.google.gson.JsonParser.parseString(args[0].toString()).getAsJsonObject().get("minutes").getAsInt();
            drivers.accept(socket, args);
        });
        BookActivity activity = home();
        // A finger drags the map: the pickup is the address looked up under the pin.
        drag(activity);
        // Right after the drag, the pickup shows the fetching text until the lookup answers.
        assertEquals(activity.getString(R.string.fetching_address), text(activity, R.id.tv_pickup_location));
        idleUntil(() -> !text(activity, R.id.tv_pickup_location).equals(activity.getString(R.string.fetching_address)));
        // Dragging left moves the pin east, so the presenter's point at index 1 must have a
        // longitude greater than the starting one.
        assertTrue(activity.getPresenter().getLatLngAt(1).longitude > LNG);

        activity.findViewById(R.id.tv_pickup_location).performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        // The pickup field opens place search for a result; the answer is fed back below as if the
        // user had chosen it.
        assertEquals(com.LorbeVex.placesearch.PlaceSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        Intent result = new Intent();
        result.putExtra("pickup_address", "Kuwait Towers");
        result.putExtra("pickup_latlng", new LatLng(29.3897, 48.0037));
        result.putExtra("drop_address", "Grand Mosque");
        result.putExtra("drop_latlng", new LatLng(LAT, LNG));
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, result);
        // Both markers, and the route of Google's directions between them.
        idleUntil(() -> String.valueOf(map(activity)).matches(".*markers=\\[Marker.*, Marker.*polylines=[1-9].*"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_ln_state_two).getVisibility());
        assertEquals("Kuwait Towers", text(activity, R.id.tv_pickup_location_state_two));
        assertEquals("Grand Mosque", text(activity, R.id.tv_drop_location_state_two));
        // The drivers' poll carries the trip's estimate in minutes: 2.97 km at the stand-in's 36 km/h, 297 s.
        idle(Duration.ofSeconds(8));
        idleUntil(() -> minutes[0] > 0);
        // 297 s is 4.95 minutes, and the app sends 5.
        assertEquals(5, minutes[0]);
        // Directions asked of a new booking service before any other look-up get Google's answer.
        com.LorbeVex.utils.googleApi.model.DirectionModel[] route = new com.LorbeVex.utils.googleApi.model.DirectionModel[1];
        new com.LorbeVex.book.service.BookingService(activity).fetchDirections("29.3897,48.0037", LAT + "," + LNG, 0,
                new com.LorbeVex.utils.ApiCallback<com.LorbeVex.utils.googleApi.model.DirectionModel>() {
                    public void onSuccess(com.LorbeVex.utils.googleApi.model.DirectionModel result) { route[0] = result; }
                    public void onError(com.LorbeVex.utils.googleApi.model.DirectionModel result) { route[0] = result; }
                    public void onFailure(Throwable t) { }
                });
        // Either onSuccess or onError fills route[0] and ends the wait; only onFailure leaves it
        // null.
        idleUntil(() -> route[0] != null);

        // The heart next to the drop opens the favourite editor with the drop address.
        activity.findViewById(R.id.iv_heart_drop).performClick();
        Intent favourite = nextStarted();
        assertEquals(com.LorbeVex.manageFavourite.ManageFavActivity.class.getName(), favourite.getComponent().getClassName());
        assertEquals("Grand Mosque", favourite.getStringExtra("address"));
    }

    @Test
    public void nextFindsAnAirportPickupAndAPlaceWithoutService() {
        // Next before the device's position has given a pickup: nothing to check yet.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BookActivity early = Robolectric.buildActivity(BookActivity.class, startSignedIn()).setup().get();
        // No pickup has been found yet, so next does nothing and stage one stays visible.
        early.findViewById(R.id.ll_next).performClick();
        idle(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, early.findViewById(R.id.lay_ln_state_one).getVisibility());

        // A pickup at these coordinates is expected to bring up the airport row in stage two.
        BookActivity airport = home(29.2400, 47.9690);
        airport.findViewById(R.id.ll_next).performClick();
        idleUntil(() -> airport.findViewById(R.id.lay_ln_state_two).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, airport.findViewById(R.id.ll_airport).getVisibility());

        // A pickup at these coordinates is expected to bring up the no-service dialog while the
        // screen stays on stage one.
        BookActivity far = home(30.5, 46.5);
        far.findViewById(R.id.ll_next).performClick();
        // The wait checks the latest dialog's content, since other dialogs may be shown first.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_no_service_title) != null);
        assertEquals(View.VISIBLE, far.findViewById(R.id.lay_ln_state_one).getVisibility());
    }

    /** Reopens a schedule dialog: it shows the day picked, and done keeps the pick. */
    private static void reopenSchedule(View button, int day) {
        button.performClick();
        android.app.Dialog again = ShadowDialog.getLatestDialog();
        // The date picker must show the day that was picked before.
        assertEquals(day, ((android.widget.DatePicker) again.findViewById(R.id.dp_pic_ltr)).getDayOfMonth());
        // (The time offered is a minute past the pick, so it is set back.)
        ((android.widget.TimePicker) again.findViewById(R.id.tp_pic_ltr)).setMinute(30);
        again.findViewById(R.id.tv_dia_done).performClick();
        // Done closes the dialog when the pick is kept.
        assertTrue(!again.isShowing());
    }

    @Test
    public void aLaterBookingCarriesItsTimeNotesAndCoupon() {
        BookActivity activity = home();
        next(activity);
        // Model 2, the luxury car, is not booked now: its notice, then the later dialog with luxury_model_msg.
        RecyclerView models = activity.findViewById(R.id.rv_models);
        // The second model row is the luxury one, confirmed by its name.
        View luxury = models.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Luxury", ((TextView) luxury.findViewById(R.id.tv_name)).getText().toString());
        luxury.performClick();
        activity.findViewById(R.id.cv_request_btn).performClick();
        idleUntil(() -> alert(activity) != null);
        // Requesting a luxury car now shows the info_lux_asap notice; its done button then opens
        // the later dialog.
        assertEquals(activity.getString(R.string.info_lux_asap), alertText(activity, R.id.tv_message));
        clickAlert(activity, R.id.tv_dia_done);
        assertEquals("Luxury cars are booked at least an hour ahead.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.ll_notes).performClick();
        android.app.Dialog notes = ShadowDialog.getLatestDialog();
        ((TextView) notes.findViewById(R.id.edt_comments)).setText("Gate 3");
        notes.findViewById(R.id.tv_dia_done).performClick();
        assertEquals("Gate 3", text(activity, R.id.tv_notes));

        // Payment: the wallet and cards of wallet_card_list; an empty wallet is not offered.
        activity.findViewById(R.id.ll_payment).performClick();
        // Waits for the payment dialog, recognised by its cash row.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ll_cash) != null);
        android.app.Dialog pay = ShadowDialog.getLatestDialog();
        // The wallet row is hidden because the wallet is empty.
        assertEquals(View.GONE, pay.findViewById(R.id.ll_wallet).getVisibility());
        pay.findViewById(R.id.rb_cash).performClick();
        pay.findViewById(R.id.tv_dia_done).performClick();
        assertEquals(activity.getString(R.string.cash), text(activity, R.id.tv_payment_type));

        activity.findViewById(R.id.tv_coupon).performClick();
        ShadowActivity.IntentForResult promo = shadowOf(activity).getNextStartedActivityForResult();
        // The coupon screen is started for a result with this request code; the promo_code fed
        // back fills the coupon field.
        assertEquals(23458, promo.requestCode);
        shadowOf(activity).receiveResult(promo.intent, Activity.RESULT_OK, new Intent().putExtra("promo_code", "WELCOME10"));
        assertEquals("WELCOME10", text(activity, R.id.tv_coupon));

        // A time sooner than the later-booking interval (60 min) is refused; tomorrow at 10:30 is kept.
        activity.findViewById(R.id.imgVShedule).performClick();
        android.app.Dialog later = ShadowDialog.getLatestDialog();
        android.widget.DatePicker date = later.findViewById(R.id.dp_pic_ltr);
        android.widget.TimePicker time = later.findViewById(R.id.tp_pic_ltr);
        java.util.Calendar soon = java.util.Calendar.getInstance();
        // The current day and time fall inside the 60-minute interval, so done shows the alert.
        date.updateDate(soon.get(java.util.Calendar.YEAR), soon.get(java.util.Calendar.MONTH), soon.get(java.util.Calendar.DAY_OF_MONTH));
        time.setHour(soon.get(java.util.Calendar.HOUR_OF_DAY));
        time.setMinute(soon.get(java.util.Calendar.MINUTE));
        later.findViewById(R.id.tv_dia_done).performClick();
        idleUntil(() -> alert(activity) != null);
        assertTrue(alertText(activity, R.id.tv_message).contains("60 Minutes"));
        // Cancel closes the alert; the schedule dialog stays open with its pickers for the second
        // try.
        clickAlert(activity, R.id.tv_dia_cancel);
        // One day later at 10:30 is more than 60 minutes ahead, so done keeps it and closes the
        // dialog.
        soon.add(java.util.Calendar.DAY_OF_MONTH, 1);
        date.updateDate(soon.get(java.util.Calendar.YEAR), soon.get(java.util.Calendar.MONTH), soon.get(java.util.Calendar.DAY_OF_MONTH));
        time.setHour(10);
        time.setMinute(30);
        later.findViewById(R.id.tv_dia_done).performClick();
        assertTrue(!later.isShowing());
        // Opened again, here and on the confirm sheet, the schedule shows the day picked; done keeps it.
        reopenSchedule(activity.findViewById(R.id.imgVShedule), soon.get(java.util.Calendar.DAY_OF_MONTH));
        activity.findViewById(R.id.cv_request_btn).performClick();
        idleUntil(() -> shown(activity, BookingConfirmDialog.class) != null);
        idle(Duration.ofMillis(100));
        View sheet = shown(activity, BookingConfirmDialog.class).getView();
        reopenSchedule(sheet.findViewById(R.id.imgVShedule), soon.get(java.util.Calendar.DAY_OF_MONTH));

        sheet.findViewById(R.id.cv_ok).performClick();
        idleUntil(() -> backend.booking(null) != null);
        JsonObject booking = backend.booking(null);
        assertEquals("1", booking.get("now_after").getAsString());
        assertEquals(2, booking.get("model_id").getAsInt());
        // The expected value uses US digits and the same pattern as pickup_time: the picked date
        // plus 10:30:00.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(soon.getTime()) + " 10:30:00",
                booking.get("pickup_time").getAsString());
        assertEquals("Gate 3", booking.get("trip_notes").getAsString());
        assertEquals("WELCOME10", booking.get("promo_code").getAsString());
        // The confirmation tells the booking's pickup and time.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null);
        android.app.Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Grand Mosque, Qibla, Kuwait", ((TextView) done.findViewById(R.id.tv_pickup_location)).getText().toString());
        assertEquals(booking.get("pickup_time").getAsString(), ((TextView) done.findViewById(R.id.tv_datetime)).getText().toString());
    }

    @Test
    public void aConfirmSheetRecreatedBareClosesAndALaterRetryCarriesNoEarlierSurge() {
        BookActivity activity = home();
        // Recreated by the system, the sheet has none of its arguments: it closes.
        new BookingConfirmDialog().show(activity.getSupportFragmentManager(), "restored");
        idle(Duration.ofMillis(100));
        assertEquals(null, shown(activity, BookingConfirmDialog.class));

        // A booking now, with the city centre's surge, is turned down; the sheet stays open.
        next(activity);
        java.util.function.BiFunction<JsonObject, String, com.google.gson.JsonElement> save = backend.actions.get("savebooking");
        // The replacement first puts the original action back, so only this first savebooking is
        // refused and the next one is stored.
        backend.actions.put("savebooking", (body, lang) -> {
            backend.actions.put("savebooking", save);
            return Backend.reply(0, "Please try again.", null, null);
        });
        confirm(activity);
        idleUntil(() -> alert(activity) != null);
        // The refusal's message appears in an alert while the sheet stays open.
        assertEquals("Please try again.", alertText(activity, R.id.tv_message));
        // Booked later from the sheet instead, outside the later surge's interval: no surge.
        View sheet = shown(activity, BookingConfirmDialog.class).getView();
        sheet.findViewById(R.id.imgVShedule).performClick();
        android.app.Dialog later = ShadowDialog.getLatestDialog();
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        ((android.widget.DatePicker) later.findViewById(R.id.dp_pic_ltr)).updateDate(tomorrow.get(java.util.Calendar.YEAR),
                tomorrow.get(java.util.Calendar.MONTH), tomorrow.get(java.util.Calendar.DAY_OF_MONTH));
        ((android.widget.TimePicker) later.findViewById(R.id.tp_pic_ltr)).setHour(10);
        // Tomorrow at 10 is picked; the minute is left as the picker had it.
        later.findViewById(R.id.tv_dia_done).performClick();
        sheet.findViewById(R.id.cv_ok).performClick();
        idleUntil(() -> backend.booking(null) != null);
        assertEquals("1", backend.booking(null).get("now_after").getAsString());
        // The later booking must carry a surge of 0, not the surge of the earlier booking made for
        // now.
        assertEquals("0", backend.booking(null).get("surge_price_percentage").getAsString());
    }

    @Test
    public void failedGoogleLookupsStillAnswerThePickupAndTheEstimate() {
        BookActivity activity = home();
        // Geocoding fails under the moved pin: its coordinates stand in, not the earlier address.
        backend.pages.remove("/maps/api/geocode/json");
        drag(activity);
        idleUntil(() -> text(activity, R.id.tv_pickup_location).startsWith("("));

        // The distance matrix fails: the trip's estimate still closes its progress.
        backend.pages.remove("/maps/api/distancematrix/json");
        // Even with the distance matrix gone, the place-search result still reaches stage two.
        activity.findViewById(R.id.tv_pickup_location).performClick();
        Intent result = new Intent();
        result.putExtra("pickup_address", "Kuwait Towers");
        result.putExtra("pickup_latlng", new LatLng(29.3897, 48.0037));
        result.putExtra("drop_address", "Grand Mosque");
        result.putExtra("drop_latlng", new LatLng(LAT, LNG));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        idleUntil(() -> activity.findViewById(R.id.lay_ln_state_two).getVisibility() == View.VISIBLE);
        // The wait ends when no showing dialog has a ProgressBar as its content's first child,
        // meaning the progress closed even though the estimate failed.
        idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog.isShowing()
                && ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof android.widget.ProgressBar));
    }
}
