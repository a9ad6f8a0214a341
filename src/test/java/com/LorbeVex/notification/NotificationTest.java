/*
 * Drives the notification list and its detail screen under Robolectric against the backend that
 * AppTest provides. Each test reaches the list through the home screen's drawer, lays out its
 * RecyclerView at a fixed phone size so that rows exist as child views, and then clicks rows or
 * their buttons. The tests check which activity was started next and which ids the backend has
 * logged as read for the passenger. The detail screen is built from the intent the app itself
 * started, so its checks see exactly the extras that the list or a caller passed.
 */
package com.LorbeVex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.book.BookActivity;
import com.LorbeVex.profile.ProfileTest;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotificationTest extends AppTest {

    /** The notification list as the drawer opens it. */
    private static NotificationActivity openNotifications() {
        // Firing the drawer's notification item on the home screen makes the app start the list.
        // The list is then built from the intent that ProfileTest.started returns for it, not from
        // a fresh one.
        BookActivity book = ProfileTest.home();
        ((NavigationView) book.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mnu_notify, 0);
        return Robolectric.buildActivity(NotificationActivity.class, ProfileTest.started(NotificationActivity.class)).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list's rows once loaded, laid out as a phone's screen shows them. */
    private static RecyclerView rows(NotificationActivity list) {
        RecyclerView rows = list.findViewById(R.id.rv_notify);
        // The adapter is only set once the notifications have loaded, so row lookups before this
        // point would find an empty view.
        idleUntil(() -> rows.getAdapter() != null);
        // A RecyclerView under Robolectric has no child rows until it is measured and laid out. At
        // 480 by 2000 pixels all three rows are bound, which the child count check and the
        // getChildAt calls rely on.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        return rows;
    }

    @Test
    public void moreLogsTheReadingAndOpensTheDetailWhoseOkGoesHome() {
        NotificationActivity list = openNotifications();
        RecyclerView rows = rows(list);
        assertEquals(3, rows.getChildCount());
        View banner = rows.getChildAt(0);
        assertEquals("Weekend offer", text(banner, R.id.tv_title));
        assertEquals("Pay by card", text(rows.getChildAt(1), R.id.tv_title));

        // Only the banner's "more" link is clicked here, so it must be the one that logs the
        // reading.
        banner.findViewById(R.id.tv_more).performClick();
        String passenger = prefs().getString("passenger_id");
        // The logged list must be exactly [3], so the banner row is the notification the backend
        // stores as id 3.
        idleUntil(() -> backend.profiles.readBy(passenger).equals(java.util.List.of(3)));
        Intent detailIntent = ProfileTest.started(NotificationDetailActivity.class);
        NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class, detailIntent).setup().get();
        // A banner notification shows the banner layout and hides the normal one. The card test
        // below checks the opposite case.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_banner).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_normal).getVisibility());
        assertEquals("20% off airport rides", text(detail.getWindow().getDecorView(), R.id.tv_title_banner));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.tv_message).endsWith("https://example.com/offers"));

        detail.findViewById(R.id.cv_ok).performClick();
        // OK logs a second reading, so the passenger's list grows to two ids before the progress
        // bar is hidden and home is started.
        idleUntil(() -> backend.profiles.readBy(passenger).size() == 2);
        idleUntil(() -> detail.findViewById(R.id.mpb_bar).getVisibility() == View.GONE);
        ProfileTest.started(BookActivity.class);
    }

    @Test
    public void aTapOnACardOpensItsDetailAndItsOkClosesTheList() {
        NotificationActivity list = openNotifications();
        RecyclerView rows = rows(list);
        rows.getChildAt(1).performClick();
        // A plain row hands its title to the detail screen as the extra_text extra.
        assertEquals("Pay by card", ProfileTest.started(NotificationDetailActivity.class).getStringExtra("extra_text"));

        // Clicking the OK button inside a row finishes the list itself rather than opening a
        // detail.
        rows.getChildAt(0).findViewById(R.id.cv_ok).performClick();
        idleUntil(list::isFinishing);
    }

    @Test
    public void noNotificationsOrAServerErrorShowTheirMessage() {
        // Removing index 0 until the list is empty leaves the backend with no notifications for
        // the first open.
        while (backend.profiles.notifications.size() > 0) {
            backend.profiles.notifications.remove(0);
        }
        NotificationActivity list = openNotifications();
        idleUntil(() -> text(list.getWindow().getDecorView(), R.id.tv_nodata).equals("You have no notifications yet"));

        // With this action removed the backend no longer answers the list request, and the same
        // tv_nodata view shows the server-error string instead.
        backend.actions.remove("get_passenger_notifications");
        NotificationActivity failed = openNotifications();
        idleUntil(() -> text(failed.getWindow().getDecorView(), R.id.tv_nodata).equals(failed.getString(R.string.err_server)));
    }

    @Test
    public void leavingTheDetailBeforeTheLogIsAnsweredDoesNotOpenHome() {
        // The passenger and language are written straight into preferences, so the detail opens
        // without going through the drawer.
        prefs().putValue("passenger_id", backend.passenger(PHONE, "Sam Rider", "sam@example.com").get("_id").getAsString());
        prefs().putValue("lang", "en");
        NotificationDetailActivity.start(Robolectric.buildActivity(NotificationActivity.class).setup().get(), 2, null, "Pay by card", "Save a card in Payment",
                "You can now save a card and pay your trips with it.", "2026-12-05 18:30:00", null, "1");
        ActivityController<NotificationDetailActivity> detail = Robolectric.buildActivity(NotificationDetailActivity.class,
                ProfileTest.started(NotificationDetailActivity.class)).setup();
        // This notification is not a banner, so the normal layout is the one shown.
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.ll_normal).getVisibility());
        assertEquals("Pay by card", text(detail.get().getWindow().getDecorView(), R.id.tv_title));
        detail.get().findViewById(R.id.cv_ok).performClick();
        // The activity is destroyed right after OK, before the read log can be answered.
        detail.pause().stop().destroy();
        // Robolectric's looper clock does not move real time, so a wall-clock deadline of 1.5
        // seconds gives the reply time to arrive on its own.
        long settled = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > settled);
        // Even once the reply has come in, nothing may be started from the destroyed detail
        // screen.
        assertNull(nextStarted());
    }
}
