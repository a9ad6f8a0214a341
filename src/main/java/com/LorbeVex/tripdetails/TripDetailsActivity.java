/*
 * Opens the detail screen for one trip id. start puts the id into the intent under "trip_id", and
 * onCreate reads it back, builds the repository and presenter around a new fragment, and places
 * that fragment in the container.
 */
package com.LorbeVex.tripdetails;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.tripdetails.repository.TripDetailRepositoryImpl;
import com.LorbeVex.utils.UiUtils;

/**
 * Hosts the detail screen of one finished trip; the presenter is built here and wires itself into
 * the fragment through setPresenter.
 */
public class TripDetailsActivity extends BaseActivity {

    public static void start(Activity activity, int tripId) {
        Intent intent = new Intent(activity, TripDetailsActivity.class);
        intent.putExtra("trip_id", tripId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_container);

        TripDetailFragment fragment = TripDetailFragment.newInstance();
        // When the extra is missing, the trip id is 0, and the presenter receives it unchanged.
        new TripDetailPresenterImpl(new TripDetailRepositoryImpl(), fragment,
                getIntent().getIntExtra("trip_id", 0));
        UiUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
    }
}
