/*
 * Full-screen map for choosing a point. It starts at the address and coordinates passed to launch,
 * lets the user drag the map, and looks up the address of each point where dragging stops. Lookups
 * go through a reused task posted to a Handler and sent to DirectionsHelper. The answer lands in
 * addressCallback, which stores and shows it. Confirming returns the chosen address and
 * coordinates to the caller as the activity result, and it is refused while no address is known.
 */
package com.LorbeVex.mapPicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import androidx.transition.Fade;
import androidx.transition.TransitionManager;

import com.LorbeVex.AppController;
import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.utils.maps.DirectionsHelper;
import com.LorbeVex.widgets.DragPlacePicker;
import com.LorbeVex.widgets.FontTextView;
import com.google.android.gms.maps.model.LatLng;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class MapPickerAct extends BaseActivity implements View.OnClickListener {
    private Handler handler = new Handler();
    private LatLng selectedLatLng;
    private String selectedAddress;
    private MapLocationTask lookupTask;
    private FontTextView pickLabel;
    private MaterialProgressBar progressBar;
    private DirectionsHelper placesApi;
    /**
     * Only success is handled. After a failure or error the progress bar stays visible and
     * selectedAddress stays empty, so pressing OK keeps showing the hint toast.
     */
    private ApiCallback<String[]> addressCallback = new ApiCallback<String[]>() {
        @Override
        public void onSuccess(String[] response) {
            selectedAddress = response[0];
            showAddress(selectedAddress);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Throwable throwable) {
        }

        @Override
        public void onError(String[] response) {
        }
    };
    private CardView pickUpCard;

    /**
     * The caller receives the result in onActivityResult under request code 1245. A searchType of
     * 1 selects the pickup marker and green circle, and any other value selects the drop marker
     * and red circle.
     */
    public static void launch(String address, LatLng latLng,
                              Activity activity, int searchType) {
        Intent intent = new Intent(activity, MapPickerAct.class);
        intent.putExtra("address", address);
        intent.putExtra("latlng", latLng);
        intent.putExtra("searchtype", searchType);
        activity.startActivityForResult(intent, 1245);
    }

    /**
     * Fades the label change within the card instead of swapping the text abruptly.
     */
    private void showAddress(String address) {
        Fade transition = new Fade();
        transition.setMode(3);
        TransitionManager.beginDelayedTransition(pickUpCard, transition);
        pickLabel.setText(address);
    }

    /**
     * A lookup posted but not yet run is dropped and replaced, so fast successive drags send only
     * the last point. The helper answers only the latest point it was asked for.
     */
    public void lookupAddress(double lat, double lng) {
        // Created on the first lookup, not in onCreate.
        if (placesApi == null) placesApi = new DirectionsHelper();

        if (lookupTask == null) lookupTask = new MapLocationTask(this);
        handler.removeCallbacks(lookupTask);
        lookupTask.callback = addressCallback;
        lookupTask.latitude = lat;
        lookupTask.longitude = lng;
        handler.post(lookupTask);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cv_ok:
                // selectedAddress is empty while a lookup is running, because onLocationSelected
                // clears it, and also after a lookup that failed. A point without a known address
                // therefore cannot be confirmed.
                if (TextUtils.isEmpty(selectedAddress)) {
                    UiUtils.showShortToast(this, getString(R.string.info_map_picker));
                } else {
                    // Reuses the launching intent, so extras not overwritten here, such as
                    // searchtype, also go back to the caller.
                    Intent intent = getIntent();
                    intent.putExtra("address", selectedAddress);
                    intent.putExtra("latlng", selectedLatLng);
                    setResult(RESULT_OK, intent);
                    // With the result already set, going back finishes the screen and delivers it.
                    onBackPressed();
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_map_picker);
        pickLabel = (FontTextView) findViewById(R.id.tv_pick_lbl);
        pickUpCard = (CardView) findViewById(R.id.cv_pick_up);
        final DragPlacePicker picker = (DragPlacePicker) findViewById(R.id.mp_picker);
        progressBar = (MaterialProgressBar) findViewById(R.id.mpb_bar);
        findViewById(R.id.cv_ok).setOnClickListener(this);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        if (AppController.getInstance().isArabic())
            ivBack.setRotation(0);


        picker.initMap(this, new DragPlacePicker.DragPlacePickerListener() {
            @Override
            public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
                Intent intent = getIntent();
                // The initial address and point are read only once the map is ready, because
                // moveToLocation needs the map.
                selectedAddress = intent.getStringExtra("address");

                // changing marker icon based on search type
                int searchType = intent.getIntExtra("searchtype", 1);
                int markerImg = searchType == 1 ?
                        R.drawable.ic_pick_man : R.drawable.ic_drop_blue_man;
                picker.setMarkerImageResource(markerImg);
                int circleImg = searchType == 1 ?
                        R.drawable.circle_green : R.drawable.circle_red;
                selectedLatLng = intent.getParcelableExtra("latlng");

                showAddress(selectedAddress);
                pickLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(androidx.appcompat.content.res.AppCompatResources.getDrawable(
                        MapPickerAct.this, circleImg), null, null, null);
                picker.moveToLocation(selectedLatLng);
            }

            @Override
            public void onDragStarted() {
            }

            @Override
            public void onDragFinished() {
            }

            @Override
            public void onLocationSelected(LatLng location) {
                progressBar.setVisibility(View.VISIBLE);
                showAddress(getString(R.string.fetching_address));
                selectedAddress = "";
                selectedLatLng = location;
                lookupAddress(location.latitude, location.longitude);
            }


        });

    }

    /**
     * Same pattern as the task in RetrofitFavouriteService: one instance whose fields are
     * rewritten before each post, with run passing them to DirectionsHelper.
     */
    private class MapLocationTask implements Runnable {
        Context context;
        ApiCallback<String[]> callback;
        double latitude, longitude;

        MapLocationTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            placesApi.fetchLocation(context.getApplicationContext(), callback, latitude, longitude, false);
        }
    }


}
