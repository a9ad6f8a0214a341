/*
 * Hosts the fare calculation screen and relays local status broadcasts to its presenter. start()
 * packs the trip id, a text and a trip-status flag into the intent, and onCreate reads them back
 * to build the presenter around a fresh fragment and a PaymentPresenter. A receiver registered
 * with LocalBroadcastManager for "com.grand.status" forwards the status and text of each broadcast
 * to that presenter until onDestroy unregisters it.
 */
package com.LorbeVex.paymenttype;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.paymenttype.presenter.PaymentPresenter;
import com.LorbeVex.utils.UiUtils;

public class PaymentTypeActivity extends BaseActivity {

    private StatusReceiver statusReceiver;

    /**
     * These extra keys must match the ones read in onCreate.
     */
    public static void start(Activity activity, String text, String tripId, boolean isTripStatus) {
        Intent intent = new Intent(activity, PaymentTypeActivity.class);
        intent.putExtra("trip_id", tripId);
        intent.putExtra("extra_text", text);
        intent.putExtra("extra_boolean",isTripStatus);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setSlideTransition(getWindow(), this);
        setContentView(R.layout.act_container);
        FareCalculationFragment fragment = FareCalculationFragment.newInstance();
        Intent intent = getIntent();
        // A missing extra_boolean defaults to false, and missing string extras reach the presenter
        // as null.
        statusReceiver = new StatusReceiver(new FareCalculationPresenterImpl(new PaymentPresenter(this), fragment, intent.getStringExtra("trip_id"), intent.getStringExtra("extra_text"),intent.getBooleanExtra("extra_boolean",false)));
        UiUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter("com.grand.status"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in onCreate; without it the receiver, and the
        // presenter it holds, would stay reachable from LocalBroadcastManager after the activity
        // is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {

    }

    private static class StatusReceiver extends BroadcastReceiver {

        private PaymentTypePresenter presenter;

        public StatusReceiver(PaymentTypePresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("recevie","receiv");
            // A broadcast without extra_status reaches the presenter as status 503.
            presenter.onStatusReceived(intent.getIntExtra("extra_status", 503), intent.getStringExtra("extra_text"));
        }
    }

}
