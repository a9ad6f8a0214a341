/*
 * Shows a ride that is under way: a map with pickup, drop and driver markers and a route line,
 * plus a bottom sheet with driver, taxi, address and fare details. A presenter drives it through
 * the view callbacks. showTripInProgress and updateTripInfo lay out a full trip. updateStatus
 * moves the driver marker on each poll and decides when to ask for a fresh route. drawDirections
 * draws that route and the ETA text. The map arrives asynchronously in onViewCreated, and trip
 * details are requested only after it is assigned. The callbacks share coordinate strings, markers
 * and the canRefreshStatus flag, which throttles route requests and is re-armed every five minutes
 * by a handler.
 */
package com.LorbeVex.tripinprogress;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.book.BookActivity;
import com.LorbeVex.networkerror.NetWorkErrorActivity;
import com.LorbeVex.paymenttype.PaymentTypeActivity;
import com.LorbeVex.placesearch.PlaceSearchActivity;
import com.LorbeVex.rating.RatingActivity;
import com.LorbeVex.splash.model.data.GetCoreResponse;
import com.LorbeVex.tripinprogress.model.data.TripInProgressResponse;
import com.LorbeVex.tripinprogress.model.data.TripStatusResponse;
import com.LorbeVex.tripinprogress.model.data.UpdateDropRequest;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.utils.ImageCacheKey;
import com.LorbeVex.utils.Logger;
import com.LorbeVex.utils.MapManager;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.utils.googleApi.model.DirectionModel;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.LorbeVex.widgets.FontButton;
import com.LorbeVex.widgets.FontTextView;
import com.LorbeVex.widgets.WaitTimerDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the presenter's TripInProgressView and as the single click listener for every button,
 * dispatching on the view id in onClick.
 */
public class TripInProgressFragment extends Fragment implements TripInProgressView, View.OnClickListener {


    /**
     * Assigned through setPresenter; it must be set before the map callback in onViewCreated runs,
     * because that callback calls presenter.getTripId() without a null check.
     */
    private TripInProgressPresenter presenter;

    /**
     * Stays null until onMapReady fires; the marker and camera methods dereference it without
     * checks, so they must only run after the map is ready.
     */
    private GoogleMap map;

    /**
     * Its state decides which footer rows are visible, both in the onStateChanged callback and in
     * showEta and updateTripInfo.
     */
    private BottomSheetBehavior<View> bottomSheet;


    private ImageView moveLocationButton;


    private LinearLayout footerOneLayout;


    private LinearLayout profileLayout;


    private ImageView emptyBackButton;


    private View driverImageView;

    private ImageView backButton;


    private ImageView callSupportButton;


    private ImageView sateliteButton;

    private View hideShowLayout;


    private FontTextView failureText;


    private ImageView driverImage;


    private FontTextView taxiManufacturerText;


    private FontTextView taxiNumberText;

    private FontTextView taxiModelText;


    private FontTextView arrivingText;


    private FontTextView pickupText;


    private FontTextView dropText;


    private FontTextView driverNameText;


    private FontTextView runningTimeText;


    private FontTextView distanceText;


    private FontTextView pickupTimeText;


    private LinearLayout pickupDropLayout;


    private FontTextView fareText;


    private FontTextView backToHomeText;


    private RelativeLayout failureLayout;

    private FrameLayout successLayout;

    private LinearLayout cancelLayout;


    private LinearLayout callDriverLayout;


    private LinearLayout messageLayout;

    private Dialog loadingDialog;


    private FontButton dropUpdateButton;


    private ImageView navigationButton;


    /**
     * Before the pickup and drop markers are replaced, remove() runs on the old marker; the driver
     * marker is created once and afterwards animated by updateStatus.
     */
    private Marker pickupMarker;

    private Marker dropMarker;

    private Marker driverMarker;

    /**
     * These hold the positions used as route endpoints; driverLatLng is written only by
     * updateDriverMarker and is the origin of every route drawn in drawDirections.
     */
    private LatLng pickupLatLng;

    private LatLng dropLatLng;

    private LatLng driverLatLng;

    /**
     * The route end caps are built lazily in drawRoute and reused. updateStatus sets both back to
     * null after clearing the lines, so the next drawRoute rebuilds them.
     */
    private Cap greenCircle;

    private Cap redCircle;

    /**
     * Gates route requests in updateStatus: while true, the next poll may ask the presenter for
     * directions and then clears it. A status change or refreshRunnable sets it back to true.
     */
    private boolean canRefreshStatus = true;

    /**
     * A Handler built with no Looper argument posts to the looper of the thread that constructs
     * the fragment.
     */
    private Handler refreshHandler = new Handler();

    /**
     * Re-arms route refreshing, then re-posts itself every 300000 ms (5 × 60 × 1000). Calling
     * removeCallbacks first keeps at most one pending copy. onDestroy drops it when the fragment is
     * torn down.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            canRefreshStatus = true;
            if (refreshRunnable != null && refreshHandler != null) {
                refreshHandler.removeCallbacks(this);
                refreshHandler.postDelayed(refreshRunnable, 5 * 60 * 1000);
            }

        }
    };

    /**
     * Written only in updateStatus once a driver marker already exists, so it stays null on the
     * first poll. moveToDriverLocation and navigation show a wait message while it is null.
     */
    private LatLng driverLocation;

    /**
     * These are "lat,lng" strings built by concatenating doubles, for example 25.2 and 55.3 give
     * "25.2,55.3". They are handed to presenter.fetchRoute as route endpoints.
     */
    private String pickupCoords;
    private String dropCoords;
    private String driverCoords;
    /**
     * callNumberWithPermission reads this number. Callers set it first so that the
     * permission-granted rerun dials the same number.
     */
    private String callNumber;
    private String driverPhone;
    private String supportPhone;

    /**
     * Only one instance is kept. showTimer flag 1 creates it or updates its elapsed time, and flag
     * 2 dismisses it and sets it to null.
     */
    private WaitTimerDialog countdownDialog;

