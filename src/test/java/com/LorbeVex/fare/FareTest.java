/*
 * Checks the fares list the drawer opens and the per-model rates screen behind each row. firstRow
 * launches FareActivity with the stored currency, car_model and "fr_cal_ty" values plus a pickup
 * point. It then waits for the adapter, expects three models and renders row 0. The first test
 * compares a pickup with surge against one without, and the second swaps the get_fare_info action
 * for a reply without detail and launches with no models.
 */
package com.LorbeVex.fare;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.LorbeVex.AppTest;
import com.LorbeVex.R;
import com.LorbeVex.fareDetail.FareDetailActivity;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FareTest extends AppTest {

    /** The first row of the fares list, as the drawer opens it for a pickup. */
    private static View firstRow(double lat, double lng) {
        FareActivity.launch(Robolectric.buildActivity(Activity.class).setup().get(), prefs().getString("Currency"),
                prefs().getString("car_model"), prefs().getInt("fr_cal_ty"), lat, lng);
        FareActivity fares = Robolectric.buildActivity(FareActivity.class, nextStarted()).setup().get();
        ListView list = fares.findViewById(R.id.lv_carlist);
        idleUntil(() -> list.getAdapter() != null);
        // Three models are stored for the signed-in passenger, so any other count means the list
        // was not built from them.
        assertEquals(3, list.getAdapter().getCount());
        // getView(0, null, list) builds the row directly from the adapter, so no layout pass is
        // needed to read its views.
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void modelsShowTheSurgeAtThePickupAndARowOpensTheModelsRates() {
        startSignedIn();
        // This pickup falls inside the surge area named in the label, and the point used at the
        // end of the test falls outside it.
        View row = firstRow(29.3770, 47.9800);
        assertEquals("Saloon", text(row, R.id.tv_modelName));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_surge_price).getVisibility());
        assertEquals("Surge x1.5 (City centre)", text(row, R.id.tv_Surge_Price));
        // The fare is by distance: the base fare row shows the base fare, the minimum fare its own row.
        assertEquals("0.50 KWD", text(row, R.id.tv_basefare));
        assertEquals("1 KWD", text(row, R.id.tv_waitingtime));

        row.findViewById(R.id.tv_more).performClick();
        FareDetailActivity detail = Robolectric.buildActivity(FareDetailActivity.class, nextStarted()).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals("Saloon", text(screen, R.id.tv_modelName));
        assertEquals("0.50 KWD", text(screen, R.id.tv_basefare));
        assertEquals("1 KWD", text(screen, R.id.tv_waitingtime));
        assertEquals("0.15 KWD", text(screen, R.id.tv_waitingCharge));
        assertEquals("3.0 KWD", text(screen, R.id.tv_km));
        assertEquals(2, ((ListView) detail.findViewById(R.id.lv_fare)).getAdapter().getCount());

        assertEquals(View.GONE, firstRow(29.0800, 48.1300).findViewById(R.id.ll_surge_price).getVisibility());
    }

    @Test
    public void aReplyWithNoDetailOrNoStoredModelsStillOpensTheList() {
        startSignedIn();
        // A good reply that carries no detail: the models show, with no surge.
        backend.actions.put("get_fare_info", (body, lang) -> Backend.reply(1, "", null, null));
        assertEquals(View.GONE, firstRow(29.3770, 47.9800).findViewById(R.id.ll_surge_price).getVisibility());

        // No models stored yet: the list opens empty.
        FareActivity.launch(Robolectric.buildActivity(Activity.class).setup().get(), "KWD", "", 1, 29.3770, 47.9800);
        FareActivity fares = Robolectric.buildActivity(FareActivity.class, nextStarted()).setup().get();
        ListView list = fares.findViewById(R.id.lv_carlist);
        idleUntil(() -> list.getAdapter() != null);
        // The adapter is still set, with zero rows, rather than left null, which is why the wait
        // above can finish.
        assertEquals(0, list.getAdapter().getCount());
    }
}
