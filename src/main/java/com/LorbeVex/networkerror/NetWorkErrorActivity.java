/*
 * Screen shown while the device is offline: Back does nothing, and it closes itself once a
 * connectivity check, repeated every three seconds, succeeds. When a customer support number is
 * stored, a button opens the SMS app addressed to that number with a prefilled message. The
 * message embeds the latest coordinates, which arrive asynchronously from LocationHelper after
 * fine-location permission is granted; until then a fixed placeholder is used. Permission grants
 * come back through EasyPermissions, which reruns the annotated methods.
 */
package com.LorbeVex.networkerror;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.LorbeVex.AppController;
import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.utils.LocationHelper;
import com.LorbeVex.utils.Logger;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.google.android.gms.maps.model.LatLng;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class NetWorkErrorActivity extends BaseActivity {

    private String smsBody;
    private LocationHelper locationHelper;
    /**
     * Replaced with "lat,lng" by each location fix; e.g. 12.5, 77.25 becomes "12.5,77.25".
     */
    private String locationText = "Mention location here";

    /**
     * Empty body, so Back does nothing; leaving relies on the network check calling finish.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * EasyPermissions calls this again once request 104 is granted; the SMS text is built at click
     * time so it holds the newest location.
     */
    @AfterPermissionGranted(104)
    public void startSmsSender() {
        smsBody = getString(R.string.need_cab_1, locationText);
        sendSmsToSupport();
    }

    private void sendSmsToSupport() {
        // sms: URI with the stored support number; the text travels in the sms_body extra.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + AppController.getInstance().getPreferenceStore().getString("customer_support")));
        intent.putExtra("sms_body", smsBody);
        startActivity(intent);
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, NetWorkErrorActivity.class));
    }

    /**
     * Created with the activity on the main thread, so the network check runs on the main thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_network_error);
        LinearLayout ll_offlineBook = findViewById(R.id.ll_offlineBook);
        // First check fires three seconds after creation; each run then reschedules itself.
        handler.postDelayed(networkCheckTask, 3000);
        // ll_offlineBook shows only when a support number is stored, since the SMS needs a
        // recipient.
        if (!TextUtils.isEmpty(AppController.getInstance().getPreferenceStore().getString("customer_support"))) {

            ll_offlineBook.setVisibility(View.VISIBLE);
        } else {
            ll_offlineBook.setVisibility(View.GONE);
        }

        ll_offlineBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSmsSender();
            }
        });

        // Starts location lookup or asks for permission at once, so a fix may be ready before the
        // user taps the button.
        getLocationAndShow();
    }

    @Override
    protected void onDestroy() {
        if (locationHelper != null) {
            locationHelper.stopLocationUpdates(true);
        }
        // The pending network check goes with the activity, so the polling stops.
        handler.removeCallbacks(networkCheckTask);
        super.onDestroy();
    }

    // Polls connectivity every 3 seconds and closes this screen once the network is back
    Runnable networkCheckTask = new Runnable() {

        @Override
        public void run() {
            if (AppController.isNetworkConnected(NetWorkErrorActivity.this)) {
                // Drop any queued copy before finishing so no check runs against a closing
                // activity.
                handler.removeCallbacks(this);
                finish();
            } else {
                // Removing first keeps at most one pending check in the queue.
                handler.removeCallbacks(this);
                handler.postDelayed(networkCheckTask, 3000);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions rerun the @AfterPermissionGranted method matching the
        // request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(101)
    public void getLocationAndShow() {

        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // First call only builds the helper; later calls restart updates if it is connected or
            // reconnect it otherwise.
            if (locationHelper == null) {
                locationHelper = new LocationHelper(this, true, new LocationHelper.LocationCallback() {
                    @Override
                    public void onLocationResult(Location location, int status) {
                        // Null fixes are ignored, leaving the previous locationText in place.
                        if (location != null) {
                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            double latitude = latLng.latitude;
                            double longitude = latLng.longitude;

                            String lattitude = String.valueOf(latitude);
                            String longitutde = String.valueOf(longitude);
                            locationText = lattitude + "," + longitutde;
                            Logger.log("CurrenLATLNG", locationText);
                        }

                    }
                });
            } else if (locationHelper.isConnected()) {
                locationHelper.startLocationUpdates();
            } else {
                locationHelper.connect();
            }
        } else {
            // Request code 101 matches the annotation above, so a grant calls this method again.
            EasyPermissions.requestPermissions(this, getString(R.string.pm_location), 101, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // Code 100 with RESULT_OK retries the location lookup; any other result shows a
                // bottom dialog whose Enable action retries and whose Cancel just closes it.
                if (resultCode == RESULT_OK) {
                    getLocationAndShow();
                } else {
                    UiUtils.showBottomDialog(this, getString(R.string.dia_t_gps), getString(R.string.dia_m_gps_man),
                            getString(R.string.enable),
                            getString(R.string.cancel),
                            new AlertDialogFragment.DialogActionListener() {
                                @Override
                                public void onAction(DialogFragment dialog) {
                                    getLocationAndShow();
                                    dialog.dismiss();
                                }
                            }, new AlertDialogFragment.DialogActionListener() {
                                @Override
                                public void onAction(DialogFragment dialog) {
                                    dialog.dismiss();
                                }
                            }, false);
                }
                break;
        }
    }
}
