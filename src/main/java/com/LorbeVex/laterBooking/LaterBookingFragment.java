/*
 * Shows one scheduled booking (its time, car category, pick-up and drop text, notes and fare) with
 * a map of its pick-up and drop markers, and lets the user go back or cancel it. The presenter,
 * set through setPresenter, supplies the booking, preferences and model data and receives cancel
 * and reload requests, while the fragment answers through the LaterBookingView methods. The map is
 * set up once the view exists. When the map is ready, the booking is drawn and a trip detail load
 * is requested. Errors become a toast or a bottom dialog chosen by code, and some dialog buttons
 * call back into the presenter.
 */
package com.LorbeVex.laterBooking;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.book.model.data.BookResponse;
import com.LorbeVex.splash.model.data.GetCoreResponse;
import com.LorbeVex.tripinprogress.TripInProgressActivity;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.LorbeVex.widgets.FontTextView;
import com.LorbeVex.widgets.MapPlacePicker;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Keeps the shown booking, its two map markers and the trip id picked for cancelling as fields
 * that later callbacks read.
 */
public class LaterBookingFragment extends Fragment implements LaterBookingView, View.OnClickListener {
    /**
     * Null until the map picker reports ready, and every map step checks it first.
     */
    private GoogleMap map;

    private FontTextView titleView;
    private FontTextView cancelTimeView;
    private FontTextView cancelTypeView;
    private FontTextView tripIdView;
    private FontTextView driverNotesView;
    private FontTextView pickUpView;
    private FontTextView dropView;
    private FontTextView laterMsgView;
    private FontTextView fareView;
    private ImageView backButton;
    private CardView cancelCard;
    private AppCompatImageView carImageView;

    private MapPlacePicker mapPicker;
    /**
     * Currency label placed after the fare, or before it in Arabic; it is read once when the
     * activity is created.
     */
    private String currency;

    private LaterBookingPresenter presenter;
    private Marker pickUpMarker;
    private Marker dropMarker;
    private Dialog progressDialog;
    private BookResponse.Detail booking;
    /**
     * Trip id read from the cancel card's tag on tap and used by the confirm button of the code 97
     * dialog.
     */
    private int cancelTripId = 0;
    /**
     * Runs the delayed drop marker and camera move of showBooking; cleared by the next showBooking
     * and at destroy.
     */
    private final Handler handler = new Handler();

    /**
     * Frames the camera around whichever markers exist. With no markers it does nothing, since
     * building bounds from no points would throw.
     */
    private void fitMapBounds() {
        boolean markerAdded = false;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (pickUpMarker != null) {
            builder.include(pickUpMarker.getPosition());
            markerAdded = true;
        }
        if (dropMarker != null) {
            builder.include(dropMarker.getPosition());
            markerAdded = true;
        }

        if (markerAdded && map != null) {
            LatLngBounds bounds = builder.build();
            int padding = (int) AppUtils.dpToPx(95.0F, getActivity()); // offset from edges of the map in pixels
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        }
    }

    /**
     * The back arrow and the cv_hide card both lead to back navigation in onClick, and the cancel
     * card opens the cancel confirmation.
     */
    private void bindClickListeners(View view) {
        this.backButton.setOnClickListener(this);
        this.cancelCard.setOnClickListener(this);
        view.findViewById(R.id.cv_hide).setOnClickListener(this);
    }

    public static LaterBookingFragment newInstance() {
        return new LaterBookingFragment();
    }

    @Override
    public void setPresenter(LaterBookingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setPresenter must have run before this point, since the presenter is read here.
        currency = presenter.getPreference("Currency");
    }

