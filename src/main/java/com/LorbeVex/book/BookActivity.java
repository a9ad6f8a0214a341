/*
 * Hosts the main booking screen: a drawer whose items open other screens, a header with the stored
 * name and profile picture, a wallet item showing the stored balance, and a BookTaxiFragment
 * holding the map. onCreate binds views, sets the menu's text colors and fonts, then builds a
 * BookingPresenter from a BookingService, the fragment and this activity before attaching the
 * fragment. Almost everything shown is read through presenter.getStoredString, and onResume
 * redraws the header each time. Activity results with code 100 are handled here and all other
 * codes go to the fragment; permission results pass through EasyPermissions to reach
 * callNumberWithPermission.
 */
package com.LorbeVex.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.LorbeVex.AppController;
import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.about.AboutActivity;
import com.LorbeVex.book.service.BookingService;
import com.LorbeVex.cardListing.CardListingActivity;
import com.LorbeVex.fare.FareActivity;
import com.LorbeVex.favourites.FavouritesActivity;
import com.LorbeVex.mybookings.MyBookingActivity;
import com.LorbeVex.networkerror.NetWorkErrorActivity;
import com.LorbeVex.notification.NotificationActivity;
import com.LorbeVex.profile.ProfileActivity;
import com.LorbeVex.promo.PromoActivity;
import com.LorbeVex.splash.SplashActivity;
import com.LorbeVex.tripinprogress.TripInProgressActivity;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.utils.ImageCacheKey;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.utils.analytics.AnalyticsConstants.ClickEvent;
import com.LorbeVex.utils.analytics.AnalyticsConstants.EventCategory;
import com.LorbeVex.utils.analytics.AnalyticsTracker;
import com.LorbeVex.wallet.WalletActivity;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.LorbeVex.widgets.FontTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class BookActivity extends BaseActivity
        implements BookingListener, View.OnClickListener {

    private DrawerLayout drawerLayout;
    private AppCompatImageView profileImage;
    private FontTextView nameText;
    private NavigationView navigationView;
    /**
     * The map fragment. It also receives forwarded activity results and the home item's
     * onHideToggle call.
     */
    private BookTaxiFragment mapFragment;
    /**
     * Assigned once in onCreate and null before then, which trackPhoneNumber and the satellite
     * click check for.
     */
    private BookPresenter presenter;
    /**
     * Fetched from AppController at the start of onCreate, before any listener that logs events is
     * registered.
     */
    private AnalyticsTracker analytics;


    /**
     * Tags analytics with the stored phone number as user id. It runs at the end of onCreate,
     * after the presenter exists, so the null check only matters for calls made earlier.
     */
    private void trackPhoneNumber() {
        if (presenter != null) analytics.setUserId(presenter.getStoredString("phoneNumber"));
    }

    /**
     * From SplashActivity the screen opens normally. From any other caller, CLEAR_TASK together
     * with NEW_TASK replaces the whole task, so this screen becomes its only activity and back
     * does not return to the caller.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, BookActivity.class);
        if (!(context instanceof SplashActivity)) {
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);

        }
        context.startActivity(intent);
    }


    /**
     * Span that forces a given Typeface onto menu titles, used by applyFont. The family string
     * passed to TypefaceSpan does not decide the font, because both update methods set the
     * typeface on the paint directly.
     */
    public class CustomTypefaceSpan extends TypefaceSpan {
        private final Typeface typeface;

        public CustomTypefaceSpan(String family, Typeface type) {
            super(family);
            typeface = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyTypeface(ds, typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyTypeface(paint, typeface);
        }

        /**
         * Puts tf on the paint and imitates any style the previous typeface had that tf lacks, so
         * a bold or italic context is not silently lost.
         */
        private void applyTypeface(Paint paint, Typeface tf) {

            int oldStyle;

            Typeface old = paint.getTypeface();

            // A paint without a typeface counts as normal style, so nothing gets faked.
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }



            // Keeps the style bits the old typeface has and tf lacks. For example, old BOLD_ITALIC
            // (3) with a NORMAL tf (0) gives 3, so both fake bold and skew apply, while old BOLD
            // with a BOLD tf gives 0 and nothing is faked.
            int fake = oldStyle & ~tf.getStyle();

            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                // A negative horizontal skew slants glyphs the way italic does.
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }
    }

    /**
     * Rebuilds the item's current title as a spannable whose span covers every character.
     * INCLUSIVE_INCLUSIVE also covers text later inserted at either end. It styles only the title
     * present at call time, so it must run after any setTitle.
     */
    private void applyFont(MenuItem item, Typeface tf) {
        SpannableString s = new SpannableString(item.getTitle());
        s.setSpan(new CustomTypefaceSpan("", tf), 0, s.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(s);
    }


    /**
     * Returns null until onCreate has run.
     */
    public BookPresenter getPresenter() {
        return presenter;
    }

    @SuppressLint("MissingPermission")
    @AfterPermissionGranted(103)
    public void callNumberWithPermission() {
        final String perm = android.Manifest.permission.CALL_PHONE;
        if (EasyPermissions.hasPermissions(this, perm)) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // ACTION_CALL places the call without the dialer's confirmation step, which is why
            // CALL_PHONE is checked first. The number is the stored customer_support string.
            callIntent.setData(Uri.parse("tel:" + presenter.getStoredString("customer_support")));
            startActivity(callIntent);
        } else {
            // Asks for the permission, showing the pm_call rationale when needed. The answer
            // arrives in onRequestPermissionsResult.
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.pm_call),
                    103,
                    perm);

        }

    }

    /**
     * BookingListener callback that hands off to SplashActivity.start.
     */
    @Override
    public void navigateToSplash() {
        SplashActivity.start(this);
    }


    /**
     * Rewrites the header name, the wallet item's title and the profile image from stored strings.
     * It runs on every onResume and from whoever holds this activity as its BookingListener.
     */
    @Override
    public void refreshProfile() {

        nameText.setText(presenter.getStoredString("name"));
        Menu menu_nav = navigationView.getMenu();
        // Scans for the wallet item and stops at the first match. If no item has that id, the
        // titles are left as they are.
        for (int i = 0; i < menu_nav.size(); i++) {
            if (menu_nav.getItem(i).getItemId() == R.id.mnu_wallet) {
                String title = "";
                String amount = "";

                // If wallet_amount is missing or not a number, parsing throws and amount stays
                // empty, so only the currency appears inside the brackets.
                try {
                    amount = AppUtils.formatDouble(
                            Double.parseDouble(
                                    presenter.getStoredString("wallet_amount")));
                } catch (Exception e) {

                }

                // Non-Arabic text puts the wallet label first. For example, amount A and currency
                // C give "<wallet> (A C)", while Arabic gives "(A C) <wallet>".
                if (!AppController.getInstance().isArabic())
                    title = getString(R.string.wallet) + " (" + amount + " " +
                            presenter.getStoredString("Currency") + ")";
                else
                    title = "(" + amount + " " +
                            presenter.getStoredString("Currency") + ") " + getString(R.string.wallet);


                menu_nav.getItem(i).setTitle(title);
                // setTitle replaced the earlier styled title with plain text, so the medium font
                // is applied again here.
                applyFont(menu_nav.getItem(i),
                        Typeface.createFromAsset(
                                getAssets(),
                                "fonts/" + getString(R.string.font_robot_medium)));
                break;
            }

        }
        // Glide.with rejects an activity that is already destroyed, so the image load is skipped
        // while the screen is finishing or after it is destroyed.
        if (!isFinishing() && !isDestroyed()) {
            try {
                // ImageCacheKey as signature makes its value part of Glide's cache key. ic_profile
                // shows while loading and on error, and the request times out after 10000 ms.
                RequestOptions errorRequestOptions = new RequestOptions()
                        .signature(new ImageCacheKey(this))
                        .error(R.drawable.ic_profile)
                        .timeout(10000)
                        .placeholder(R.drawable.ic_profile);
                RequestBuilder<Drawable> errorRequestBuilder = Glide.with(this)
                        .load(presenter.getStoredString("profile_image"));
                // The transition and options are set on the builder first, because into starts the
                // load.
                errorRequestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                errorRequestBuilder.apply(errorRequestOptions);
                errorRequestBuilder.into(profileImage);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Only request code 100 is handled here, and every other code is passed to mapFragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // RESULT_OK retries locating. Any other result shows a dialog whose enable action
            // retries and whose cancel action closes this screen.
            if (resultCode == Activity.RESULT_OK) {
                presenter.retryLocation();
            } else {
                UiUtils.showBottomDialog(
                        this,
                        getString(R.string.dia_t_gps),
                        getString(R.string.dia_m_gps_man),
                        getString(R.string.enable),
                        getString(R.string.cancel),
                        new AlertDialogFragment.DialogActionListener() {
                            @Override
                            public void onAction(DialogFragment dialog) {
                                presenter.retryLocation();
                                dialog.dismiss();
                            }
                        },
                        new AlertDialogFragment.DialogActionListener() {
                            @Override
                            public void onAction(DialogFragment dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        },
                        false);
            }
        } else mapFragment.onActivityResult(
                requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Every branch logs an analytics event before acting, and the profile image and the
        // view-profile text share one branch.
        switch (v.getId()) {
            case R.id.iv_menu:
                analytics.logEvent(ClickEvent.homeMenuAction, EventCategory.homeScreen);
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.iv_satelite:
                analytics.logEvent(ClickEvent.homeSatelliteAction, EventCategory.homeScreen);
                // Ignored if the presenter does not exist yet.
                if (presenter != null) presenter.toggleSatellite();
                break;
            case R.id.iv_profile:
            case R.id.tv_viewprofile:
                analytics.logEvent(ClickEvent.homeCallCustomerAction, EventCategory.homeScreen);
                // Passes six stored strings to the profile screen, then closes the drawer, since
                // both triggers sit in the drawer header.
                ProfileActivity.start(
                        this,
                        presenter.getStoredString("profile_image"),
                        presenter.getStoredString("name"),
                        presenter.getStoredString("phoneNumber"),
                        presenter.getStoredString("Email"),
                        presenter.getStoredString("lastname"),
                        presenter.getStoredString("salutation"));
                drawerLayout.closeDrawers();
                break;

            case R.id.iv_support:
                analytics.logEvent(ClickEvent.homeCallCustomerAction, EventCategory.homeScreen);
                // Nothing is dialed from here. The call action dismisses the dialog and then goes
                // through the permission check in callNumberWithPermission.
                UiUtils.showBottomDialog(
                        BookActivity.this,
                        getString(R.string.info),
                        getString(R.string.info_customer),
                        getString(R.string.call),
                        getString(R.string.no_thanks),
                        new AlertDialogFragment.DialogActionListener() {
                            @Override
                            public void onAction(DialogFragment dialog) {
                                dialog.dismiss();
                                callNumberWithPermission();
                            }
                        },
                        new AlertDialogFragment.DialogActionListener() {
                            @Override
                            public void onAction(DialogFragment dialog) {
                                dialog.dismiss();
                            }
                        },
                        true);
                break;

        }
    }

    /**
     * Views and listeners are bound first. The presenter is then created from the fragment and
     * this activity, and only after that is the fragment attached and the screen reported to
     * analytics.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_taxi_book);

        analytics = AppController.getInstance().getAnalytics();

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // Header view 0 holds the profile image, name and view-profile text, so those ids are
        // looked up there rather than in the content view.
        View headerLayout = navigationView.getHeaderView(0);
        profileImage = headerLayout.findViewById(R.id.iv_profile);
        nameText = headerLayout.findViewById(R.id.tv_name);
        findViewById(R.id.iv_menu).setOnClickListener(this);
        headerLayout.findViewById(R.id.tv_viewprofile).setOnClickListener(this);
        findViewById(R.id.iv_support).setOnClickListener(this);
        findViewById(R.id.iv_satelite).setOnClickListener(this);
        headerLayout.findViewById(R.id.iv_profile).setOnClickListener(this);
        // Every branch ends in closeDrawers and returns true, which marks the tapped item as
        // handled.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            // Home resets the current booking through the presenter, then calls
                            // the map fragment's onHideToggle with true.
                            case R.id.mnu_home:
                                drawerLayout.closeDrawers();
                                presenter.resetBooking();
                                mapFragment.onHideToggle(true);
                                break;

                            // Items that need the network check connectivity at tap time and open
                            // NetWorkErrorActivity when offline. Promo, fare, settings, about and
                            // notifications open without this check.
                            case R.id.mnu_booking:
                                if (AppController.isNetworkConnected(BookActivity.this))
                                    MyBookingActivity.launch(BookActivity.this);
                                else
                                    NetWorkErrorActivity.launch(BookActivity.this);
                                break;

                            case R.id.mnu_fav:
                                if (AppController.isNetworkConnected(BookActivity.this))
                                    FavouritesActivity.launch(BookActivity.this);
                                else
                                    NetWorkErrorActivity.launch(BookActivity.this);
                                break;

                            case R.id.mnu_payment:
                                if (AppController.isNetworkConnected(BookActivity.this))
                                    CardListingActivity.start(BookActivity.this);
                                else
                                    NetWorkErrorActivity.launch(BookActivity.this);
                                break;

                            case R.id.mnu_promo:
                                PromoActivity.launch(BookActivity.this, true);
                                break;

                            case R.id.mnu_fare:
                                // A null point for type 1 becomes (0,0), so FareActivity always
                                // receives two numbers; the int for type 3 is passed along as
                                // well.
                                LatLng point = presenter.getLatLngAt(1);
                                if (point == null) point = new LatLng(0.0d, 0.0d);
                                FareActivity.launch(
                                        BookActivity.this,
                                        presenter.getStoredString("Currency"),
                                        presenter.getStoredString("car_model"),
                                        presenter.getIntAt(3),
                                        point.latitude,
                                        point.longitude);
                                break;

                            case R.id.mnu_track:
                                if (AppController.isNetworkConnected(BookActivity.this))
                                    TripInProgressActivity.start(
                                            BookActivity.this,
                                            presenter.getStoredString("trip_id"),
                                            "");
                                else
                                    NetWorkErrorActivity.launch(BookActivity.this);
                                break;

                            case R.id.mnu_wallet:
                                if (AppController.isNetworkConnected(BookActivity.this))
                                    WalletActivity.launch(BookActivity.this, 0.0, false);
                                else
                                    NetWorkErrorActivity.launch(BookActivity.this);
                                break;

                            case R.id.mnu_settings:
                                // The dialog action asks to switch the language. The item's
                                // title, set in onCreate, names the other language.
                                UiUtils.showBottomDialog(
                                        BookActivity.this,
                                        getString(R.string.app_nam),
                                        getString(R.string.dia_lang),
                                        getString(R.string.change),
                                        null,
                                        new AlertDialogFragment.DialogActionListener() {
                                            @Override
                                            public void onAction(DialogFragment dialog) {
                                                presenter.updateLanguage(false);
                                            }
                                        },
                                        null,
                                        true);
                                break;

                            case R.id.mnu_abt:
                                AboutActivity.launch(
                                        BookActivity.this,
                                        presenter.getStoredString("About"),
                                        presenter.getStoredString("facebook_share"),
                                        presenter.getStoredString("insta_share"));
                                break;

                            case R.id.mnu_notify:
                                NotificationActivity.start(BookActivity.this);
                                break;

                        }
                        drawerLayout.closeDrawers();
                        return true;
                    }
                });

        // A null tint list keeps each icon's own colors.
        navigationView.setItemIconTintList(null);
        // ColorStateList uses the first row whose states match. Disabled items therefore get aaa
        // and enabled items get black, and the remaining rows are black too.
        final int[][] ACTIVATED_STATES = new int[][]{
                new int[]{-android.R.attr.state_enabled}, //disabled
                new int[]{android.R.attr.state_enabled}, //enabled
                new int[]{-android.R.attr.state_checked}, //unchecked
                new int[]{android.R.attr.state_pressed}  //pressed
        };
        final int black = androidx.core.content.ContextCompat.getColor(
                getApplicationContext(),
                R.color.black);
        final int aaa = androidx.core.content.ContextCompat.getColor(
                getApplicationContext(),
                R.color.aaa);

        final int[] ACTIVATED_COLORS = new int[]{aaa, black, black, black};

        navigationView.setItemTextColor(
                new ColorStateList(
                        ACTIVATED_STATES,
                        ACTIVATED_COLORS));

        // One pass labels the settings item with the other language's name and applies the medium
        // font to every item, settings included, after it is renamed.
        Menu menu_nav = navigationView.getMenu();

        if (menu_nav.size() > 0) {
            for (int i = 0; i < menu_nav.size(); i++) {
                if (menu_nav.getItem(i).getItemId() == R.id.mnu_settings) {
                    menu_nav.getItem(i).setTitle(getString(
                            AppController.
                                    getInstance().
                                    isArabic() ? R.string.English : R.string.Arabic));
                }
                applyFont(menu_nav.getItem(i),
                        Typeface.createFromAsset(
                                getAssets(),
                                "fonts/" + getString(R.string.font_robot_medium)));
            }
        }
        // The presenter is built before replaceFragment, so it exists before onResume or any click
        // can reach it.
        mapFragment = BookTaxiFragment.newInstance();
        presenter = new BookingPresenter(
                new BookingService(this),
                mapFragment,
                this);
        UiUtils.replaceFragment(getSupportFragmentManager(), mapFragment, R.id.lay_fr_container);
        analytics.trackScreen(EventCategory.homeScreen);
        trackPhoneNumber();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Redraws the header each time the screen returns to the foreground, so values stored while
     * another screen was on top are shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshProfile();
    }
}
