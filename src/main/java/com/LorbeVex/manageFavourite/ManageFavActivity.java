/*
 * Hosts the favourite screen. start packs the caller's values into Intent extras, and onCreate
 * reads them back, connects a FavouriteFragment to a FavouritePresenterImpl backed by
 * RetrofitFavouriteService, and puts the fragment in the container.
 */
package com.LorbeVex.manageFavourite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.manageFavourite.service.RetrofitFavouriteService;
import com.LorbeVex.utils.UiUtils;
import com.google.android.gms.maps.model.LatLng;

public class ManageFavActivity extends BaseActivity {

    public static void start(Activity act, String from, String type,
                             String address, LatLng latLng, boolean edit, String label) {
        // The extra keys, not the parameter names, decide which presenter argument gets each
        // value. type is stored under "address" and becomes the fourth constructor argument, and
        // address is stored under "extra_text" and becomes the fifth.
        Intent intent = new Intent(act, ManageFavActivity.class);
        intent.putExtra("search_from", from);
        intent.putExtra("address", type);
        intent.putExtra("extra_text", address);
        intent.putExtra("latlng", latLng);
        intent.putExtra("search_type", edit);
        intent.putExtra("fav_type", label);
        UiUtils.startActivityWithTransition(intent, act);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setSlideTransition(getWindow(), this);
        setContentView(R.layout.act_container);
        FavouriteFragment fragment = FavouriteFragment.newInstance();
        Intent intent = getIntent();
        // The presenter is built before the fragment is attached. A missing "search_type" extra
        // reads as false.
        new FavouritePresenterImpl(fragment,
                new RetrofitFavouriteService(this),
                intent.getStringExtra("search_from"),
                intent.getStringExtra("address"),
                intent.getStringExtra("extra_text"),
                (LatLng) intent.getParcelableExtra("latlng"),
                intent.getBooleanExtra("search_type", false),
                intent.getStringExtra("fav_type"));
        // Replaces whatever is in the container layout with the new fragment.
        UiUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
    }
}
