/*
 * Hosts a PlacePickerFragment in the activity's container and pairs it with a PlacePresenterImpl
 * built from the launch intent's search_type (default 1), search_from (default 0), address and
 * latlng extras.
 */
package com.LorbeVex.placepicker;

import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.placepicker.repository.PlaceRepositoryImpl;
import com.LorbeVex.utils.UiUtils;

public class PlacePickerActivity extends BaseActivity {

    PlacePickerFragment fragment;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relies on onCreate having set fragment; results are passed on so the fragment can handle
        // requests it started.
        fragment.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setSlideTransition(getWindow(), this);
        setContentView(R.layout.act_container);

        fragment = PlacePickerFragment.newInstance();

        Intent intent = getIntent();

        // The presenter is not kept in a field here; the fragment is passed to it as its view.
        new PlacePresenterImpl(new PlaceRepositoryImpl(this), fragment,
                intent.getIntExtra("search_type", 1),
                intent.getIntExtra("search_from", 0),
                intent.getStringExtra("address"),
                intent.getParcelableExtra("latlng"));

        // Runs after the presenter has been built with the fragment.
        UiUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
    }
}
