/*
 * Drives the add/edit favourite screen, reached from the favourites list, and reads what was saved
 * straight back from the fake backend. The first test adds a new favourite. Save is refused until
 * there is an address, then until a type is picked. It then takes a place from the search dialog,
 * refuses a name already used and saves under a free one. The second test edits Home by dragging
 * the map, saves it, and then deletes it. A cancelled delete keeps Home; a confirmed one removes
 * it. Waits use idleUntil, because address lookups and server replies finish after the click that
 * starts them.
 */
package com.LorbeVex.manageFavourite;

import static com.LorbeVex.placesearch.PlaceSteps.call;
import static com.LorbeVex.placesearch.PlaceSteps.drag;
import static com.LorbeVex.placesearch.PlaceSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.favourites.FavouritesActivity;
import com.LorbeVex.favourites.FavouritesTest;
import com.LorbeVex.widgets.PlaceSearchDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ManageFavouriteTest extends AppTest {

    /**
     * Calls get_favourite_list directly with the signed-in passenger's id from prefs. The tests
     * then read its status and its detail array, where the favourite added first sits at index 0.
     */
    private static JsonObject saved() {
        return call(backend, "get_favourite_list", "{passenger_id:'" + prefs().getString("passenger_id") + "'}");
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /**
     * Returns the first PlaceSearchDialog fragment that has a dialog, or null. A fragment that is
     * attached but has no dialog yet does not count, so idleUntil waits until the dialog really
     * exists.
     */
    private static PlaceSearchDialog search(ManageFavActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlaceSearchDialog && ((PlaceSearchDialog) fragment).getDialog() != null) {
                return (PlaceSearchDialog) fragment;
            }
        }
        return null;
    }

    @Test
    public void aNewFavouriteNeedsAnAddressAndAFreeNameAndTakesAPlaceFromTheSearch() {
        startSignedIn();
        FavouritesTest.add("Gym", "3", "Salwa Co-op, Salwa, Kuwait", 29.298, 48.078);
        FavouritesActivity list = FavouritesTest.favourites();
        view(list, R.id.cv_add_fav).performClick();
        ManageFavActivity screen = Robolectric.buildActivity(ManageFavActivity.class, nextStarted()).setup().get();
        // With no address yet, Save is refused with the info_map_picker toast before any other
        // check.
        view(screen, R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.info_map_picker), toast());

        // The device finds its place: the address under the pin is looked up.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(29.3898);
        here.setLongitude(48.0036);
        // A simulated GPS fix moves the pin, and the address under it is then looked up.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        TextView address = view(screen, R.id.tv_location);
        idleUntil(() -> address.getText().toString().equals("Kuwait Towers, Dasman, Kuwait"));
        // Other is chosen with no name typed, so Save is now refused with info_fav instead.
        view(screen, R.id.rb_other).performClick();
        view(screen, R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.info_fav), toast());

        view(screen, R.id.iv_search).performClick();
        idleUntil(() -> search(screen) != null);
        ((EditText) search(screen).getDialog().findViewById(R.id.et_search)).setText("Marina");
        RecyclerView predictions = search(screen).getDialog().findViewById(R.id.rv_place);
        idleUntil(() -> predictions.getAdapter().getItemCount() == 1);
        // Robolectric does not lay out the dialog's list by itself. Without this measure and
        // layout, no view holder exists and the lookup for position 0 returns null.
        predictions.measure(0, 0);
        predictions.layout(0, 0, 320, 1000);
        predictions.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleUntil(() -> address.getText().toString().equals("Marina Mall, Salmiya, Kuwait"));
        ((EditText) view(screen, R.id.edt_favourite)).setText("Gym");
        view(screen, R.id.btn_save).performClick();
        // The name Gym is taken, so the save is refused with a toast and the screen stays open.
        idleUntil(() -> toast().equals("You already have a favourite place named Gym"));
        assertFalse(screen.isFinishing());
        ((EditText) view(screen, R.id.edt_favourite)).setText("Pool");
        view(screen, R.id.btn_save).performClick();
        idleUntil(screen::isFinishing);
        // The new favourite is read at index 1, after the one added first. It keeps the Marina
        // Mall place and its latitude, to within 1e-9.
        JsonObject gym = saved().getAsJsonArray("detail").get(1).getAsJsonObject();
        assertEquals("Pool", gym.get("fav_loction_type").getAsString());
        assertEquals("3", gym.get("fav_icon").getAsString());
        assertEquals("Marina Mall, Salmiya, Kuwait", gym.get("p_favourite_place").getAsString());
        assertEquals(29.3435, gym.get("p_fav_latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void aDraggedHomeIsSavedAndDeletedAfterConfirming() {
        startSignedIn();
        FavouritesTest.add("Home", "1", "Kuwait Towers, Dasman, Kuwait", 29.3897, 48.0037);
        FavouritesActivity list = FavouritesTest.favourites();
        idleUntil(() -> view(list, R.id.ll_home).isShown());
        view(list, R.id.ll_home).performClick();
        Intent edit = nextStarted();
        // Opens with the same intent the Home row started, with the device placed at 29.3898,
        // 48.0036.
        ManageFavActivity screen = open(ManageFavActivity.class, edit, 29.3898, 48.0036);
        TextView address = view(screen, R.id.tv_location);
        idleUntil(() -> address.getText().toString().equals("Kuwait Towers, Dasman, Kuwait"));
        // A drag of 220 by 180 moves the map under the pin, and the new centre's address replaces
        // the saved one.
        drag(screen.getSupportFragmentManager().findFragmentById(R.id.map).getView(), 220, 180);
        idleUntil(() -> address.getText().toString().equals("Dasman Palace, Dasman, Kuwait"));
        view(screen, R.id.btn_save).performClick();
        idleUntil(screen::isFinishing);
        JsonObject home = saved().getAsJsonArray("detail").get(0).getAsJsonObject();
        assertEquals("Dasman Palace, Dasman, Kuwait", home.get("p_favourite_place").getAsString());
        assertEquals("Home", home.get("fav_loction_type").getAsString());

        // The same edit intent opens Home again, now saved, and this time the delete button is
        // waited for.
        ManageFavActivity again = open(ManageFavActivity.class, edit, 29.3898, 48.0036);
        idleUntil(() -> view(again, R.id.cv_delete).isShown());
        view(again, R.id.cv_delete).performClick();
        idleUntil(() -> alert(again) != null);
        // Cancel in the confirmation leaves the favourite in place, so one entry is still saved.
        clickAlert(again, R.id.tv_dia_cancel);
        assertEquals(1, saved().getAsJsonArray("detail").size());
        view(again, R.id.cv_delete).performClick();
        idleUntil(() -> alert(again) != null);
        clickAlert(again, R.id.tv_dia_done);
        idleUntil(again::isFinishing);
        // With nothing left, the list answers with status 0 and an empty or absent set of entries.
        assertEquals(0, saved().get("status").getAsInt());
        assertFalse(saved().getAsJsonArray("detail").size() > 0);
    }
}
