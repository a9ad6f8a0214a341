/*
 * Checks the favourites screen: the empty message, the Home and Work slots, a list for the other
 * favourites, and the intent each tap sends to ManageFavActivity. favourites launches the screen
 * the way the drawer does. add posts a favourite through the backend's add_favourite action.
 * opened checks the intent's target and joins its extras into one string, so one assertion covers
 * them all.
 */
package com.LorbeVex.favourites;

import static com.LorbeVex.placesearch.PlaceSteps.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.manageFavourite.ManageFavActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FavouritesTest extends AppTest {

    /** The list as the drawer opens it. */
    public static FavouritesActivity favourites() {
        Activity drawer = Robolectric.buildActivity(Activity.class).setup().get();
        FavouritesActivity.launch(drawer);
        return Robolectric.buildActivity(FavouritesActivity.class, nextStarted()).setup().get();
    }

    public static void add(String name, String icon, String place, double lat, double lng) {
        // Keys are unquoted and text values sit in single quotes, while latitude and longitude go
        // in as bare numbers from string concatenation.
        call(backend, "add_favourite", "{passenger_id:'" + prefs().getString("passenger_id") + "',p_favourite_place:'" + place
                + "',p_fav_latitude:" + lat + ",p_fav_longtitute:" + lng + ",p_fav_locationtype:'" + name + "',fav_icon:'" + icon + "'}");
    }

    private static String opened(Intent intent) {
        assertEquals(ManageFavActivity.class.getName(), intent.getComponent().getClassName());
        // Joining with "|" lets one assertEquals compare six extras; an absent parcelable prints
        // as "null" while the empty strings leave nothing between the bars.
        return intent.getStringExtra("search_from") + "|" + intent.getStringExtra("address") + "|" + intent.getStringExtra("extra_text")
                + "|" + intent.getParcelableExtra("latlng") + "|" + intent.getBooleanExtra("search_type", false) + "|"
                + intent.getStringExtra("fav_type");
    }

    @Test
    public void homeWorkAndOthersOpenForEditingAndTheAddCardOpensANewOne() {
        startSignedIn();
        FavouritesActivity empty = favourites();
        TextView noData = view(empty, R.id.tv_nodata);
        // The no-data text appears only after the fetch returns, so the test waits for it before
        // reading its text.
        idleUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("You have no favourite places yet", noData.getText().toString());

        add("Home", "1", "Salwa Co-op, Salwa, Kuwait", 29.298, 48.078);
        add("Work", "2", "Ministries Complex, Mirqab, Kuwait", 29.362, 47.978);
        add("Gym", "3", "Marina Mall, Salmiya, Kuwait", 29.3435, 48.0636);
        FavouritesActivity list = favourites();
        TextView home = view(list, R.id.tv_home_location_name);
        idleUntil(() -> home.getText().length() > 0);
        assertEquals("Salwa Co-op, Salwa, Kuwait", home.getText().toString());
        assertEquals("Ministries Complex, Mirqab, Kuwait", ((TextView) view(list, R.id.tv_work_location_name)).getText().toString());
        assertFalse(view(list, R.id.tv_nodata).isShown());
        ListView others = view(list, R.id.lv_fav);
        // Only the Gym favourite lands here, because the Home and Work types fill their own slots
        // above.
        assertEquals(1, others.getAdapter().getCount());

        view(list, R.id.ll_home).performClick();
        // For Home, both search_from and fav_type read "1", matching its icon, and search_type
        // false marks an edit; the Gym row below gives "3" for both.
        assertEquals("1|Salwa Co-op, Salwa, Kuwait|Home|" + new LatLng(29.298, 48.078) + "|false|1", opened(nextStarted()));
        // performItemClick(null, 0, 0) fires the list's item click listener for position 0 without
        // needing a row view.
        others.performItemClick(null, 0, 0);
        assertEquals("3|Marina Mall, Salmiya, Kuwait|Gym|" + new LatLng(29.3435, 48.0636) + "|false|3", opened(nextStarted()));
        // With Home and Work taken, the add card opens a new Other.
        view(list, R.id.cv_add_fav).performClick();
        // A new favourite carries empty strings, no latlng, search_type true and fav_type "3":
        // "|||null|true|3".
        assertEquals("|||null|true|3", opened(nextStarted()));
    }
}
