/*
 * Hosts the bookings screen. onCreate makes the fragment, ties a MyBookingPresenterImpl over a
 * BookingServiceImpl to it, and places it in the container. Every activity result is forwarded to
 * that fragment.
 */
package com.LorbeVex.mybookings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.mybookings.service.BookingServiceImpl;
import com.LorbeVex.utils.UiUtils;

public class MyBookingActivity extends BaseActivity {
    private MyBookingFragment fragment;

    /**
     * Starts this activity for a result.
     *
     * @param activity activity reference
     */
    public static void launch(Activity activity) {
        // Started for a result with request code 2345, so the caller gets back what
        // navigateWithLocations sets.
        activity.startActivityForResult(new Intent(activity,
                MyBookingActivity.class), 2345);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // fragment is assigned in onCreate, so this relies on onCreate having run first.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lifecycle method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setSlideTransition(getWindow(), this);
        setContentView(R.layout.act_container);

        fragment = MyBookingFragment.newInstance();
        // The presenter is not stored here; its constructor hands itself to the fragment through
        // setPresenter.
        new MyBookingPresenterImpl(new BookingServiceImpl(this), fragment);
        UiUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.lay_fr_container);

    }
}
