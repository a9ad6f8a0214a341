/*
 * Checks that the place picker returns the chosen place to its caller for four sources: the search
 * dialog's predictions, the airport list, favourites and nearby places. picker builds the screen
 * from its own intent with a drop search type. pick waits until a list holds the expected number
 * of rows and then clicks one. result waits for the screen to finish and flattens the returned
 * intent into one string, so each case is a single comparison.
 */
package com.LorbeVex.placepicker;

import static com.LorbeVex.placesearch.PlaceSteps.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.widgets.PlacePickerDialog;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PlacePickerTest extends AppTest {

    /** The picker as its own intent runs it: a drop (2) near the given place. */
    public static PlacePickerActivity picker(String address) {
        // The request uses the extra key search_type, while the reply is read under searchtype in
        // result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlacePickerActivity.class)
                .putExtra("search_type", 2).putExtra("address", address).putExtra("latlng", new LatLng(29.3897, 48.0037));
        return Robolectric.buildActivity(PlacePickerActivity.class, intent).setup().get();
    }

    /** The place the picker handed back, as "address @ lat,lng airport". */
    private static String result(PlacePickerActivity picker) {
        // The result intent is read only after the picker has finished.
        idleUntil(picker::isFinishing);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(2, result.getIntExtra("searchtype", 0));
        LatLng at = result.getParcelableExtra("latlng");
        // For example, a favourite at 29.3828, 47.9795 that is not an airport comes back as its
        // name followed by " @ 29.3828,47.9795 false".
        return result.getStringExtra("address") + " @ " + at.latitude + "," + at.longitude + " " + result.getBooleanExtra("isAirport", false);
    }

    /** Row pos of a list once it holds rows: its view id (or the row, 0) is clicked. */
    private static void pick(ListView list, int rows, int pos, int id) {
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        // With id 0 the ListView's item-click listener fires with no row view.
        if (id == 0) {
            list.performItemClick(null, pos, 0);
        } else {
            // Otherwise a fresh row is made through getView and its inner view is clicked, which
            // only works when the adapter sets that click listener inside getView.
            list.getAdapter().getView(pos, null, list).findViewById(id).performClick();
        }
    }

    @Test
    public void searchAirportFavouriteAndNearbyPlacesAreHandedBack() {
        startSignedIn();
        // The favourite is stored on the backend before the picker opens, so the favourites list
        // loads it.
        call(backend, "add_favourite", "{passenger_id:'" + prefs().getString("passenger_id") + "',p_favourite_place:'Seif Palace',"
                + "p_fav_latitude:29.3828,p_fav_longtitute:47.9795,p_fav_locationtype:'Office',fav_icon:'3'}");

        PlacePickerActivity search = picker("Kuwait Towers");
        view(search, R.id.autoCompleteTextView).performClick();
        // The tap opens the search as a dialog fragment, and the wait lasts until that fragment's
        // dialog exists.
        idleUntil(() -> dialog(search) != null);
        ((EditText) dialog(search).getDialog().findViewById(R.id.et_search)).setText("Marina");
        RecyclerView predictions = dialog(search).getDialog().findViewById(R.id.rv_place);
        idleUntil(() -> predictions.getAdapter().getItemCount() == 1);
        // The predictions list must be measured and laid out before holder 0 exists to be clicked.
        predictions.measure(0, 0);
        predictions.layout(0, 0, 320, 1000);
        predictions.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Marina Mall, Salmiya, Kuwait @ 29.3435,48.0636 false", result(search));

        PlacePickerActivity picker = picker("Kuwait Towers");
        view(picker, R.id.ll_airport).performClick();
        // The airport list holds two rows, and the second one comes back flagged as an airport.
        pick(view(picker, R.id.lv_airport), 2, 1, 0);
        assertEquals("Airport Terminal 4 @ 29.233,47.979 true", result(picker));

        picker = picker("Kuwait Towers");
        view(picker, R.id.tv_favplaces).performClick();
        pick(view(picker, R.id.lv_favplaces), 1, 0, R.id.ll_favlist);
        assertEquals("Seif Palace @ 29.3828,47.9795 false", result(picker));
        // A favourite with a drop place of its own gives that place's point.
        call(backend, "add_favourite", "{passenger_id:'" + prefs().getString("passenger_id") + "',p_favourite_place:'Seif Palace',"
                + "p_fav_latitude:29.3828,p_fav_longtitute:47.9795,p_fav_locationtype:'Museum',fav_icon:'3',"
                + "d_favourite_place:'Scientific Center',d_fav_latitude:29.3504,d_fav_longtitute:48.0926}");
        picker = picker("Kuwait Towers");
        view(picker, R.id.tv_favplaces).performClick();
        // With two favourites stored, the second is the one that has a drop place, and the picker
        // hands back the drop point instead of the favourite's own point.
        pick(view(picker, R.id.lv_favplaces), 2, 1, R.id.ll_favlist);
        assertEquals("Scientific Center @ 29.3504,48.0926 false", result(picker));

        picker = picker("Kuwait Towers");
        view(picker, R.id.tv_nearbyplaces).performClick();
        // The nearby list must hold 20 places before its first row is chosen.
        pick(view(picker, R.id.lv_nearbyplaces), 20, 0, R.id.ll_nearestLay);
        assertEquals("Khaitan @ 29.276,47.971 false", result(picker));
    }

    private static PlacePickerDialog dialog(PlacePickerActivity picker) {
        // Returns the first PlacePickerDialog whose dialog has been created, or null while there
        // is none, which the wait after the tap relies on.
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlacePickerDialog && ((PlacePickerDialog) fragment).getDialog() != null) {
                return (PlacePickerDialog) fragment;
            }
        }
        return null;
    }
}