    private boolean isHourlyBooking;

    /**
     * Holds the status from the previous poll; updateStatus compares it with the new one so that
     * any status change immediately allows a new route request.
     */
    private int lastStatus = 0;
    /**
     * Holds the text of the chosen reason in the current language. onBindViewHolder fills it when
     * the selected row is rebound, and the Done button requires it to be non-empty.
     */
    private String selectedReason = "";

    /**
     * Replaced in showCancelReasons by a Gson parse of the "cancellation_reasons" value each time
     * the dialog opens.
     */
    private ArrayList<GetCoreResponse.CancellationReasons> cancelReasons = new ArrayList<>();

    /**
     * -1 means no reason is chosen; the row click handler sets it and showCancelReasons resets it.
     */
    private int selectedReasonIndex = -1;

    private CancelReasonAdapter reasonAdapter;

    private Dialog cancelDialog;

    /**
     * Set to true when the drop address from the server differs, ignoring case, from the text
     * already shown. It makes updateTripInfo pop up the recalculated fare.
     */
    private boolean hasDropChanged = false;

    /**
     * Set from the place-search result when airport_type is 2. The next sendDropUpdate reads it
     * once to stop further drop edits, then clears it.
     */
    private boolean isAirportDrop = false;

    /**
     * Applied as a percentage on top of base fares: a fare of 100 with 20 here becomes 100 + 100 ×
     * 20 / 100 = 120.
     */
    private double surgePercentage = 0;

    /**
     * Frames every marker that exists with 95 dp of padding converted to pixels. When no marker
     * exists the camera is left alone, because LatLngBounds.Builder.build() throws if no point was
     * included.
     */
    private void fitMapBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasAny = false;

