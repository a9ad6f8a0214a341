/*
 * Hosts the trip-in-progress screen. It sets up a navigation drawer showing only the home and
 * wallet items, places the TripInProgressFragment, and builds the presenter from the trip id and
 * message in the launch Intent. While visible, from onStart to onStop, it binds
 * TripInStatusServices and registers a local receiver whose "com.grand.status" broadcasts go to
 * presenter.handleTripStatus. The presenter calls back through TripInProgressListener to start or
 * stop tracking in the service, play a sound or stop the trip. presenter.start runs once
 * onTripStarted has set tripActive and the service is bound, whichever happens second.
 */
package com.LorbeVex.tripinprogress;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.LorbeVex.AppController;
import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.book.BookActivity;
import com.LorbeVex.networkerror.NetWorkErrorActivity;
import com.LorbeVex.profile.ProfileActivity;
import com.LorbeVex.service.TripInStatusServices;
import com.LorbeVex.tripinprogress.repository.TripInProgressRepositoryImpl;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.utils.ImageCacheKey;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.wallet.WalletActivity;
import com.LorbeVex.widgets.FontTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.navigation.NavigationView;

public class TripInProgressActivity extends BaseActivity
        implements TripInProgressListener, View.OnClickListener {

    /**
     * Created in onCreate with the presenter; it is registered in onStart and unregistered in
     * onStop.
     */
    private TripStatusReceiver statusReceiver;
    /**
     * Set by onTripStarted and never cleared here; together with serviceBound it gates
     * presenter.start.
     */
    private boolean tripActive;

    private TripInProgressPresenter presenter;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private AppCompatImageView profileImage;

    private FontTextView nameText;
    private TripInProgressFragment tripInProgressFragment;

    /**
     * Non-null only from onServiceConnected until unbinding or disconnection; the listener methods
     * null-check it.
     */
    private TripInStatusServices statusService;
    private boolean serviceBound = false;
    // Service Connection
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast holds only for the local binder that TripInStatusServices returns in this
            // process.
            TripInStatusServices.LocalBinder b = (TripInStatusServices.LocalBinder) binder;
            statusService = b.getService();
            serviceBound = true;
            // Covers the case where onTripStarted came first; onTripStarted covers the opposite
            // order.
            startTrackingIfReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Fires when the connection is lost, not on unbindService.
            statusService = null;
            serviceBound = false;
        }
    };

    private void startTrackingIfReady() {
        // Example: the trip starts while the bind is still pending, so nothing happens here at
        // first; the later onServiceConnected call then passes both checks.
        if (tripActive && serviceBound) {
            // Both Trip Started and Service Ready
            presenter.start();
        }
    }

    private void unbindAndUnregister() {
        // onStart always binds, so the connection is released even before it was connected; the
        // service is taken as gone until onStart binds it again.
        unbindService(serviceConnection);
        serviceBound = false;
        statusService = null;
        if (statusReceiver != null) {
            // Pairs with the registerReceiver call in onStart.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        }
    }

    /**
     * Static nested class, so it keeps the presenter but no reference to the activity.
     */
    private static class TripStatusReceiver extends BroadcastReceiver {


        private TripInProgressPresenter presenter;


        public TripStatusReceiver(TripInProgressPresenter presenter) {

            this.presenter = presenter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int api_count = intent.getIntExtra("api_count", 0);
            // An intent without extra_status is passed on as code 503, and one without extra_text
            // as null text.
            presenter.handleTripStatus(intent.getIntExtra("extra_status", 503), intent.getStringExtra("extra_text"), 0, true);

        }


    }





    /**
     * Puts the trip id and message in the extras that onCreate reads, then finishes the calling
     * activity so it leaves the back stack.
     */
    public static void start(Activity activity, String tripId, String message) {
        Intent intent = new Intent(activity, TripInProgressActivity.class);
        intent.putExtra("trip_id", tripId);
        intent.putExtra("extra_text", message);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void startTracking() {
        // Skipped while the service is not bound; binding again starts the presenter over.
        if (statusService != null)
            statusService.startTracking(presenter.getTripId());

    }

    @Override
    public void stopTracking() {
        // Null-checked like stopTrip, as the service is unbound while stopped.
        if (statusService != null)
            statusService.stopTracking();
    }

    @Override
    public void playAlertSound() {
        // Plays the default notification sound once; if no ringtone is returned, play() throws and
        // the catch logs it instead of crashing.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = null;

        try {
            r = RingtoneManager.getRingtone(this, notification);
            r.play();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void stopTrip(String message) {
        // Does nothing while the service is unbound.
        if (statusService != null) {
            statusService.stopTrip();
        }
    }
    @Override
    public void onTripStarted()
    {
        // If the bind is still pending this sets the first of the two conditions; otherwise the
        // presenter starts at once.
        tripActive=true;
        startTrackingIfReady();

    }

    /**
     * Span that draws a menu title in a given Typeface, faking any style the new face lacks.
     */
    public class CustomTypefaceSpan extends TypefaceSpan {


        private final Typeface typeface;

        public CustomTypefaceSpan(String family, Typeface type) {
            // family goes only to the base class; drawing uses the typeface passed here.
            super(family);
            typeface = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draw and measure apply the same face, so the measured width matches the drawn text.
            applyTypeface(ds, typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyTypeface(paint, typeface);
        }

        private void applyTypeface(Paint paint, Typeface tfNew) {
            int oldStyle;
            Typeface old = paint.getTypeface();
            if (old == null) {
                // No typeface set counts as normal style, so nothing is faked.
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }

            // Styles the old face had but the new one lacks are faked. Example: old BOLD|ITALIC
            // (3) and new plain (0) give fake = 3, so bold is drawn fake and the text is skewed by
            // -0.25.
            int fake = oldStyle & ~tfNew.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tfNew);
        }
    }


    /**
     * Fills the drawer header and the wallet title from presenter values. onResume calls it, so
     * values changed on other screens appear on return.
     */
    public void refreshDrawer() {
        nameText.setText(presenter.getValue("name"));
        Menu nav_Menu = navigationView.getMenu();
        for (int i = 0; i < nav_Menu.size(); i++) {

            int itemId = nav_Menu.getItem(i).getItemId();
            if (itemId == R.id.mnu_wallet) {
                String walletAmount = "";
                try {
                    // A missing or non-numeric wallet_amount throws here and leaves the amount
                    // empty, so the title then shows only the currency.
                    walletAmount = AppUtils.formatDouble(Double.parseDouble(presenter.getValue("wallet_amount")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For Arabic, the bracketed amount and currency come before the wallet label
                // instead of after it.
                if (!AppController.getInstance().isArabic())
                    nav_Menu.getItem(i).setTitle(getString(R.string.wallet) + " (" + walletAmount + " " + presenter.getValue("Currency") + ")");
                else
                    nav_Menu.getItem(i).setTitle("(" + walletAmount + " " + presenter.getValue("Currency") + ") " + getString(R.string.wallet));
                // setTitle above replaced the styled title, so the font span has to be applied
                // again.
                applyFontToMenuItem(nav_Menu.getItem(i), Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.font_robot_medium)));

                // Only the wallet item is retitled, so the loop stops once it is found.
                break;
            }


        }

        // Glide includes the signature in its cache key, so a cached photo is reused only while
        // the ImageCacheKey compares equal; ic_profile shows while loading and on error.
        RequestOptions options = new RequestOptions()
                .signature(new ImageCacheKey(this))
                .error(R.drawable.ic_profile)
                .placeholder(R.drawable.ic_profile);
        RequestBuilder<Drawable> request = Glide.with(this)
                .load(presenter.getValue("profile_image"));
        request.transition(DrawableTransitionOptions.withCrossFade());
        request.apply(options);

        request.into(profileImage);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the fragment, whatever its request code.
        tripInProgressFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the menu icon and the View profile text register this listener, in onCreate.
        switch (v.getId()) {
            case R.id.iv_menu:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.tv_viewprofile:
                ProfileActivity.start(this, presenter.getValue("profile_image"), presenter.getValue("name"),
                        presenter.getValue("phoneNumber"), presenter.getValue("Email"), presenter.getValue("lastname"), presenter.getValue("salutation"));
                drawerLayout.closeDrawers();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_taxi_home);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        View headerLayout = navigationView.getHeaderView(0);
        profileImage = headerLayout.findViewById(R.id.iv_profile);
        nameText = headerLayout.findViewById(R.id.tv_name);
        findViewById(R.id.iv_menu).setOnClickListener(this);
        headerLayout.findViewById(R.id.tv_viewprofile).setOnClickListener(this);
        // The support icon of the shared layout is hidden on this screen.
        findViewById(R.id.iv_support).setVisibility(View.GONE);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.mnu_home:
                        // Each drawer target checks connectivity first and opens the network-error
                        // screen when offline.
                        if (AppController.isNetworkConnected(TripInProgressActivity.this)) {
                            BookActivity.start(TripInProgressActivity.this);
                        } else {
                            NetWorkErrorActivity.launch(TripInProgressActivity.this);
                        }
                        break;
                    case R.id.mnu_wallet:
                        if (AppController.isNetworkConnected(TripInProgressActivity.this)) {
                            WalletActivity.launch(TripInProgressActivity.this, 0.0, false);
                        } else {
                            NetWorkErrorActivity.launch(TripInProgressActivity.this);
                        }
                        break;
                }
                drawerLayout.closeDrawers();
                // Returning true shows the tapped item as selected.
                return true;
            }
        });

        // null keeps the icons' own colours instead of tinting them.
        navigationView.setItemIconTintList(null);
        // ColorStateList takes the first state set that matches, so a disabled item gets the aaa
        // colour and an enabled one black.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };
        int black = ContextCompat.getColor(getApplicationContext(), R.color.black);
        int[] colors = new int[]{
                ContextCompat.getColor(getApplicationContext(), R.color.aaa),
                black,
                black,
                black
        };
        ColorStateList myList = new ColorStateList(states, colors);
        navigationView.setItemTextColor(myList);
        Menu nav_Menu = navigationView.getMenu();

        if (nav_Menu.size() > 0) {
            for (int i = 0; i < nav_Menu.size(); i++) {
                int itemId = nav_Menu.getItem(i).getItemId();
                // Hides every item except home and wallet, the only two the selection listener
                // handles.
                nav_Menu.getItem(i).setVisible(itemId == R.id.mnu_wallet || itemId == R.id.mnu_home);

                applyFontToMenuItem(nav_Menu.getItem(i), Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.font_robot_medium)));

            }
        }

        tripInProgressFragment = TripInProgressFragment.newInstance();
        // The presenter gets the fragment, the trip id and message from the extras put by start,
        // and this activity, which implements TripInProgressListener.
        presenter = new TripInProgressPresenterImpl(new TripInProgressRepositoryImpl(),
                tripInProgressFragment, getIntent().getStringExtra("trip_id"),
                getIntent().getStringExtra("extra_text"), this);
        // Built after the presenter because it forwards broadcasts to it.
        statusReceiver = new TripStatusReceiver(presenter);
        UiUtils.replaceFragment(getSupportFragmentManager(), tripInProgressFragment, R.id.lay_fr_container);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshDrawer();
    }

    /**
     * Wraps the whole title in CustomTypefaceSpan; SPAN_INCLUSIVE_INCLUSIVE also covers text
     * inserted at either end.
     */
    private void applyFontToMenuItem(MenuItem mi, Typeface robotoTypeface) {
        SpannableString newTitle = new SpannableString(mi.getTitle());
        newTitle.setSpan(new CustomTypefaceSpan("", robotoTypeface), 0, newTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(newTitle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to service whenever activity is visible
        Intent intent = new Intent(this, TripInStatusServices.class);
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected arrives later,
        // asynchronously.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Status broadcasts reach the presenter only between this call and onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                statusReceiver, new IntentFilter("com.grand.status"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The binding is released and marked so here.
        unbindAndUnregister();
    }




}
