/*
 * Opens the fare list screen. launch packs the currency, the serialized model list, the
 * calculation type and the coordinates into the intent. onCreate reads them back to build the
 * fragment and its presenter. The presenter registers itself with the fragment while it is being
 * constructed, so this activity keeps no reference to it.
 */
package com.LorbeVex.fare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.fare.remote.FareRemoteSourceImpl;
import com.LorbeVex.utils.UiUtils;

public class FareActivity extends BaseActivity {

    /**
     * @param context         - activity context
     * @param currency        - currency to be displayed
     * @param fareCalcModel   - fare calculation type
     * @param modelDetailList - serialized model list from {@link com.LorbeVex.splash.model.data.GetCoreResponse}
     */
    public static void launch(final Activity context,
                              final String currency,
                              final String modelDetailList,
                              final int fareCalcModel,
                              final double latitude,
                              final double longitude) {
        // These extra keys must match the keys that onCreate reads. A renamed key silently falls
        // back to that read's default.
        final Intent intent = new Intent(context, FareActivity.class);
        intent.putExtra("Currency", currency);
        intent.putExtra("fr_cal_ty", fareCalcModel);
        intent.putExtra("car_model", modelDetailList);
        intent.putExtra("lat", latitude);
        intent.putExtra("lng", longitude);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setSlideTransition(getWindow(), this);
        setContentView(R.layout.act_container);
        final Intent intent = getIntent();
        // A missing type falls back to 2, and missing coordinates fall back to 0.
        final FareFragment fragment = FareFragment.newInstance(intent.getIntExtra("fr_cal_ty", 2));
        // Create the presenter
        new FarePresenterImpl(
                fragment,
                intent.getStringExtra("Currency"),
                intent.getStringExtra("car_model"),
                new FareRemoteSourceImpl(this),
                intent.getDoubleExtra("lat", 0),
                intent.getDoubleExtra("lng", 0)
        );

        // The fragment is attached only after the presenter exists, so its first onResume finds a
        // presenter and starts the fetch.
        UiUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
    }
}