    @Override
    public void showLoading(boolean show) {
        // A single progress dialog is created on first show and reused after that; hiding before
        // any show does nothing.
        if (show) {
            if (progressDialog == null)
                progressDialog = UiUtils.createProgressDialog(getContext());
            progressDialog.show();
        } else {
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * Chooses how to present an error by its code: codes listed in the switch get a bottom dialog,
     * and any other code shows message as a short toast. For example, code 404 only toasts.
     */
    @Override
    public void showError(int code, String message) {
        String msg = message;
        String title = getString(R.string.info);
        String positiveBtnName = getString(R.string.ok);
        String negativeBtnName = null;
        boolean cancelable = true;
        boolean toast = false;
        AlertDialogFragment.DialogActionListener positiveListener = null;
        AlertDialogFragment.DialogActionListener negativeListener = null;
        switch (code) {
            // A non-cancelable dialog whose OK closes the screen through closeScreen.
            case -16: {
                positiveListener = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(DialogFragment dialog) {
                        dialog.dismiss();
                        closeScreen(true);
                    }
                };
                cancelable = false;
            }
            break;
            // Shows the given message in a plain, cancelable info dialog with OK.
            case -11:
                break;
            // Replaces the given message with the generic server error text.
            case HttpURLConnection.HTTP_BAD_REQUEST: {
                positiveListener = null;
                msg = getString(R.string.err_server);
            }
            break;
            // Confirmation used by the cancel card. OK cancels the trip stored in cancelTripId,
            // Cancel only closes the dialog, and the message passed in is replaced.
            case 97: {
                positiveListener = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(DialogFragment dialog) {
                        dialog.dismiss();
                        LaterBookingFragment.this.presenter.cancelTrip(cancelTripId);
                    }
                };
                positiveBtnName = getString(R.string.ok);
                negativeBtnName = getString(R.string.cancel);
                msg = getString(R.string.cancel_in_going_trip);
                negativeListener = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };
            }
            break;
            // Network error dialog whose Retry button asks the presenter to refresh the shown trip
            // by its id.
            case HttpURLConnection.HTTP_UNAVAILABLE: {
                positiveListener = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(DialogFragment dialog) {
                        dialog.dismiss();
                        // 503 comes from the trip reload, which the retry runs again.
                        presenter.onTripUpdated(presenter.getBookingDetail().passengerTripId);
                    }
                };
                msg = getString(R.string.err_network);
                positiveBtnName = getString(R.string.retry);
                cancelable = true;
            }
            break;
            default: {
                toast = true;
            }
            break;
        }
        if (toast) {
            UiUtils.showShortToast(getActivity(), msg);
        } else {
            UiUtils.showBottomDialog(getActivity(), title, msg, positiveBtnName, negativeBtnName,
                    positiveListener, negativeListener, cancelable);
        }
    }

    /**
     * Fills each view from the booking and redraws the markers. The pick-up marker is added at
     * once; the drop marker, the camera move and the gesture lock follow one second later.
     */
    @Override
    public void showBooking(BookResponse.Detail detail) {
        // Stored even when null, so a later call with null clears the booking this fragment keeps.
        // The delayed step of an earlier call is dropped, since it reads this field.
        handler.removeCallbacksAndMessages(null);
        this.booking = detail;
        if (detail == null)
            return;
        // Old markers are removed first so that a repeated call does not stack markers on the map.
        if (this.pickUpMarker != null) {
            this.pickUpMarker.remove();
            this.pickUpMarker = null;
        }
        if (this.dropMarker != null) {
            this.dropMarker.remove();
            this.dropMarker = null;
        }
        this.cancelTimeView.setText(this.booking.showTime);
        // The trip id is kept on the cancel card so that onClick can read it back.
        this.cancelCard.setTag(this.booking.passengerTripId);
        // Car models come from the presenter as JSON for category 1. The first model whose id
        // equals the booking's modelId sets the category text and car image; with no match, both
        // keep their previous content.
        ArrayList<GetCoreResponse.ModelDetails> models =
                new Gson().fromJson(presenter.getModelsJson(1),
                        new TypeToken<ArrayList<GetCoreResponse.ModelDetails>>() {
                        }.getType());
        if (models != null && models.size() > 0) {
            for (GetCoreResponse.ModelDetails eachModel : models) {
                if (this.booking.modelId == eachModel.getModel_id()) {
                    this.cancelTypeView.setText(eachModel.getCategory_name());
                    Glide.with(this).load(eachModel.getModel_image_new()).into(carImageView);
                    break;
                }
            }
        }
        this.pickUpView.setText(this.booking.pickUp);
        // An empty drop shows a hint that the destination is added later, in place of text.
        if (!TextUtils.isEmpty(this.booking.drop)) {
            this.dropView.setText(this.booking.drop);
        } else {
            this.dropView.setText("");
            this.dropView.setHint(getString(R.string.destination_will_be_added_later));
        }
        this.tripIdView.setText(String.format(getString(R.string.booking_number),
                String.valueOf(this.booking.passengerTripId)));
        this.driverNotesView.setText(String.format(getString(R.string.comments_notes),
                TextUtils.isEmpty(this.booking.notes) ? "-" : this.booking.notes));

        // Without a server message, the default waiting-for-approval text is shown.
        this.laterMsgView.setText(TextUtils.isEmpty(this.booking.message) ?
                getString(R.string.waiting_fr_apprval) : this.booking.message);
        double fare;
        // The fare shows only for a positive approx_fare, and a surge percentage adds that share
        // on top. For example, 100 with a surge of 20 gives 100 + 100 × 20 / 100 = 120, formatted
        // with the currency.
        if (!TextUtils.isEmpty(this.booking.approx_fare) && Double.parseDouble(this.booking.approx_fare) > 0) {
            fare = Double.parseDouble(this.booking.approx_fare);
            if (!TextUtils.isEmpty(this.booking.surge_price_percentage)) {
                fare += (Double.parseDouble(this.booking.approx_fare) * Double.parseDouble(this.booking.surge_price_percentage) / 100);
            }
            // Arabic puts the currency before the number; other languages put it after.
            String fareString = AppController.getInstance().isArabic()
                    ? currency + " " + AppUtils.formatDouble(fare)
                    : AppUtils.formatDouble(fare) + " " + currency;
            this.fareView.setText(getString(R.string.fare) + " : " + fareString);
            this.fareView.setVisibility(View.VISIBLE);
        } else {
            this.fareView.setVisibility(View.GONE);
        }

        // A zero longitude is treated as no location, so no pick-up marker is drawn.
        if (this.map != null && null != booking.pickUpLat && 0 != booking.pickUpLat.longitude) {
            MarkerOptions options = new MarkerOptions();
            options.position(detail.pickUpLat);
            options.flat(true);
            options.icon(BitmapDescriptorFactory.fromBitmap(UiUtils.loadBitmap(getActivity(),
                    R.drawable.ic_tracker_pin)));
            pickUpMarker = this.map.addMarker(options);
        }

        // Runs after one second on the fragment's handler and reads the booking field; the next
        // showBooking or onDestroy cancels it if it is still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a usable drop point, both markers are framed. Otherwise the camera zooms to
                // level 16 on the pick-up point, if there is one.
                if (null != booking.dropLat && 0 != booking.dropLat.longitude && map != null) {
                    MarkerOptions optionsDrop = new MarkerOptions();
                    optionsDrop.position(booking.dropLat);
                    optionsDrop.flat(true);
                    optionsDrop.icon(BitmapDescriptorFactory.fromBitmap(UiUtils
                            .loadBitmap(getActivity(), R.drawable.ic_drop_location_new)));
                    dropMarker = map.addMarker(optionsDrop);
                    /*Fit map to bounds*/
                    fitMapBounds();
                } else {
                    if (map != null && booking.pickUpLat != null && 0 != booking.pickUpLat.longitude) {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(booking.pickUpLat, 16.0F));
                    }
                }
                // Gestures are turned off, so the user cannot pan, zoom, tilt or rotate the
                // preview.
                if (map != null) {
                    map.getUiSettings().setZoomGesturesEnabled(false);
                    map.getUiSettings().setScrollGesturesEnabled(false);
                    map.getUiSettings().setTiltGesturesEnabled(false);
                    map.getUiSettings().setRotateGesturesEnabled(false);
                }
            }
        }, 1000);
    }

    @Override
    public boolean isActive() {
        // Active means the fragment is currently added to an activity.
        return isAdded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_booklaterdetails, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released when this fragment's view goes away, and any progress dialog
        // is closed. A pending drop marker step is dropped.
        handler.removeCallbacksAndMessages(null);
        if (this.presenter != null) {
            this.presenter.release();
        }
        this.showLoading(false);
    }

    @Override
    public void showMessage(String message) {
        // An empty message leaves the current text in place.
        if (!TextUtils.isEmpty(message)) {
            this.laterMsgView.setText(message);
        }
    }

    @Override
    public void showTripInProgress(String tripId) {
        // Opens the in-progress trip screen for tripId, titled with the confirmation text.
        TripInProgressActivity.start(getActivity(), tripId, getString(R.string.confirmation));
    }

    @Override
    public void onClick(View view) {
        // The back arrow and the hide card both act as the activity's back action.
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.cv_hide: {
                /*Do Nothing but back*/
                getActivity().onBackPressed();
            }
            break;
            case R.id.cv_cancel: {
                /*Canceling the later Booking*/
                // The tag is set when the booking is shown; a tap before that cancels nothing.
                if (view.getTag() == null) break;
                // The tag holds the int trip id that showBooking set.
                this.cancelTripId = (int) view.getTag();
                // The message passed here is replaced inside the code 97 branch.
                showError(97, getString(R.string.cancel_in_going_trip));
            }
            break;
        }
    }

    /**
     * Leaves through the activity's back handling, and does nothing once the fragment is detached.
     */
    public void closeScreen(boolean animate) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The instance is kept across configuration changes, so fields such as the presenter and
        // booking survive a rotation.
        setRetainInstance(true);
        backButton = view.findViewById(R.id.iv_back);
        mapPicker = view.findViewById(R.id.mp_picker);
        titleView = view.findViewById(R.id.tv_title);
        cancelTimeView = view.findViewById(R.id.tv_cncl_time);
        cancelTypeView = view.findViewById(R.id.tv_cncl_type);
        carImageView = view.findViewById(R.id.iv_car_ico);
        tripIdView = view.findViewById(R.id.tv_trip_id);
        driverNotesView = view.findViewById(R.id.tv_driver_notes);
        pickUpView = view.findViewById(R.id.tv_cl_pick_up);
        dropView = view.findViewById(R.id.tv_cl_drop);
        laterMsgView = view.findViewById(R.id.tv_later_msg);
        cancelCard = view.findViewById(R.id.cv_cancel);
        fareView = view.findViewById(R.id.tv_fare);

        // The tick icon goes on the right in Arabic and on the left otherwise.
        if (AppController.getInstance().isArabic()) {
            laterMsgView.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(
                    getContext(), R.drawable.ic_single_tick_white), null);
        } else {
            laterMsgView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_single_tick_white), null, null, null);
        }


        titleView.setText(this.getResources().getString(R.string.upcoming));

        bindClickListeners(view);
        // The map is set up once; when the picker's map is already ready, no listener is attached.
        if (!mapPicker.isMapReady()) {
            mapPicker.init((AppCompatActivity) getActivity(), new MapPlacePicker.MapPlacePickerListener() {
                @Override
                public void onDragStarted() {

                }

                @SuppressLint("MissingPermission")
                @Override
                public void onMapReady(GoogleMap mMap) {
                    // The map is stored before showBooking so that the marker steps can run.
                    map = mMap;

                    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                        }
                    });
                    map.setMyLocationEnabled(false);
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    // The booking is taken from the presenter and drawn, and then a reload by its
                    // trip id is requested.
                    booking = presenter.getBookingDetail();
                    showBooking(booking);
                    presenter.loadTripDetail(booking.passengerTripId);
                }

                @Override
                public void onDragFinished() {

                }

                @Override
                public void onLocationSelected(LatLng location) {
                }

                @Override
                public void onMapTouched() {

                }
            });
            // The picker's own marker is hidden, since the markers here come from showBooking.
            mapPicker.setMarkerVisible(false);
        }
    }
}
