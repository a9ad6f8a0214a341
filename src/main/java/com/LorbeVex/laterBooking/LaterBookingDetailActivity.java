/*
 * Hosts the later-booking detail screen. start packs a booking as JSON into the launching intent.
 * onCreate rebuilds that booking, wires a presenter to a new LaterBookingFragment and shows the
 * fragment in the container. While the screen is started, a local broadcast receiver passes status
 * updates for the shown trip to the presenter.
 */
package com.LorbeVex.laterBooking;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.book.model.data.BookResponse;
import com.LorbeVex.laterBooking.remote.LaterBookingRemote;
import com.LorbeVex.utils.UiUtils;
import com.google.gson.Gson;

public class LaterBookingDetailActivity extends BaseActivity {

    public LaterBookingDetailActivity.StatusReceiver statusReceiver;
    public LaterBookingPresenter presenter;

    public static void start(Activity context, int tripId, BookResponse.Detail detail) {
        Intent booklaterIntent = new Intent(context, LaterBookingDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("trip_id", tripId);
        // The booking is serialized with Gson to a string under extra_text, and onCreate parses it
        // back into a Detail.
        bundle.putString("extra_text", new Gson().toJson(detail));
        booklaterIntent.putExtras(bundle);
        UiUtils.startActivityWithTransition(booklaterIntent, context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setSlideTransition(getWindow(), this);
        setContentView(R.layout.act_container);

        LaterBookingFragment bookingFragment = LaterBookingFragment.newInstance();

        BookResponse.Detail detail = new Gson().fromJson(getIntent().getStringExtra("extra_text"), BookResponse.Detail.class);
        // The presenter is built before the fragment is placed, and the receiver holds this same
        // presenter, so broadcasts and the screen share one booking state.
        presenter = new LaterBookingPresenterImpl(new LaterBookingRemote(), bookingFragment, detail);
        statusReceiver = new LaterBookingDetailActivity.StatusReceiver(this.presenter);

        UiUtils.replaceFragment(getSupportFragmentManager(), bookingFragment,
                R.id.lay_fr_container);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This registration pairs with the unregister in onStop, so status broadcasts are only
        // handled while the activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter("com.grand.status"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (statusReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        }
    }

    /**
     * Receiver class.
     * Updates the shown trip when a status broadcast for it arrives.
     */

    private static class StatusReceiver extends BroadcastReceiver {
        private LaterBookingPresenter presenter;

        public StatusReceiver(LaterBookingPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // With no booking there is no trip id to compare against, so the broadcast is ignored.
            if (this.presenter.getBookingDetail() == null)
                return;
            // The trip id arrives as an int under extra_text; a broadcast without it reads as 0
            // and only matches a trip whose id is 0.
            if (intent.getIntExtra("extra_text", 0) == this.presenter.getBookingDetail().passengerTripId) {
                this.presenter.onTripUpdated(intent.getIntExtra("extra_text", 0));
            }
        }
    }
}