        if (pickupMarker != null) {
            builder.include(pickupMarker.getPosition());
            hasAny = true;
        }
        if (dropMarker != null) {
            builder.include(dropMarker.getPosition());
            hasAny = true;
        }
        if (driverMarker != null) {
            builder.include(driverMarker.getPosition());
            hasAny = true;
        }
        if (hasAny) {
            LatLngBounds bounds = builder.build();
            int padding = (int) AppUtils.dpToPx(95, getContext());
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        }
    }


    /**
     * Builds the cancellation-reason dialog from the parsed reasons. It returns without a dialog
     * when the activity is finishing, the presenter is missing, the config value is empty, or the
     * parsed list is null or empty.
     */
    private void showCancelReasons() {
        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }
        // The previous choice is cleared so that an old reason cannot be submitted from a newly
        // opened dialog.
        selectedReasonIndex = -1;
        selectedReason = "";

        if (cancelReasons != null) {
            cancelReasons.clear();
        }

        if (presenter != null && !TextUtils.isEmpty(presenter.getValue("cancellation_reasons"))) {
            cancelReasons = new Gson().fromJson(presenter.getValue("cancellation_reasons"), new TypeToken<ArrayList<GetCoreResponse.CancellationReasons>>() {
            }.getType());
            if (cancelReasons == null || cancelReasons.size() == 0) {
                return;
            }
        } else {
            return;
        }
        // The dialog is stored in cancelDialog, which openHome and showTripCancelled also check, so
        // whichever dialog was created last is the one they see.
        View view = View.inflate(getActivity(), R.layout.dialog_reason_list, null);
        cancelDialog = new Dialog(getActivity());
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = cancelDialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancelDialog.setContentView(view);
        cancelDialog.setCancelable(true);
        RecyclerView recyclerView = (RecyclerView) cancelDialog.findViewById(R.id.rv_cancel_reasons);
        FontTextView done_Text = (FontTextView) cancelDialog.findViewById(R.id.tv_dia_done);
        FontTextView cancelText = (FontTextView) cancelDialog.findViewById(R.id.tv_dia_cancel);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        if (cancelReasons != null && cancelReasons.size() > 0) {
            reasonAdapter = new CancelReasonAdapter(getContext(), cancelReasons);
            recyclerView.setAdapter(reasonAdapter);
            recyclerView.scheduleLayoutAnimation();
        }
        done_Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only after a reason has been chosen. presenter.getTripId() must hold a
                // decimal integer here, because Integer.parseInt throws otherwise.
                if (!TextUtils.isEmpty(selectedReason)) {
                    cancelDialog.dismiss();
                    presenter.cancelTrip(Integer.parseInt(presenter.getTripId()), selectedReason);
                } else {
                    // With no reason chosen, code -11 shows the hint in a bottom dialog instead of
                    // a toast.
                    showError(-11, getString(R.string.info_reason));
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
            }
        });
        // The window attributes are copied after show() and then widened to MATCH_PARENT in both
        // directions, with the DialogAnimation style applied.
        cancelDialog.show();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.windowAnimations = R.style.DialogAnimation;
        window.setAttributes(layoutParams);
    }

    /**
     * Must run after onViewCreated has found every view, since each of these fields is
     * dereferenced directly.
     */
    private void setClickListeners() {
        moveLocationButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        emptyBackButton.setOnClickListener(this);
        callSupportButton.setOnClickListener(this);
        hideShowLayout.setOnClickListener(this);
        sateliteButton.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        callDriverLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        failureText.setOnClickListener(this);
        backToHomeText.setOnClickListener(this);
        dropUpdateButton.setOnClickListener(this);
        navigationButton.setOnClickListener(this);
    }

    /**
     * Records the driver position both as a "lat,lng" string for route requests and as a LatLng
     * for drawing, then replaces the car marker. It does not set driverLocation.
     */
    private void updateDriverMarker(double lat, double lng) {
        if (driverMarker != null) {
            driverMarker.remove();
        }
        driverCoords = lat + "," + lng;
        driverLatLng = new LatLng(lat, lng);
        GoogleMap googleMap = map;
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(driverLatLng);
        markerOptions.flat(true);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(UiUtils.loadBitmap(getActivity(), R.drawable.ic_car)));
        driverMarker = googleMap.addMarker(markerOptions);
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap for use as a route cap. A
     * drawable with no intrinsic size reports -1, and createBitmap would throw.
     */
    private Bitmap loadBitmap(int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(getActivity(), drawableRes);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static TripInProgressFragment newInstance() {
        return new TripInProgressFragment();
    }

    /**
     * Shows the fare only when it parses to a number above zero, and also pops up an info dialog
     * with the raw string. For example, "45.5" shows both, while "" or "0" hides the fare. Parse
     * errors are swallowed, leaving whatever visibility was already set.
     */
    private void updateFare(String fare) {
        try {
            if (!TextUtils.isEmpty(fare) && Double.parseDouble(fare) > 0) {
                if (fareText.getVisibility() == View.GONE) {
                    fareText.setVisibility(View.VISIBLE);
                }
            } else {
                fareText.setVisibility(View.GONE);
            }
            if (fareText.getVisibility() == View.VISIBLE || (!TextUtils.isEmpty(fare) && Double.parseDouble(fare) > 0)) {
                fareText.setText(String.format(getString(R.string.fare_price), AppUtils.formatDouble(Double.parseDouble(!TextUtils.isEmpty(fare) ? fare : "0"))));
                showError(-11, String.format(getString(R.string.info_fare), fare));
            }

        } catch (Exception e) {

        }
    }

    /**
     * Any state other than collapsed, including dragging or settling, leads to a collapse rather
     * than an expand.
     */
    private void toggleBottomSheet() {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * A value of 0 shows the first footer row, but only while the sheet is expanded. Any other
     * value hides the cancel row. The early returns only skip setting a visibility the view
     * already has.
     */
    @Override
    public void showEta(int val) {
        if (val == 0) {
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                if (footerOneLayout.getVisibility() == View.VISIBLE) {
                    return;
                } else {
                    footerOneLayout.setVisibility(View.VISIBLE);
                }
            }

        } else {
            if (cancelLayout.getVisibility() == View.GONE) {
                return;
            } else {
                cancelLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Opens RatingActivity with the given values and finishes the host activity, which tears this
     * fragment down.
     */
    @Override
    public void openRating(String tripId, String tripJson, boolean isCompleted) {
        RatingActivity.launch(getActivity(), tripJson, tripId, isCompleted);
        getActivity().finish();
    }

    @Override
    public void showTripInProgress(TripInProgressResponse tripDetail) {


        successLayout.setVisibility(View.VISIBLE);
        failureLayout.setVisibility(View.GONE);
        updateTripInfo(tripDetail);
    }

    @Override
    public void showFare(double km, String hours, String pickupTime) {
        runningTimeText.setText(TextUtils.isEmpty(hours) ? "" : hours);
        distanceText.setText(String.format(Locale.ENGLISH, "%.2f", km) + " K.M");
        pickupTimeText.setText(String.format(getString(R.string.pickuptime), pickupTime == null ? "" : pickupTime));
    }

    @Override
    public void callDriver() {
        callNumber = driverPhone;
        callNumberWithPermission();

    }

    @Override
    public void openHome() {
        if (cancelDialog != null && cancelDialog.isShowing()) {
            return;
        }
        BookActivity.start(getActivity());
    }

    @Override
    public void updateTripInProgress(TripInProgressResponse tripDetail) {
        if (tripDetail.getStatus() == 2) {
            presenter.stopTrip();
            successLayout.setVisibility(View.GONE);
            failureLayout.setVisibility(View.VISIBLE);


        } else if (tripDetail.getStatus() == -1) {
            presenter.stopTrip();
            successLayout.setVisibility(View.GONE);
            failureLayout.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void showTripCancelled() {
        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        View view = View.inflate(getActivity(), R.layout.dialog_cancel_msg, null);
        cancelDialog = new Dialog(getActivity());
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = cancelDialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancelDialog.setContentView(view);
        cancelDialog.setCancelable(false);
        cancelDialog.setCanceledOnTouchOutside(false);
        FontTextView doneText = (FontTextView) cancelDialog.findViewById(R.id.tv_dia_done);
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog.dismiss();
                BookActivity.start(getActivity());
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        cancelDialog.show();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.windowAnimations = R.style.DialogAnimation;
        window.setAttributes(layoutParams);

    }

    /**
     * The green start cap and red end cap are rasterised once and reused; MapManager draws the
     * polyline from origin to destination on the current map.
     */
    public void drawRoute(LatLng origin, LatLng destination, List<LatLng> points) {

        if (greenCircle == null) {
            greenCircle = new CustomCap(BitmapDescriptorFactory.fromBitmap(loadBitmap(R.drawable.circle_green)));
        }
        if (redCircle == null) {
            redCircle = new CustomCap(BitmapDescriptorFactory.fromBitmap(loadBitmap(R.drawable.circle_red)));
        }
        MapManager.getInstance().drawPolyline(map, origin, destination, points, greenCircle, redCircle);


    }

    public void updateTripInfo(TripInProgressResponse tripDetail) {
        // The driver photo is loaded by Glide with request options built from an ImageCacheKey for
        // this activity.
        RequestOptions requestOptions = new RequestOptions().signature(new ImageCacheKey(getActivity()));
        RequestBuilder<Drawable> builder = Glide.with(getActivity()).load(tripDetail.detail.getDriver_image());
        builder.apply(requestOptions);
        builder.into(driverImage);
        taxiManufacturerText.setText(tripDetail.detail.getTaxi_manufacturer());
        taxiNumberText.setText(tripDetail.detail.getTaxi_no());
        driverNameText.setText(tripDetail.detail.getDriver_name());
        pickupText.setText(tripDetail.detail.getCurrent_location());
        pickupText.setSelected(true);
        // The old drop text is compared before it is overwritten, which is why hasDropChanged must
        // be computed ahead of the setText that follows.
        hasDropChanged = false;
        if (!TextUtils.isEmpty(tripDetail.detail.getDrop_location())) {
            dropText.setVisibility(View.VISIBLE);
            dropUpdateButton.setVisibility(View.GONE);
            hasDropChanged = !(dropText.getText().toString()).equalsIgnoreCase(tripDetail.detail.getDrop_location());
            dropText.setText(tripDetail.detail.getDrop_location());
            dropText.setSelected(true);
        } else {
            // When there is no drop address, the button for adding one replaces the drop text.
            dropUpdateButton.setVisibility(View.VISIBLE);
            dropText.setVisibility(View.GONE);
        }
        taxiModelText.setText(tripDetail.detail.getTaxi_model_name());
        pickupTimeText.setText(String.format(getString(R.string.pickuptime), tripDetail.detail.getPickuptime() == null ? "" : tripDetail.detail.getPickuptime()));
        driverPhone = tripDetail.detail.getDriver_phone();
        supportPhone = presenter.getValue("customer_support");
        isHourlyBooking = tripDetail.detail.getHourly_booking() == 1;
        // The fare row is hidden for hourly bookings, for any airport_type above 0, and when the
        // fixed estimate type is 0 and the calculation type is 2.
        if (isHourlyBooking || tripDetail.detail.getAirport_type() > 0 || (tripDetail.detail.getFixedEstimateFareType() == 0 && tripDetail.detail.getFare_calculation_type() == 2)) {
            fareText.setVisibility(View.GONE);
        } else {
            fareText.setVisibility(View.VISIBLE);
            if (tripDetail.detail.getFixedEstimateResult() != null && tripDetail.detail.getFixedEstimateFareType() != 0 && !TextUtils.isEmpty(tripDetail.detail.getFixedEstimateResult().estimate_fare)) {
                // Surge is added on top of the estimate: an estimate of 50 with a 10 percent surge
                // shows 55.
                double fare = Double.parseDouble(!TextUtils.isEmpty(tripDetail.detail.getFixedEstimateResult().estimate_fare) ? tripDetail.detail.getFixedEstimateResult().estimate_fare : "0");
                surgePercentage = tripDetail.detail.getSurge_price_percentage();
                fare += fare * surgePercentage / 100;
                fareText.setText(String.format(getString(R.string.fare_price), AppUtils.formatDouble(fare)));
                dropText.setOnClickListener(this);
                // The fare popup appears only when the drop address actually changed in this
                // update.
                if (hasDropChanged) {
                    updateFare(String.valueOf(fare));
                }

            } else {
                // With no usable estimate, "-" is shown in place of an amount, but the drop
                // address can still be tapped to edit it.
                fareText.setText(String.format(getString(R.string.fare_price_no), "-"));
                dropText.setOnClickListener(this);
            }

        }

        // Airport type 2 overrides the listeners set above, so tapping the drop address does
        // nothing for that trip.
        if (tripDetail.detail.getAirport_type() == 2) {
            dropText.setOnClickListener(null);
        } else {
            dropText.setOnClickListener(this);
        }

        if (pickupMarker != null) {
            pickupMarker.remove();
        }
        // A pickup marker is added only when AppUtils.isNonZero accepts the pickup latitude; the
        // longitude is parsed without its own check.
        if (AppUtils.isNonZero(tripDetail.detail.getPickup_latitude())) {
            pickupCoords = tripDetail.detail.getPickup_latitude() + "," + tripDetail.detail.getPickup_longitude();
            pickupLatLng = new LatLng(Double.parseDouble(tripDetail.detail.getPickup_latitude()), Double.parseDouble(tripDetail.detail.getPickup_longitude()));

            GoogleMap googleMap = map;
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(pickupLatLng);
            markerOptions.flat(true);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(UiUtils.loadBitmap(getActivity(), R.drawable.ic_tracker_pin)));
            markerOptions.title(tripDetail.detail.getCurrent_location());
            pickupMarker = googleMap.addMarker(markerOptions);

        }
        if (AppUtils.isNonZero(tripDetail.detail.getDrop_latitude())) {

            updateDropMarker(Double.parseDouble(tripDetail.detail.getDrop_latitude()), Double.parseDouble(tripDetail.detail.getDrop_longitude()), tripDetail.detail.getDrop_location());
        }
        // If the driver coordinates fail to parse, the error is swallowed and no driver marker
        // exists yet, so the next updateStatus creates it.
        if (AppUtils.isNonZero(tripDetail.detail.getDriver_latitute())) {
            try {
                updateDriverMarker(Double.parseDouble(tripDetail.detail.getDriver_latitute()), Double.parseDouble(tripDetail.detail.getDriver_longtitute()));

            } catch (Exception e) {

            }
        }

        // Travel status 2 hides the cancel row and asks for a driver-to-drop route (type 1). That
        // route is requested only if a drop position has been recorded.
        if (tripDetail.detail.getTravel_status() == 2) {
            cancelLayout.setVisibility(View.GONE);
            if (!isHourlyBooking) {
                // The arriving text is shown only for non-hourly trips whose drop latitude is
                // above zero.
                if (dropLatLng != null && dropLatLng.latitude > 0) {
                    arrivingText.setVisibility(View.VISIBLE);
                } else {
                    arrivingText.setVisibility(View.GONE);
                }
            }
            fitMapBounds();
            if (!TextUtils.isEmpty(dropCoords)) {
                presenter.fetchRoute(driverCoords, dropCoords, 1);
            }
        } else if (tripDetail.detail.getTravel_status() == 9 || tripDetail.detail.getTravel_status() == 3) {
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                cancelLayout.setVisibility(View.VISIBLE);
                footerOneLayout.setVisibility(View.VISIBLE);
            }
            fitMapBounds();
            presenter.fetchRoute(driverCoords, pickupCoords, 0);
        }
        // Expanding at the end triggers onStateChanged, which then sets the cancel row according
        // to the presenter's trip status.
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Centres the camera on driverLocation at zoom 16 through map.moveCamera. Before the second
     * status poll it shows the wait message instead.
     */
    public void moveToDriverLocation() {
        if (driverLocation != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(driverLocation, 16));
        } else {
            showError(-11, getString(R.string.driver_loc_wait));
        }
    }

    @Override
    public void openPayment(String tripId, String tripJson, boolean isTripStatus) {
        PaymentTypeActivity.start(getActivity(), tripJson, tripId, isTripStatus);
    }

    @Override
    public void setPresenter(TripInProgressPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Flag 1 creates the wait dialog or just updates its elapsed time, and flag 2 dismisses it.
     * Any other flag is ignored. The dialog cannot be cancelled, so only flag 2 closes it.
     */
    @Override
    public void showTimer(long time, int flag) {
        if (flag == 1) {
            if (countdownDialog != null) {
                countdownDialog.setElapsedMillis(time);
                return;
            }
            countdownDialog = new WaitTimerDialog(getActivity());
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = countdownDialog.getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.black_transpenrt_50_op)));
            countdownDialog.setListener(this);
            countdownDialog.setElapsedMillis(time);
            countdownDialog.setCancelable(false);
            countdownDialog.setCanceledOnTouchOutside(false);
            countdownDialog.show();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        } else if (flag == 2) {
            if (countdownDialog != null) {
                countdownDialog.dismiss();
                countdownDialog = null;
            }
        }
    }

    /**
     * True shows a progress dialog, created once and then reused; false dismisses it. Calls are
     * ignored while isActive() is false.
     */
    @Override
    public void showProgress(boolean show) {
        if (!isActive())
            return;
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = UiUtils.createProgressDialog(getContext());
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

        }
    }

    @Override
    public void showError(int errorCode, String msg) {
        // The defaults are an OK button, an Info title and a toast; each case below overrides only
        // what it needs.
        String btn_ok = getString(R.string.ok);
        String title = getString(R.string.info);
        String btn_cancel = null;
        AlertDialogFragment.DialogActionListener ok = null;
        AlertDialogFragment.DialogActionListener cancel = null;
        boolean isToast = true;

        // Codes -11, 97, 400 and 503 open a dialog; any other code is shown as a toast.
        switch (errorCode) {
            case 400:
                isToast = false;
                msg = getString(R.string.err_server);
                break;

            // Code 401 replaces the message but still falls through to a toast.
            case 401:
                msg = getString(R.string.err_route);
                break;

            // Code 503 shows the network error with a Retry button whose action only calls
            // dialog.dismiss().
            case 503:
                isToast = false;
                btn_ok = getString(R.string.retry);
                msg = getString(R.string.err_network);
                ok = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(androidx.fragment.app.DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };
                break;

            // Code 97 is a two-button confirmation. Its OK action calls dismiss() and then opens
            // the reason picker through showCancelReasons.
            case 97:
                btn_ok = getString(R.string.ok);
                btn_cancel = getString(R.string.cancel);
                msg = getString(R.string.cancel_in_going_trip);
                ok = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(androidx.fragment.app.DialogFragment dialog) {
                        dialog.dismiss();
                        showCancelReasons();
                    }
                };
                cancel = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(androidx.fragment.app.DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };
                isToast = false;
                break;

            // Code -11 keeps the caller's message and shows it in a dialog; every code not listed,
            // such as -12, shows the caller's message as a toast.
            case -11:
                isToast = false;
                break;
            default:
                break;

        }
        // Nothing is shown when isAdded() is false; the message has already been chosen by then.
        if (!isAdded()) {
            return;
        }
        if (isToast) {
            UiUtils.showShortToast(getActivity(), msg);
        } else {
            // Only code 97 sets a cancel label, so every other dialog gets a single button and an
            // empty cancel label.
            if (!TextUtils.isEmpty(btn_cancel)) {
                UiUtils.showBottomDialog(getActivity(), title, msg, btn_ok, btn_cancel, ok, cancel, true);
            } else {
                UiUtils.showBottomDialog(getActivity(), title, msg, btn_ok, "", ok, null, true);
            }
        }


    }

    /**
     * Replaces the drop marker, always shows the arriving text, and stores the drop as dropCoords
     * and dropLatLng for later route requests and bounds fitting.
     */
    void updateDropMarker(double dest_latitude, double dest_longitude, String dest_address) {
        if (dropMarker != null) {
            dropMarker.remove();
        }
        arrivingText.setVisibility(View.VISIBLE);
        dropCoords = dest_latitude + "," + dest_longitude;
        dropLatLng = new LatLng(dest_latitude, dest_longitude);

        GoogleMap googleMap = map;
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(dropLatLng);
        markerOptions.flat(true);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(UiUtils.loadBitmap(getActivity(), R.drawable.ic_drop_location_new)));
        markerOptions.title(dest_address);
        dropMarker = googleMap.addMarker(markerOptions);

    }

    @SuppressLint("MissingPermission")
    @AfterPermissionGranted(103)
    public void callNumberWithPermission() {
        String number = callNumber;
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CALL_PHONE)) {
            if (!TextUtils.isEmpty(number)) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + number));
                getActivity().startActivity(callIntent);
            } else {
                showError(-12, getString(R.string.valid_phone));
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.pm_call), 103, Manifest.permission.CALL_PHONE);
        }
    }

    /**
     * True only when both isAdded() and isVisible() are true; updateStatus and showProgress
     * return early otherwise.
     */
    @Override
    public boolean isActive() {
        return isAdded() && isVisible();
    }

    /**
     * Only inflates the layout; the views are looked up in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_tripinprogress, container, false);
    }

    /**
     * Applies a new drop chosen by the rider and asks for a route from pickupCoords to the new
     * dropCoords (type 1), then shows the recalculated fare.
     */
    @Override
    public void sendDropUpdate(UpdateDropRequest request, String fare) {
        updateDropMarker(request.drop_latitude, request.drop_longitude, request.drop_location);
        dropText.setVisibility(View.VISIBLE);
        dropUpdateButton.setVisibility(View.GONE);
        dropText.setText(request.drop_location);
        presenter.fetchRoute(pickupCoords, dropCoords, 1);
        // An empty fare becomes 0, which updateFare hides. Otherwise surge is added, so "80" with
        // 25 percent becomes 100.0 before it is passed on as "100.0".
        double fareAmount = 0;
        if (!TextUtils.isEmpty(fare)) {
            fareAmount = Double.parseDouble(fare);
        }
        fareAmount += surgePercentage * fareAmount / 100;
        updateFare(String.valueOf(fareAmount));
        hasDropChanged = false;
        // The airport flag from the last picker result is used once here to block further drop
        // edits, then cleared.
        if (isAirportDrop) {
            dropText.setOnClickListener(null);
            isAirportDrop = false;
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cancelDirections();
        }
        if (refreshRunnable != null && refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        super.onDestroy();
    }


    @Override
    public void drawDirections(DirectionModel model, int routeType) {
        Logger.info("Route String response- ", String.valueOf(routeType));

        // Only the first route is used. Its encoded overview polyline is decoded into points, and
        // nothing is drawn if decoding gives null.
        if (model.routes != null && model.routes.size() > 0) {
            DirectionModel.Route route = model.routes.get(0);
            List<LatLng> list = MapManager.getInstance().decodePolyline(route.overviewPolyline.points);
            if (list != null) {
                // Route type 0 goes from the driver to the pickup. The ETA text is skipped for
                // hourly trips and while the trip status is 3, but the line is still drawn.
                if (routeType == 0) {
                    if (!isHourlyBooking && presenter.getTripStatus() != 3) {
                        arrivingText.setText(String.format(getString(R.string.eta), String.valueOf(route.getTotalDurationInToMins())));
                    }
                    drawRoute(driverLatLng, pickupLatLng, list);

                } else {
                    // Any other route type goes from the driver to the drop; for hourly trips
                    // neither the ETD text nor the line is drawn.
                    if (!isHourlyBooking) {
                        arrivingText.setText(String.format(getString(R.string.etd), String.valueOf(route.getTotalDurationInToMins())));
                        drawRoute(driverLatLng, dropLatLng, list);
                    }

                }
            }
        }
    }

    /**
     * Switches between normal and satellite; any other map type goes to normal.
     */
    public void toggleMapType() {
        if (map != null) {
            map.setMapType(map.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_movetolocation:
                moveToDriverLocation();
                break;
            case R.id.ll_hide_show:
                toggleBottomSheet();
                break;

            case R.id.iv_back:
                // The back arrow and the back-to-home text both go through the activity's back
                // handling, while the empty-state back button finishes the activity outright.
                getActivity().onBackPressed();
                break;

            case R.id.emptyBack:
                getActivity().finish();
                break;
            case R.id.tv_backtohome:
                getActivity().onBackPressed();
                break;
            // The support number comes from the "customer_support" config value that
            // updateTripInfo stores in supportPhone.
            case R.id.iv_callSupport:
                callNumber = supportPhone;
                callNumberWithPermission();
                break;
            // Code 97 opens the confirmation dialog; the reason picker opens only after its OK is
            // pressed.
            case R.id.ll_cancel:
                showError(97, getString(R.string.cancel_in_going_trip));
                break;

            case R.id.ll_call_driver:
                callDriver();
                break;

            case R.id.iv_satelite:
                toggleMapType();
                break;
            // driverPhone is filled by updateTripInfo, and the SMS app opens only when it is not
            // empty.
            case R.id.ll_message:
                if (!TextUtils.isEmpty(driverPhone)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + driverPhone)));
                }
                break;
            // Opens place search to edit the drop with the current pickup and drop. The text is
            // then disabled for 3000 ms so that quick repeated taps cannot open it twice.
            case R.id.tv_drop:
                if (dropLatLng != null) {
                    presenter.setEditingDrop(true);
                    PlaceSearchActivity.start(2, getActivity(), pickupText.getText().toString(), pickupLatLng, dropText.getText().toString(), dropLatLng, true);
                    dropText.setClickable(false);
                    dropText.setSelected(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dropText != null) {
                                dropText.setSelected(true);
                                dropText.setClickable(true);
                            }

                        }
                    }, 3000);
                }
                break;

            // Opens the same search with an empty drop at (0, 0) for trips that have none yet,
            // again blocking the button for 3000 ms.
            case R.id.btn_drop_update:
                if (pickupLatLng != null) {
                    presenter.setEditingDrop(true);
                    PlaceSearchActivity.start(2, getActivity(), pickupText.getText().toString(), pickupLatLng, "", new LatLng(0, 0), true);
                    dropUpdateButton.setClickable(false);
                    dropUpdateButton.setSelected(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dropUpdateButton != null) {
                                dropUpdateButton.setSelected(true);
                                dropUpdateButton.setClickable(true);
                            }

                        }
                    }, 3000);
                }
                break;

            case R.id.iv_navigation:
                Uri gmmIntentUri = null;
                // Statuses 1 and 2 navigate to driverLocation and status 3 to the drop marker;
                // other statuses, or missing positions, launch nothing.
                int status = presenter.getTripStatus();
                switch (status) {
                    case 1:
                        if (driverLocation != null) {
                            gmmIntentUri = Uri.parse("google.navigation:q=" + driverLocation.latitude + "," + driverLocation.longitude);
                        } else {
                            showError(-11, getString(R.string.driver_loc_wait));
                        }
                        break;
                    case 2:
                        if (driverLocation != null) {
                            gmmIntentUri = Uri.parse("google.navigation:q=" + driverLocation.latitude + "," + driverLocation.longitude);
                        } else {
                            showError(-11, getString(R.string.driver_loc_wait));
                        }
                        break;
                    case 3:
                        if (dropMarker != null) {
                            gmmIntentUri = Uri.parse("google.navigation:q=" + dropMarker.getPosition().latitude + "," + dropMarker.getPosition().longitude);
                        }
                        break;
                }
                if (gmmIntentUri != null) {
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // The intent is pinned to the Google Maps package and started only when some
                    // activity resolves it, so nothing happens if the app is not installed.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    if (getActivity() != null && mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        getActivity().startActivity(mapIntent);
                    }
                }
                break;

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the result to EasyPermissions lets it run the @AfterPermissionGranted(103)
        // method once the call permission is granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Binds the parsed cancellation reasons. The selection is read from the fragment's
     * selectedReasonIndex rather than kept in the adapter.
     */
    class CancelReasonAdapter extends RecyclerView.Adapter<CancelReasonHolder> {
        private Context context;
        private
        ArrayList<GetCoreResponse.CancellationReasons> reasons;

        CancelReasonAdapter(Context context, ArrayList<GetCoreResponse.CancellationReasons> cancelReasonsArrayList) {
            this.context = context;
            this.reasons = cancelReasonsArrayList;
        }

        @Override
        public CancelReasonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.reason_list_item, parent, false);
            return new CancelReasonHolder(view);
        }

        @Override
        public void onBindViewHolder(CancelReasonHolder holder, final int position) {

            // When the "lang" value is "ar", ignoring case, the Arabic text is used. That value
            // must be non-null, since equalsIgnoreCase is called on it.
            if (presenter.getValue("lang").equalsIgnoreCase("ar")) {
                holder.reasonText.setText(reasons.get(position).reason_ar);
            } else {
                holder.reasonText.setText(reasons.get(position).reason);
            }

            // Binding the selected row is what records selectedReason, so the chosen text exists
            // only after the row has been rebound.
            if (selectedReasonIndex == position) {
                if (presenter.getValue("lang").equalsIgnoreCase("ar")) {
                    selectedReason = reasons.get(position).reason_ar;
                } else {
                    selectedReason = reasons.get(position).reason;
                }
                holder.imageSelection.setImageDrawable(getResources().getDrawable(R.drawable.ic_select));
            } else {
                holder.imageSelection.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselect));
            }

        }

        @Override
        public int getItemCount() {
            return reasons.size();
        }

    }

    /**
     * Holds the selection icon and the reason text for one row of the cancellation list.
     */
    class CancelReasonHolder extends RecyclerView.ViewHolder {

        ImageView imageSelection;
        FontTextView reasonText;

        CancelReasonHolder(View view) {
            super(view);
            imageSelection = (ImageView) view.findViewById(R.id.imgV_selection);
            reasonText = (FontTextView) view.findViewById(R.id.tv_reason);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores getAdapterPosition() as the selected index and rebinds every row. That
                    // redraws the selection icons and lets onBindViewHolder fill selectedReason
                    // for the row at that index.
                    selectedReasonIndex = getAdapterPosition();

                    if (reasonAdapter != null)
                        reasonAdapter.notifyDataSetChanged();
                }
            });

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                map = googleMap;
                // With no network, NetWorkErrorActivity opens and trip details are not loaded.
                if (AppController.isNetworkConnected(getActivity())) {
                    // An empty trip id shows the no-trip failure text and dismisses any progress
                    // dialog, but loadTripDetails is still called.
                    if (!presenter.getTripId().equals("")) {
                        successLayout.setVisibility(View.VISIBLE);
                        failureLayout.setVisibility(View.GONE);
                    } else {
                        showProgress(false);
                        successLayout.setVisibility(View.GONE);
                        failureLayout.setVisibility(View.VISIBLE);
                        failureText.setText(R.string.no_going_trip);
                    }
                    presenter.loadTripDetails();
                } else {
                    NetWorkErrorActivity.launch(getActivity());
                }
            }
        });

        // Every view field must be assigned here before setClickListeners runs, because it
        // dereferences them all.
        bottomSheet = BottomSheetBehavior.from(view.findViewById(R.id.design_bottom_sheet));
        moveLocationButton = (ImageView) view.findViewById(R.id.iv_movetolocation);
        LinearLayout showLayout = (LinearLayout) view.findViewById(R.id.shownLay);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        emptyBackButton = (ImageView) view.findViewById(R.id.emptyBack);
        callSupportButton = (ImageView) view.findViewById(R.id.iv_callSupport);
        sateliteButton = (ImageView) view.findViewById(R.id.iv_satelite);
        hideShowLayout = (View) view.findViewById(R.id.ll_hide_show);
        pickupDropLayout = (LinearLayout) view.findViewById(R.id.ll_pickup_drop);
        taxiModelText = (FontTextView) view.findViewById(R.id.tv_taxiModel);
        profileLayout = (LinearLayout) view.findViewById(R.id.ll_profile);
        driverImageView = (View) view.findViewById(R.id.v_pick_drop);
        driverImage = (ImageView) view.findViewById(R.id.iv_Driverimg);
        taxiManufacturerText = (FontTextView) view.findViewById(R.id.tv_taxiManufactire);
        taxiNumberText = (FontTextView) view.findViewById(R.id.tv_taxiNumber);
        arrivingText = (FontTextView) view.findViewById(R.id.tv_arrivin);
        pickupText = (FontTextView) view.findViewById(R.id.tv_pickup);
        dropText = (FontTextView) view.findViewById(R.id.tv_drop);
        driverNameText = (FontTextView) view.findViewById(R.id.tv_drivername);
        FontTextView cancelText = (FontTextView) view.findViewById(R.id.tv_cancel);
        FontTextView callDriverText = (FontTextView) view.findViewById(R.id.tv_callDriver);
        FontTextView messageText = (FontTextView) view.findViewById(R.id.tv_message);
        runningTimeText = (FontTextView) view.findViewById(R.id.tv_runningTime);
        distanceText = (FontTextView) view.findViewById(R.id.tv_distance);
        pickupTimeText = (FontTextView) view.findViewById(R.id.tv_pickupTime);
        footerOneLayout = (LinearLayout) view.findViewById(R.id.ll_footerLayone);
        LinearLayout footerTwoLayout = (LinearLayout) view.findViewById(R.id.ll_footerLaytwo);
        cancelLayout = (LinearLayout) view.findViewById(R.id.ll_cancel);
        callDriverLayout = (LinearLayout) view.findViewById(R.id.ll_call_driver);
        messageLayout = (LinearLayout) view.findViewById(R.id.ll_message);
        failureText = (FontTextView) view.findViewById(R.id.tv_failureTxt);
        backToHomeText = (FontTextView) view.findViewById(R.id.tv_backtohome);
        successLayout = (FrameLayout) view.findViewById(R.id.ll_succesLay);
        failureLayout = (RelativeLayout) view.findViewById(R.id.rl_FailureLay);
        dropUpdateButton = (FontButton) view.findViewById(R.id.btn_drop_update);
        LinearLayout runningHourLayout = (LinearLayout) view.findViewById(R.id.lay_ln_running);
        fareText = (FontTextView) view.findViewById(R.id.tv_fare);
        navigationButton = (ImageView) view.findViewById(R.id.iv_navigation);
        setClickListeners();
        // The first forced refresh is five minutes after the view is created; after that
        // refreshRunnable keeps re-posting itself.
        if (refreshRunnable != null && refreshHandler != null) {
            refreshHandler.postDelayed(refreshRunnable, 5 * 60 * 1000);
        }
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Collapsing keeps only the profile row and hides the driver image, the addresses
                // and the first footer.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (profileLayout.getVisibility() == View.GONE) {
                        profileLayout.setVisibility(View.VISIBLE);
                    }
                    if (driverImageView.getVisibility() == View.VISIBLE) {
                        driverImageView.setVisibility(View.GONE);
                    }
                    if (pickupDropLayout.getVisibility() == View.VISIBLE) {
                        pickupDropLayout.setVisibility(View.GONE);
                    }
                    if (footerOneLayout.getVisibility() == View.VISIBLE) {
                        footerOneLayout.setVisibility(View.GONE);
                    }

                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    if (profileLayout.getVisibility() == View.GONE) {
                        profileLayout.setVisibility(View.VISIBLE);
                    }
                    if (driverImageView.getVisibility() == View.GONE) {
                        driverImageView.setVisibility(View.VISIBLE);
                    }

                    if (pickupDropLayout.getVisibility() == View.GONE) {
                        pickupDropLayout.setVisibility(View.VISIBLE);
                    }
                    if (presenter.getTripStatus() == 1 || presenter.getTripStatus() == 2) {

                        cancelLayout.setVisibility(View.VISIBLE);
                        footerOneLayout.setVisibility(View.VISIBLE);
                    } else {
                        cancelLayout.setVisibility(View.GONE);
                        footerOneLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

    }


    @Override
    public void shakeDropButton() {
        // Shakes the add-drop button sideways with shrinking offsets of 25, 15 and 6 pixels over
        // 1500 ms, but only while it is visible.
        if (dropUpdateButton.getVisibility() == View.VISIBLE) {
            ObjectAnimator.ofFloat(dropUpdateButton, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1500).start();
        }
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A successful result passes the picked LatLng, the address and the airport flag to the
        // presenter. Any other result code ends the drop editing. The data intent
        // is read without a null check on RESULT_OK.
        if (requestCode == 2345) {
            if (resultCode == Activity.RESULT_OK) {
                LatLng latLng = data.getParcelableExtra("drop_latlng");
                isAirportDrop = data.getIntExtra("airport_type", 0) == 2;
                presenter.updateDrop(latLng, data.getStringExtra("drop_address"), data.getIntExtra("airport_type", 0) == 2);
            } else {
                presenter.setEditingDrop(false);
            }
        }

    }


    @Override
    public void updateStatus(TripStatusResponse response) {
        // Polls are ignored while isActive() is false, so no map or view work happens when the
        // fragment is inactive.
        if (!isActive()) {
            return;
        }
        try {
            // The first poll with no driver marker only creates one. Later polls animate it to the
            // new position with the reported bearing and refresh driverLocation and driverCoords.
            // Parse errors are swallowed and the marker stays where it was.
            if (driverMarker == null) {
                updateDriverMarker(Double.parseDouble(response.getDriver_latitute()), Double.parseDouble(response.getDriver_longtitute()));
            } else {
                driverLocation = new LatLng(Double.parseDouble(response.getDriver_latitute()), Double.parseDouble(response.getDriver_longtitute()));
                MapManager.getInstance().animateMarkerTo(driverMarker, driverLocation, response.getBearing());
                driverCoords = response.getDriver_latitute() + "," + response.getDriver_longtitute();
            }

        } catch (Exception e) {

        }
        // A status change re-arms route requests at once. For example, if the last status was 2,
        // the new one is 3 and refresh was off, a driver-to-drop route is requested in this same
        // poll.
        if (lastStatus != response.getStatus() && !canRefreshStatus) {
            canRefreshStatus = true;
        }
        lastStatus = response.getStatus();
        if (canRefreshStatus) {
            // Refresh is switched off only when a request was actually sent, so missing
            // coordinates let the next poll try again.
            if (response.getStatus() == 1 || response.getStatus() == 2) {
                if (!TextUtils.isEmpty(driverCoords) && !TextUtils.isEmpty(pickupCoords)) {
                    presenter.fetchRoute(driverCoords, pickupCoords, 0);
                    canRefreshStatus = false;
                }
            } else if (response.getStatus() == 3) {
                if (!TextUtils.isEmpty(driverCoords) && !TextUtils.isEmpty(dropCoords)) {
                    presenter.fetchRoute(driverCoords, dropCoords, 1);
                    canRefreshStatus = false;
                } else {
                    // In status 3 without a drop position, any drawn lines are cleared and the
                    // caps are reset so that drawRoute can rebuild them later.
                    if (greenCircle != null) {
                        MapManager.getInstance().clearRoute();
                        greenCircle = null;
                        redCircle = null;
                    }
                }
            }
        }
        if (response.getStatus() == 3) {
            pickupTimeText.setVisibility(View.VISIBLE);
        }
        // In status 3 the navigation target is the drop marker, so the button is hidden while no
        // drop marker exists.
        if (response.getStatus() == 3 && dropMarker == null && navigationButton != null && navigationButton.getVisibility() == View.VISIBLE) {
            navigationButton.setVisibility(View.GONE);

        }


    }
}
