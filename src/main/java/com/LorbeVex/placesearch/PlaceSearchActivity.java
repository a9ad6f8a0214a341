/*
 * Hosts the place-search screen. start packs the search type, pickup and drop addresses,
 * coordinates and drop-only flag into intent extras, then launches this activity for a result with
 * request code 2345. onCreate reads those extras back, builds a PlaceSearchPresenterImpl that
 * binds itself to a new PlaceSearchFragment, and puts the fragment into the container. Results of
 * activities started from here are forwarded to the fragment.
 */
package com.LorbeVex.placesearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.placesearch.repository.PlaceSearchRepositoryImpl;
import com.LorbeVex.utils.UiUtils;
import com.google.android.gms.maps.model.LatLng;

public class PlaceSearchActivity extends BaseActivity {

    PlaceSearchFragment fragment;

    /**
     * The keys written here must match the ones read in onCreate. The caller gets the outcome in
     * its own onActivityResult under request code 2345.
     */
    public static void start(int place_type, Activity act
            , String pickup_address, LatLng pickup_latlng
            , String drop_address, LatLng drop_latlng, boolean bDropOnly) {

        Intent intent = new Intent(act, PlaceSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("location_search_type", place_type);
        bundle.putString("pickup_address", pickup_address);
        bundle.putParcelable("pickup_latlng", pickup_latlng);
        bundle.putString("drop_address", drop_address);
        bundle.putParcelable("drop_latlng", drop_latlng);
        bundle.putBoolean("drop_only", bDropOnly);
        intent.putExtras(bundle);
        act.startActivityForResult(intent, 2345);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // fragment is assigned in onCreate, which runs before any result is delivered, including
        // after the activity is recreated.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.setSlideTransition(getWindow(), this);
        setContentView(R.layout.act_container);

        fragment = PlaceSearchFragment.newInstance();
        Intent intent = getIntent();
        // Defaults to 1, the pickup search, when no type extra is present.
        int place_type = intent.getIntExtra("location_search_type", 1);
        String pickup_address = intent.getStringExtra("pickup_address");
        LatLng pickup_latlng = intent.getParcelableExtra("pickup_latlng");
        String drop_address = intent.getStringExtra("drop_address");
        LatLng drop_latlng = intent.getParcelableExtra("drop_latlng");
        boolean bDropOnly = intent.getBooleanExtra("drop_only", false);

        // The presenter is not stored here; its constructor passes itself to the fragment through
        // setPresenter.
        new PlaceSearchPresenterImpl(new PlaceSearchRepositoryImpl(PlaceSearchActivity.this),
                fragment, place_type, pickup_address, pickup_latlng, drop_address, drop_latlng, bDropOnly);
        UiUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
    }
}
