/*
 * Hosts the rating screen. launch packs the trip JSON, trip id and completion flag into the
 * intent, and onCreate reads them back into a RatingPresenter bound to a new RatingFragment. The
 * presenter is built before the fragment is attached, so the fragment already holds it when it
 * starts.
 */
package com.LorbeVex.rating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.service.TripInStatusServices;
import com.LorbeVex.utils.Logger;
import com.LorbeVex.utils.UiUtils;

public class RatingActivity extends BaseActivity {
    public static void launch(Activity activity, String tripData, String trip_id, boolean isCompleted) {
        Intent intent = new Intent(activity, RatingActivity.class);
        Logger.log("TridId--  ",trip_id);
        intent.putExtra("trip_id", trip_id);
        intent.putExtra("extra_text", tripData);
        intent.putExtra("extra_boolean", isCompleted);

        // The trip status service is stopped before the rating screen opens.
        activity.stopService(new Intent(activity, TripInStatusServices.class));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_container);

        RatingFragment fragment = RatingFragment.newInstance();
        Intent intent = getIntent();
        // These extra keys must match the ones written in launch; a missing flag reads as false.
        new RatingPresenter(fragment,
                intent.getStringExtra("extra_text"),
                intent.getStringExtra("trip_id"),
                intent.getBooleanExtra("extra_boolean", false));
        UiUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on the rating screen.
    }
}
