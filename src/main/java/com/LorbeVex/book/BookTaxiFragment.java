/*
 * Runs the booking home screen. A map's centre pin sets the pickup. A first stage picks the
 * pickup, and a second stage lists car models with fares, payment, notes and airport extras.
 * Dialogs handle scheduling, payment, baggage and trip status. The presenter owns the booking
 * state, and the fragment reads it back through indexed getters such as getStringAt, getIntAt and
 * getLatLngAt; the presenter's callbacks (onMapLocation, showConfirmCars, onTripDetailsLoaded,
 * showLaterBookings) redraw markers, sheets and panels. Place search results and airport checks
 * both go through applyPlaceResult, which moves the screen to the second stage via
 * skipDropLocation. Fields such as pickUpMode, bookingType, paymentType, airportResult and
 * nearbyDrivers are shared by the click handlers, the inner adapters and the dialogs, so a change
 * to what one of their values means must be made everywhere it is read.
 */
package com.LorbeVex.book;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.transition.TransitionManager;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.addCard.AddCardActivity;
import com.LorbeVex.book.model.data.BookResponse;
import com.LorbeVex.book.model.data.ConfirmCarModel;
import com.LorbeVex.book.model.data.Detail;
import com.LorbeVex.book.model.data.LaterResponse;
import com.LorbeVex.book.model.data.NearestDriverListResponse;
import com.LorbeVex.book.model.data.PaymentDetailResponse;
import com.LorbeVex.book.model.data.TimeStateData;
import com.LorbeVex.laterBooking.LaterBookingDetailActivity;
import com.LorbeVex.manageFavourite.ManageFavActivity;
import com.LorbeVex.networkerror.NetWorkErrorActivity;
import com.LorbeVex.placesearch.PlaceSearchActivity;
import com.LorbeVex.promo.PromoActivity;
import com.LorbeVex.splash.model.data.GetCoreResponse;
import com.LorbeVex.tripinprogress.TripInProgressActivity;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.utils.LocationHelper;
import com.LorbeVex.utils.Logger;
import com.LorbeVex.utils.MapManager;
import com.LorbeVex.utils.SpaceItemDecoration;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.utils.analytics.AnalyticsConstants;
import com.LorbeVex.utils.analytics.AnalyticsTracker;
import com.LorbeVex.utils.googleApi.model.DirectionModel;
import com.LorbeVex.wallet.WalletActivity;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.LorbeVex.widgets.BookingConfirmDialog;
import com.LorbeVex.widgets.FontEditText;
import com.LorbeVex.widgets.FontTextView;
import com.LorbeVex.widgets.MapPlacePicker;
import com.LorbeVex.widgets.NotificationDialog;
import com.LorbeVex.widgets.TripRequestDialog;
import com.LorbeVex.widgets.WalletDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Fragment of home screen
 */
public class BookTaxiFragment extends Fragment implements BookView, EasyPermissions.PermissionCallbacks,
		View.OnClickListener {

	private FrameLayout laterFrame;
	/**
	 * Pickup marker on the map. onMapLocation places it only right after a place result
	 * (isFirstMove). updateFareMarker replaces it with a fare-labelled marker when no drop is set.
	 * resetBooking removes it and sets it to null.
	 */
	private Marker pickUpMarker;
	private FrameLayout laterMsgFrame;
	/**
	 * Drop marker on the map. It is recreated each time the drop changes and again by
	 * updateFareMarker with the fare label. zoomToMarkers frames it together with pickUpMarker.
	 */
	private Marker dropMarker;
	private FontTextView laterDateText;
	private LinearLayout paymentLayout;
	private FontTextView laterTimeText;
	private LinearLayout notesLayout;
	private FontTextView cancelTimeText;
	private LinearLayout passengerCountLayout;
	private FontTextView cancelTypeText;
	private LinearLayout airportLayout;
	private FontTextView tripIdText;
	private LinearLayout flightDetailLayout;
	private FontTextView driverNotesText;
	private LinearLayout signPlateLayout;
	private FontTextView pickUpCancelText;
	private LinearLayout baggageLayout;
	private FontTextView dropCancelText;
	private LinearLayout baggageDropLayout;
	private FontTextView laterMsgText;
	private FontTextView paymentTypeText;
	private LaterAdapter groupAdapter;
	private FontTextView uiState2Notes;
	private LinearLayout laterListLayout;
	private FontTextView flightNumberText;
	private LinearLayout cancelLayout;
	private FontTextView passengerNameText;
	private CardView laterCard;
	private FontTextView bagText;
	private CardView cancelCard;
	private FontTextView bagDropText;
	private AppCompatImageView cancelCarIcon;
	private FontTextView couponLabel;
	private FontTextView requestButtonText;
	/**
	 * Set just before this fragment opens TripInProgressActivity itself for request code 456. The
	 * next onTripStarted then skips its own launch. onTripStarted clears the flag on every call,
	 * whether it launched or not.
	 */
	private boolean skipTripStart;
	private FontTextView requestTimeText;
	private View airportView;
	private ImageView scheduleIcon;
	/**
	 * pickupLatLng and dropLatLng hold "lat,lng" strings built in onMapLocation and passed to
	 * presenter.fetchDirections. They are overwritten on every drop update.
	 */
	private String pickupLatLng;
	private CardView bookCard;
	private String dropLatLng;
	private CardView bookLaterCard;
	private MapPlacePicker mapPicker;
	private Dialog paymentDialog;
	private com.google.android.gms.maps.GoogleMap googleMap;
	private RadioButton radioWallet;
	private String carMinText;
	private BookPresenter presenter;
	private RadioButton radioCard;
	/**
	 * Holds the dialog made by showWalletDialog from WalletDialog.newInstance(amount,
	 * maxLimitAmount). showNotifications, onResume and onDestroyView also check or close it.
	 */
	private WalletDialog walletDialog;
	private LocationHelper locationHelper;
	private RadioButton radioCash;
	private String currencyCode;
	private Dialog progressDialog;
	/**
	 * isLocationReady and isMapReady must both be true before refreshWhenReady lets the presenter
	 * refresh. The first is set on any location callback; the second is set in onMapReady.
	 */
	private boolean isLocationReady;
	private boolean isMapReady;
	private CardAdapter cardAdapter;
	private boolean isArabic;
	/**
	 * Chosen later-booking pickup time in epoch millis, 0 while none is chosen. Written by the
	 * book-later done button and reloaded from TimeStateData in updatePickerValues.
	 */
	private long millisLiterSelected;
	private float currentBearing;
	/**
	 * Chosen airport pickup time in epoch millis, 0 while none is chosen. Same life cycle as
	 * millisLiterSelected, but for booking type 4.
	 */
	private long millisAirportSelected;
	private LinearLayout mainLayoutId;
	/**
	 * Only one book-later dialog is kept. showBookLaterDialog closes the old one before building a
	 * new one, and its buttons read the pickers stored in datePicker and timePicker.
	 */
	private Dialog dialogBookLater;
	private LinearLayout skipDropLayout;
	private Dialog noServiceAreaDialog;
	private LinearLayout dropLocationLayout;
	private Dialog bookingConfirmMsgDialog;
	private LinearLayout nextLayout;
	private Dialog notificationDialog;
	private ImageView currentLocationButton;
	/**
	 * datePicker and timePicker point at the widgets of the most recent book-later dialog.
	 * checkMinLeadTime and formatPickerDateTime read them, so they are only meaningful after that
	 * dialog has been built.
	 */
	private DatePicker datePicker;
	private ImageView pickupFavouriteIcon;
	private TimePicker timePicker;
	private ImageView stageTwoPickupFavouriteIcon;
	private ImageView stageTwoDropFavouriteIcon;
	private FontTextView pickupText;
	private FontTextView stageTwoPickupText;
	private FontTextView stageTwoDropText;
	private RecyclerView recyclerView;
	private BookingConfirmDialog carsSheet;
	private ModelAdapter adapter;
	private LinearLayout stageOneLayout;
	private String pickupTime;
	private LinearLayout stageTwoLayout;
	/**
	 * Trip request sheet, registered with request code 124. onActivityResult closes it for codes
	 * 124 and 456, then resets the screen through onHideToggle.
	 */
	private TripRequestDialog tripRequestSheet;
	private RecyclerView laterRecycler;
	/**
	 * True until the presenter has started or refreshed once. onActivityCreated clears it after
	 * presenter.start so onResume does not refresh again at once. onSaveInstanceState sets it
	 * back, so the next onResume refreshes.
	 */
	private boolean firstResume = true;
	/**
	 * Fragment-level model id. skipDropLocation sets it to the first model, and selectModel uses
	 * it only as an analytics label. ModelAdapter has its own field with the same name, which
	 * hides this one inside the adapter.
	 */
	private int selectedModelId = 0;
	private String selectedModelName = "";
	/**
	 * 1 while stage one (pickup selection) is shown, 2 once skipDropLocation shows the model list.
	 * Many handlers act only in mode 1: camera callbacks, dialogs and the later-booking panel.
	 */
	private int pickUpMode = 1;
	/**
	 * Payment choice: 1 cash, 2 card, 6 wallet. These are the values the payment dialog's done
	 * button turns into labels. The radio and card-list listeners update it as soon as the user
	 * taps.
	 */
	private int paymentType = 1;
	/**
	 * Id of the chosen card. It is compared case-insensitively with passenger_cardid when the card
	 * list rows and the default-card radio are bound.
	 */
	private String selectedCardId = "0";
	private String promoCode = "";
	/**
	 * Reference time set in updatePickerValues from presenter.getStringAt(14). checkMinLeadTime
	 * adds the lead time to it, so the picker dialog must have gone through updatePickerValues
	 * before its done button runs.
	 */
	private Calendar myCalendar = Calendar.getInstance();
	/**
	 * Airport type from the last place result. Value 1 uses airport pickup fares and shows the
	 * flight and sign-plate row. Value 2 uses airport drop fares and shows the baggage drop row.
	 */
	private int airportResult = 1;
	private boolean isAirport = false;
	/**
	 * Time type of the booking: 1 ASAP, 2 later, 4 airport; TimeStateData also uses 3 for hourly.
	 * It decides which surge fare, ETA and driver availability the adapters show.
	 */
	private int bookingType = 1;
	/**
	 * Per-model driver info from the presenter. Code indexes it by the same position as the model
	 * list, so whenever it is non-empty it must be in the same order as the models and at least as
	 * long.
	 */
	private ArrayList<NearestDriverListResponse.ModelInfo> nearbyDrivers = new ArrayList<>();
	/**
	 * ETA text shown for the selected model when it has an available driver. Other rows and the
	 * fallback always show 30.
	 */
	private String eta = Integer.toString(30);
	/**
	 * Shared 12-hour pattern for pickup times. formatPickerDateTime produces strings in this
	 * shape, and getSelectedTimeMillis and checkMinLeadTime parse them with this instance.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.US);
	/**
	 * Set in ModelAdapter.onBindViewHolder from the selected model's driver_status and cleared by
	 * a model tap that finds no driver. False makes an ASAP request open the book-later dialog
	 * instead of the confirm sheet.
	 */
	private boolean driverAvailable = false;
	/**
	 * Trip id taken from the cancel card's tag, which onTripDetailsLoaded sets to passengerTripId.
	 * It is passed to presenter.cancelTrip on confirm and reset to 0 when the user declines.
	 */
	private int cancelTripId = 0;
	/**
	 * Set by applyPlaceResult so that the next pickup update in onMapLocation places a pickup
	 * marker. Cleared on that first use, so later pin moves do not add markers.
	 */
	private boolean isFirstMove = false;
	/**
	 * Set in onCameraIdle just before a pin-driven pickup update. onMapLocation then skips
	 * re-centring a camera that is already there, and clears the flag.
	 */
	private boolean mIsNotMove = false;
	private Polyline routePolyline = null;
	/**
	 * Fare of the selected model as a formatted number string. Written in ModelAdapter.bindFare
	 * and read to compute surge amounts in updateFareMarker and showModelInfoSheet.
	 */
	private String approxFare = "";
	private AnalyticsTracker analyticsTracker = AppController.getInstance().getAnalytics();

	/**
	 * Zoom to fit pickup and drop markers.
	 */
	private void zoomToMarkers() {
		// The bounds include only the markers that exist. With one marker they shrink to a single
		// point, so the camera centres on it.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		boolean shouldZoom = false;
		if (pickUpMarker != null) {
			builder.include(pickUpMarker.getPosition());
			shouldZoom = true;
		}
		if (dropMarker != null) {
			builder.include(dropMarker.getPosition());
			shouldZoom = true;
		}
		// Nothing moves when neither marker exists or the map is not ready. The padding is 95 dp
		// converted to pixels, which keeps the markers away from the screen edges.
		if (shouldZoom && googleMap != null) {
			LatLngBounds bounds = builder.build();
			int padding = (int) AppUtils.dpToPx(95.0F, getActivity());
			googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
		}
	}

	/**
	 * Show date and time pickers for a later or airport booking.
	 */
	private void showBookLaterDialog(final boolean isAirportTrip, String message) {
		// Requires the model adapter, which skipDropLocation creates, and a model id of at least 1
		// from presenter.getIntAt(1). Otherwise a toast explains the problem and no dialog opens.
		if (adapter == null) {
			UiUtils.showShortToast(getActivity(), getString(R.string.info_no_model));
			return;
		}
		final int modelId = presenter.getIntAt(1);
		if (modelId < 1) {
			UiUtils.showShortToast(getActivity(), getString(R.string.info_model));
			return;
		}
		// Closing the earlier dialog keeps the datePicker and timePicker fields pointing at the
		// widgets of a single dialog.
		if (dialogBookLater != null) {
			dialogBookLater.dismiss();
		}
		dialogBookLater = new Dialog(getActivity());
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		final Window window = dialogBookLater.getWindow();
		// requestFeature must run before setContentView; the platform rejects feature requests
		// after content has been added.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogBookLater.setContentView(R.layout.dia_book_later);
		// The dialog cannot be closed by back or by tapping outside, so it only ends through its
		// two buttons.
		dialogBookLater.setCancelable(false);
		dialogBookLater.setCanceledOnTouchOutside(false);

		TextView titleText = (FontTextView) dialogBookLater.findViewById(R.id.tv_title);
		TextView tvDiaDone = (FontTextView) dialogBookLater.findViewById(R.id.tv_dia_done);
		TextView tvBookAsap = (FontTextView) dialogBookLater.findViewById(R.id.tv_dia_cancel);

		// An empty message keeps the layout's own title text.
		if (!message.isEmpty()) {
			titleText.setText(message);
		}

		datePicker = (DatePicker) dialogBookLater.findViewById(R.id.dp_pic_ltr);
		timePicker = (TimePicker) dialogBookLater.findViewById(R.id.tp_pic_ltr);

		// The second button's tag tells its click handler what to do: 0 when no driver is
		// available, 1 when a driver is available for an ASAP booking, 2 when a driver is
		// available for any other booking type. Only tag 2 leads to any action beyond closing the
		// dialog.
		if (driverAvailable) {
			if (bookingType == 1) {
				tvBookAsap.setTag(1);
				tvBookAsap.setText(getString(R.string.try_later));
			} else {
				tvBookAsap.setTag(2);
				tvBookAsap.setText(getString(R.string.pick_now));
			}
		} else {
			tvBookAsap.setTag(0);
			tvBookAsap.setText(getString(R.string.try_later));
		}

		tvDiaDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeCalenderDoneAction,
						AnalyticsConstants.EventCategory.homeScreen);
				// Airport trips are checked against airport_trip_interval and store their time in
				// millisAirportSelected. Other trips use book_later_interval and
				// millisLiterSelected. A failed lead-time check returns with the dialog still open
				// so the user can pick again.
				int selectedType;
				if (isAirportTrip) {
					bookingType = 4;
					selectedType = 4;
				} else {
					selectedType = 2;
				}
				if (selectedType == 4) {
					if (!checkMinLeadTime(presenter.getStoredInt("airport_trip_interval"))) {
						return;
					}
					// pickupTime must be written first, because getSelectedTimeMillis parses that
					// field. A parse failure leaves 0, which the request button later treats as no
					// time chosen.
					pickupTime = formatPickerDateTime(timePicker, datePicker);
					millisAirportSelected = getSelectedTimeMillis();
				} else if (selectedType == 2) {
					if (!checkMinLeadTime(presenter.getStoredInt("book_later_interval"))) {
						return;
					}
					pickupTime = formatPickerDateTime(timePicker, datePicker);
					millisLiterSelected = getSelectedTimeMillis();
				} else {
					Date date = new Date();
					pickupTime = dateFormat.format(date);
					millisLiterSelected = date.getTime();
				}

				if (isAirportTrip) {
					bookingType = 4;
				} else {
					bookingType = 2;
				}

				// The whole time state is rebuilt and handed to presenter.setTimeState. It holds
				// both millis fields, the pickup and drop addresses and coordinates, baggage from
				// presenter.getIntAt(4), the flight number from index 15 and airportResult as the
				// airport type.
				TimeStateData timeStateData = new TimeStateData();
				timeStateData.setSelectedType(bookingType);
				timeStateData.setPickUpLaterTime(pickupTime);
				timeStateData.setDisplayTime("");
				timeStateData.setFrom(presenter.getStringAt(9));
				timeStateData.setTo(presenter.getStringAt(10));
				timeStateData.setDateMillSec(millisLiterSelected);
				timeStateData.setDataAirportSec(millisAirportSelected);
				timeStateData.setDateHourlyMilSec(0L);
				timeStateData.setPassenger("");
				timeStateData.setBaggage(String.valueOf(presenter.getIntAt(4)));
				timeStateData.setFlightNo(presenter.getStringAt(15));
				timeStateData.setAirportType(airportResult);
				timeStateData.setAirportPickup(presenter.getLatLngAt(1));
				timeStateData.setAirportDrop(presenter.getLatLngAt(2));
				timeStateData.setAirportTime("");
				timeStateData.setTotalHour(0);
				presenter.setTimeState(timeStateData);

				// The request button switches to the schedule label with the chosen time. For a
				// type 2 booking the later millis are shown, otherwise the airport millis; for
				// example, 14:05 appears as 02:05 PM after the month, day and two-digit year.
				setScheduleText(selectedModelName, formatDisplayTime(timeStateData.getSelectedType() == 2
						? timeStateData.getDateMillSec() : timeStateData.getDataAirportSec()));
				dialogBookLater.dismiss();
				// Rebinding the model rows lets surge, ETA and the fare marker follow the new
				// booking type 2 or 4.
				notifyModelsChanged();
			}
		});

		tvBookAsap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeCalenderCloseAction,
						AnalyticsConstants.EventCategory.homeScreen);
				dialogBookLater.dismiss();
				int value = (Integer) v.getTag();
				// Tags 0 and 1 only close the dialog. For tag 2, a non-airport booking of any
				// model other than 2 goes back to ASAP: the presenter selection is cleared, the
				// schedule label is reset and bookingType becomes 1. Model 2 and airport trips
				// only get an info sheet and keep their schedule.
				if (value != 0 && value != 1) {
					if (!isAirportTrip && modelId != 2) {
						if (presenter != null) {
							presenter.resetTimeState();
							setScheduleText("", "");
							bookingType = 1;
							notifyModelsChanged();
						}
					} else if (modelId == 2) {
						UiUtils.showBottomDialog(getActivity(), getString(R.string.info), getString(R.string.info_lux_asap),
								getString(R.string.ok), null, new AlertDialogFragment.DialogActionListener() {
									@Override
									public void onAction(DialogFragment dialogFragment) {
										dialogFragment.dismiss();
									}
								}, null, true);
					} else if (isAirportTrip) {
						UiUtils.showBottomDialog(getActivity(), getString(R.string.info), getString(R.string.info_airport_asap),
								getString(R.string.ok), null, new AlertDialogFragment.DialogActionListener() {
									@Override
									public void onAction(DialogFragment dialogFragment) {
										dialogFragment.dismiss();
									}
								}, null, true);
					}
				}
			}
		});

		// Before the dialog shows, the presenter's time state gets the current coordinates and
		// addresses. An airport trip not yet of type 4 is switched to 4 with airport type 2. A
		// non-airport state of type 1 gets the ASAP text and zero millis.
		TimeStateData timeStateData = presenter.getTimeState();
		if (isAirportTrip) {
			if (presenter.getTimeState().getSelectedType() != 4) {
				timeStateData.setSelectedType(4);
				timeStateData.setAirportType(2);
			}
			timeStateData.setCurrentLatLng(presenter.getLatLngAt(-1));
			timeStateData.setAirportPickup(presenter.getLatLngAt(1));
			timeStateData.setAirportDrop(presenter.getLatLngAt(2));
			timeStateData.setFrom(presenter.getStringAt(9));
			timeStateData.setTo(presenter.getStringAt(10));
			timeStateData.setCurrentAddress(presenter.getStringAt(13));
		} else {
			if (presenter.getTimeState().getSelectedType() == 1) {
				timeStateData.setSelectedType(1);
				timeStateData.setDisplayTime(getString(R.string.as_soon_as_possible));
				timeStateData.setDateMillSec(0L);
			}
			timeStateData.setCurrentLatLng(presenter.getLatLngAt(-1));
			timeStateData.setAirportPickup(presenter.getLatLngAt(1));
			timeStateData.setAirportDrop(presenter.getLatLngAt(2));
			timeStateData.setFrom(presenter.getStringAt(9));
			timeStateData.setTo(presenter.getStringAt(10));
			timeStateData.setCurrentAddress(presenter.getStringAt(13));
		}

		// update picker view with current pickup time.
		updatePickerValues(timePicker, datePicker, isAirportTrip, presenter.getStringAt(14), timeStateData);
		// updatePickerValues, just above, seeds myCalendar and the pickers; the done button's
		// checkMinLeadTime depends on that.
		dialogBookLater.show();

		// Window attributes are set after show: bottom gravity, full width, wrap height and the
		// dialog animation style.
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.windowAnimations = R.style.DialogAnimation;
		window.setAttributes(layoutParams);
	}

	/**
	 * Reset view to the earlier state after book later and remove the markers from the map.
	 */
	private void resetBooking() {
		// Undoes the later-booking cancel panel and stage two. Markers go, the pin returns, the
		// schedule label, presenter state and fare fields are cleared, stage one is shown, and the
		// pickup the presenter still returns is applied again before a data refresh.
		if (mainLayoutId.getVisibility() == View.GONE) {
			mainLayoutId.setVisibility(View.VISIBLE);
		}
		cancelLayout.setVisibility(View.GONE);
		laterMsgFrame.setVisibility(View.GONE);
		if (pickUpMarker != null && googleMap != null) {
			pickUpMarker.remove();
			pickUpMarker = null;
		}
		if (dropMarker != null && googleMap != null) {
			dropMarker.remove();
			dropMarker = null;
		}
		if (mapPicker != null) {
			mapPicker.setMarkerVisible(true);
		}
		setScheduleText("", "");
		bookingType = 1;
		// resetBookingState runs before getLatLngAt(1) is read below. The pickup is applied again
		// only if the presenter still returns one after clearing.
		presenter.resetBookingState();
		clearFareFields();
		pickUpMode = 1;
		stageOneLayout.setVisibility(View.VISIBLE);
		stageTwoLayout.setVisibility(View.GONE);
		presenter.setAddressType(1);
		LatLng latLng = presenter.getLatLngAt(1);
		if (latLng != null) {
			setLocation(latLng, 1, presenter.getStringAt(9));
		}
		if (laterListLayout != null) {
			laterListLayout.setVisibility(View.GONE);
		}
		presenter.fetchLaterBookingInfo();
	}

	/**
	 * Parses pickupTime with the shared dateFormat. On a parse error it returns 0, the same value
	 * that means no time has been chosen.
	 */
	private long getSelectedTimeMillis() {
		long millis = 0L;
		try {
			millis = dateFormat.parse(pickupTime).getTime();
		} catch (ParseException e) {
		}
		return millis;
	}

	/**
	 * Display form for the request button. For example, 14:05 on a given day becomes the short
	 * month, day and two-digit year followed by 02:05 PM.
	 */
	private String formatDisplayTime(long millis) {
		return new SimpleDateFormat("MMM dd,yy hh:mm aaa", Locale.US).format(new Date(millis));
	}

	/**
	 * Pricing strategy 1 is distance based. With no distance it shows the minimum fare. Otherwise
	 * presenter.calculateFare gets the distance in km (12500 m passes 12.5) together with the
	 * model's km bands and fares. Any other strategy shows the base fare.
	 */
	private String computeFareText(GetCoreResponse.ModelDetails item, int modelPricingStrategy, int distanceMeters) {
		if (modelPricingStrategy == 1) {
			if (distanceMeters == 0) {
				return AppUtils.formatFloat(item.getMin_fare());
			}
			return AppUtils.formatDouble(presenter.calculateFare(distanceMeters / 1000.0F, item.getMin_km(),
					item.getMin_fare(), item.getBelow_above_km(), item.getBelow_km(), item.getBase_fare(),
					item.getAbove_km()));
		}
		return AppUtils.formatDouble(item.getBase_fare().doubleValue());
	}

	/**
	 * Labels an amount from computeFareText by comparing strings. For strategy 1, a value equal to
	 * the formatted minimum fare gets the min-fare label. Otherwise a value equal to the formatted
	 * base fare gets the per-ten-minutes label filled with base_mins, and anything else gets
	 * approx.
	 */
	private String fareLabel(GetCoreResponse.ModelDetails item, int modelPricingStrategy, String amount) {
		int approx = R.string.approx;
		if (modelPricingStrategy == 1) {
			return getString(amount.equalsIgnoreCase(AppUtils.formatFloat(item.getMin_fare())) ? R.string.min_fare : approx);
		}
		return amount.equalsIgnoreCase(AppUtils.formatDouble(item.getBase_fare().doubleValue()))
				? String.format(getString(R.string.per_ten_mins), String.valueOf(item.getBase_mins()))
				: getString(R.string.approx);
	}

	/**
	 * Refresh data once both location and map are ready.
	 */
	private void refreshWhenReady() {
		// Called from the location callback. If the map is not ready at that moment, nothing is
		// refreshed here.
		if (isLocationReady && isMapReady) {
			presenter.fetchLaterBookingInfo();
		}
	}

	/**
	 * Returns the first surge entry for the model at position only when the trip is not an airport
	 * trip, the driver entry's surge_pricing_status is A in any case, and its list is not empty.
	 * Otherwise it returns null, which callers treat as no surge. position indexes nearbyDrivers
	 * directly.
	 */
	private NearestDriverListResponse.SurgePricingFareInfo getSurgePricingInfo(int position) {
		if (!isAirport) {
			if (nearbyDrivers != null && nearbyDrivers.size() > 0) {
				NearestDriverListResponse.ModelInfo info = nearbyDrivers.get(position);
				if (info != null) {
					String surgePricingStatus = info.surge_pricing_status;
					if (surgePricingStatus != null && surgePricingStatus.equalsIgnoreCase("A")) {
						ArrayList<NearestDriverListResponse.SurgePricingFareInfo> surgePricingInfo = info.surgePricingInfo;
						if (surgePricingInfo != null && surgePricingInfo.size() > 0) {
							return nearbyDrivers.get(position).surgePricingInfo.get(0);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Get pickup date and time from {@link TimePicker} and {@link DatePicker}.
	 */
	private String formatPickerDateTime(TimePicker timePicker, DatePicker datePicker) {
		// Builds the pickup string in the dateFormat shape. The picker's 24-hour time is parsed as
		// HH:mm:ss and reformatted to 12 hours, so hour 14 minute 5 gives 02:05:00 PM. DatePicker
		// months start at 0, so 1 is added, and month and day are padded to two digits.
		int hour = timePicker.getCurrentHour();
		int minute = timePicker.getCurrentMinute();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
		SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss aa", Locale.US);
		String formatedTime;
		try {
			formatedTime = df.format(simpleDateFormat.parse(hour + ":" + minute + ":00").getTime());
		} catch (ParseException e) {
			formatedTime = hour + ":" + minute + ":00";
		}
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth() + 1;
		int year = datePicker.getYear();
		String amPm = getAmPm(hour);
		System.out.println(hour + ":" + minute + ":" + day + ":" + month + ":" + year + ":" + amPm);

		String hourString;
		if (hour < 10) {
			hourString = "0" + hour;
		} else {
			hourString = "" + hour;
		}
		String minuteString;
		if (minute < 10) {
			minuteString = "0" + minute;
		} else {
			minuteString = "" + minute;
		}
		return year + "-" + (month < 10 ? "0" + month : "" + month) + "-"
				+ (day < 10 ? "0" + day : "" + day) + " " + formatedTime;
	}

	/**
	 * Check for minimum lead time.
	 */
	private boolean checkMinLeadTime(int minimumLeadTime) {
		// The minimum allowed time is myCalendar plus minimumLeadTime minutes. The picker
		// selection is compared with it after both pass through dateFormat, so parts below a
		// second are dropped. With a reference of 10:00 and a lead of 60, 10:30 is rejected and
		// 11:00 is accepted.
		Calendar c = Calendar.getInstance();
		c.setTime(myCalendar.getTime());
		if (bookingType == 2) {
			c.add(Calendar.MINUTE, minimumLeadTime);
		} else {
			c.add(Calendar.MINUTE, minimumLeadTime);
		}
		String selectedTime = bookingType == 2 ? formatPickerDateTime(timePicker, datePicker)
				: formatPickerDateTime(timePicker, datePicker);
		try {
			Date selected = dateFormat.parse(selectedTime);
			String minimumTime = dateFormat.format(c.getTime());
			if (selected.before(dateFormat.parse(minimumTime))) {
				// On rejection a sheet states the lead time in minutes and the customer_support
				// number. Its call button goes through callNumberWithPermission, and its close
				// button only dismisses the sheet.
				UiUtils.showBottomDialog(getActivity(), getString(R.string.info),
						String.format(getString(R.string.info_time), minimumLeadTime + " Minutes",
								presenter.getStoredString("customer_support")),
						getString(R.string.call), getString(R.string.close),
						new AlertDialogFragment.DialogActionListener() {
							@Override
							public void onAction(DialogFragment dialogFragment) {
								dialogFragment.dismiss();
								callNumberWithPermission();
							}
						}, new AlertDialogFragment.DialogActionListener() {
							@Override
							public void onAction(DialogFragment dialogFragment) {
								dialogFragment.dismiss();
							}
						}, true);
				return false;
			}
			return true;
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static BookTaxiFragment newInstance() {
		return new BookTaxiFragment();
	}

	/**
	 * Show dialog with Flight number.
	 */
	private void showFlightNumberDialog() {
		// Prefills the field from presenter.getStringAt(15), or shows a hint when that is empty.
		// Done writes the text to both flightNumberText and the presenter; cancel discards it.
		final Dialog dialog = new Dialog(getActivity());
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dia_flight_detail);
		final FontEditText flightNumber = (FontEditText) dialog.findViewById(R.id.edt_flight_number);
		if (TextUtils.isEmpty(presenter.getStringAt(15))) {
			flightNumber.setHint(R.string.enter_your_flight_number);
		} else {
			flightNumber.setText(presenter.getStringAt(15));
		}
		TextView diaDone = (FontTextView) dialog.findViewById(R.id.tv_dia_done);
		TextView diaCancel = (FontTextView) dialog.findViewById(R.id.tv_dia_cancel);
		diaDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flightNumberText.setText(flightNumber.getText().toString());
				presenter.setFlightNumber(flightNumber.getText().toString());
				dialog.dismiss();
			}
		});
		diaCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.windowAnimations = R.style.DialogAnimation;
		window.setAttributes(layoutParams);
	}

	/**
	 * Same pattern for the driver notes at presenter index 12. Done also updates the stage-two
	 * notes row and logs an analytics event.
	 */
	private void showNotesDialog() {
		final Dialog dialog = new Dialog(getActivity());
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dia_notes);
		final FontEditText note = (FontEditText) dialog.findViewById(R.id.edt_comments);
		if (TextUtils.isEmpty(presenter.getStringAt(12))) {
			note.setHint(R.string.enter_your_notes);
		} else {
			note.setText(presenter.getStringAt(12));
		}
		TextView tvDiaDone = (FontTextView) dialog.findViewById(R.id.tv_dia_done);
		TextView tvDiaCancel = (FontTextView) dialog.findViewById(R.id.tv_dia_cancel);
		tvDiaDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeNotesSubmitAction,
						AnalyticsConstants.EventCategory.homeScreen);
				uiState2Notes.setText(note.getText().toString());
				presenter.setNotes(note.getText().toString());
				dialog.dismiss();
			}
		});
		tvDiaCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.windowAnimations = R.style.DialogAnimation;
		window.setAttributes(layoutParams);
	}

	/**
	 * Show passenger name dialog.
	 */
	private void showPassengerDialog() {
		// Same pattern for the sign-plate passenger name at presenter index 16, mirrored in
		// passengerNameText.
		final Dialog dialog = new Dialog(getActivity());
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dia_passenger_info);
		final FontEditText passengerName = (FontEditText) dialog.findViewById(R.id.edt_passenger_name);
		if (TextUtils.isEmpty(presenter.getStringAt(16))) {
			passengerName.setHint(R.string.enter_the_passenger_name);
		} else {
			passengerName.setText(presenter.getStringAt(16));
		}
		TextView tvDiaDone = (FontTextView) dialog.findViewById(R.id.tv_dia_done);
		TextView tvDiaCancel = (FontTextView) dialog.findViewById(R.id.tv_dia_cancel);
		tvDiaDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passengerNameText.setText(passengerName.getText().toString());
				presenter.setSignPlate(passengerName.getText().toString());
				dialog.dismiss();
			}
		});
		tvDiaCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.windowAnimations = R.style.DialogAnimation;
		window.setAttributes(layoutParams);
	}

	/**
	 * Built anew on each call from the presenter's payment details and kept in paymentDialog, so
	 * onResume and onDestroyView can close it. When the status is not 1, the wallet, card and list
	 * rows keep their layout defaults.
	 */
	private void showPaymentDialog(final PaymentDetailResponse responses) {
		paymentDialog = new Dialog(getActivity());
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		Window window = paymentDialog.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		paymentDialog.setContentView(R.layout.dia_payment);
		paymentDialog.setCancelable(false);
		paymentDialog.setCanceledOnTouchOutside(false);

		TextView diaDone = (FontTextView) paymentDialog.findViewById(R.id.tv_dia_done);
		LinearLayout walletLayout = (LinearLayout) paymentDialog.findViewById(R.id.ll_wallet);
		TextView walletAmt = (FontTextView) paymentDialog.findViewById(R.id.tv_wallet_amt);
		radioWallet = (RadioButton) paymentDialog.findViewById(R.id.rb_wallet);
		LinearLayout cardLayout = (LinearLayout) paymentDialog.findViewById(R.id.ll_card);
		TextView cardNum = (FontTextView) paymentDialog.findViewById(R.id.tv_card_number);
		radioCard = (RadioButton) paymentDialog.findViewById(R.id.rb_card);
		LinearLayout cashLayout = (LinearLayout) paymentDialog.findViewById(R.id.ll_cash);
		FontTextView payByCash = (FontTextView) paymentDialog.findViewById(R.id.tv_cash);
		radioCash = (RadioButton) paymentDialog.findViewById(R.id.rb_cash);
		TextView changeCard = (FontTextView) paymentDialog.findViewById(R.id.tv_change_card);
		RecyclerView cardList = (RecyclerView) paymentDialog.findViewById(R.id.rv_card_list);
		LinearLayout walletLay = (LinearLayout) paymentDialog.findViewById(R.id.ll_add_wallet);
		FontTextView walletText = (FontTextView) paymentDialog.findViewById(R.id.tv_add_wallet);
		LinearLayout addCard = (LinearLayout) paymentDialog.findViewById(R.id.ll_add_card);
		FontTextView addCardText = (FontTextView) paymentDialog.findViewById(R.id.tv_add_card);

		// The wallet row appears only for a positive balance, the default card row only when a
		// default card exists, and the card list only when there are any cards.
		if (responses.getStatus() == 1) {
			if (responses.getWallet_amount() > 0.0) {
				walletLayout.setVisibility(View.VISIBLE);
				walletAmt.setText(getString(R.string.wallet) + " " + responses.getWallet_amount());
			} else {
				walletLayout.setVisibility(View.GONE);
			}
			if (responses.default_carddetails.size() != 0) {
				cardLayout.setVisibility(View.VISIBLE);
				cardNum.setText(responses.default_carddetails.get(0).plain_creditcard_no);
			} else {
				cardLayout.setVisibility(View.GONE);
			}
			if (responses.all_carddetails.size() != 0) {
				changeCard.setVisibility(View.VISIBLE);
				cardList.setVisibility(View.VISIBLE);
				cardList.setHasFixedSize(true);
				cardList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
				cardAdapter = new CardAdapter(getContext(), responses.all_carddetails);
				cardList.setAdapter(cardAdapter);
				cardList.scheduleLayoutAnimation();
			} else {
				changeCard.setVisibility(View.GONE);
				cardList.setVisibility(View.GONE);
			}
		}

		// Add wallet opens WalletActivity with 0.0 and false; add card opens AddCardActivity.
		// Neither closes this dialog.
		walletLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homePaymentWalletAction,
						AnalyticsConstants.EventCategory.homeScreen);
				WalletActivity.launch(getActivity(), 0.0, false);
			}
		});

		addCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddCardActivity.launch(getActivity());
			}
		});

		// Preselects the radio for the current paymentType. Card is preselected only when the
		// default card is also selectedCardId, so a card picked from the list leaves all three
		// radios clear.
		if (paymentType == 1) {
			radioCash.setChecked(true);
		} else if (responses.default_carddetails.size() != 0
				&& responses.default_carddetails.get(0).passenger_cardid.equalsIgnoreCase(selectedCardId)
				&& paymentType == 2) {
			radioCard.setChecked(true);
		} else if (paymentType == 6) {
			radioWallet.setChecked(true);
		}

		cashLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioCash.setChecked(true);
			}
		});
		cardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioCard.setChecked(true);
			}
		});
		walletLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The three radios are kept exclusive by hand. Checking one sets paymentType and unchecks
		// the other two, and their listeners ignore unchecking, so there is no loop.
		radioCash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// When leaving card payment, the card list is rebound. The rebind runs on a
					// later layout pass, after paymentType has changed, so no list row stays
					// checked.
					if (paymentType == 2 && cardAdapter != null) {
						cardAdapter.notifyDataSetChanged();
					}
					paymentType = 1;
					radioCard.setChecked(false);
					radioWallet.setChecked(false);
				}
			}
		});

		radioCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Checking the card radio selects the default card's id, replacing any card
					// picked from the list.
					if (responses.default_carddetails.size() != 0) {
						selectedCardId = responses.default_carddetails.get(0).passenger_cardid;
					}
					if (paymentType == 2 && cardAdapter != null) {
						cardAdapter.notifyDataSetChanged();
					}
					paymentType = 2;
					radioCash.setChecked(false);
					radioWallet.setChecked(false);
				}
			}
		});

		radioWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (paymentType == 2 && cardAdapter != null) {
						cardAdapter.notifyDataSetChanged();
					}
					paymentType = 6;
					radioCard.setChecked(false);
					radioCash.setChecked(false);
				}
			}
		});

		// paymentType and selectedCardId were already updated by the radio and list listeners.
		// Done only sets the stage-two payment label and closes the dialog, which has no other way
		// to close.
		diaDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homePaymentProceedAction,
						AnalyticsConstants.EventCategory.homeScreen);
				if (paymentType == 1) {
					paymentTypeText.setText(getString(R.string.cash));
				} else if (paymentType == 2) {
					paymentTypeText.setText(getString(R.string.card));
				} else if (paymentType == 6) {
					paymentTypeText.setText(getString(R.string.wallet));
				}
				paymentDialog.dismiss();
			}
		});

		paymentDialog.show();
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.windowAnimations = R.style.DialogAnimation;
		window.setAttributes(layoutParams);
	}

	/**
	 * Update location on the map.
	 */
	private void setLocation(LatLng latLng, int pickUpMode, String addressName) {
		// Only the presenter stores the location; marker and address updates come back through
		// onMapLocation and setAddressText.
		presenter.setLocationAddress(latLng, addressName, pickUpMode);
	}

	/**
	 * Show dialog to get Luggage count
	 */
	private void showBaggageDialog() {
		// The picker runs from 0 to 10 and starts at presenter.getIntAt(4). Done writes the count
		// to the pickup or drop baggage label for airportResult 1 or 2 and always saves it in the
		// presenter.
		final Dialog dialog = new Dialog(getActivity());
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dia_baggage);
		final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
		numberPicker.setMaxValue(10);
		numberPicker.setMinValue(0);
		numberPicker.setValue(presenter.getIntAt(4));
		TextView tvDiaDone = (FontTextView) dialog.findViewById(R.id.tv_dia_done);
		TextView tvDiaCancel = (FontTextView) dialog.findViewById(R.id.tv_dia_cancel);
		tvDiaDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (airportResult == 1) {
					bagText.setText(String.valueOf(numberPicker.getValue()));
				} else if (airportResult == 2) {
					bagDropText.setText(String.valueOf(numberPicker.getValue()));
				}
				presenter.setBookingOption(numberPicker.getValue());
				dialog.dismiss();
			}
		});
		tvDiaCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.windowAnimations = R.style.DialogAnimation;
		window.setAttributes(layoutParams);
	}

	/**
	 * Update {@link DatePicker} and {@link TimePicker} values from the saved or minimum lead time.
	 */
	@SuppressLint("NewApi")
	private void updatePickerValues(TimePicker timePicker, DatePicker datePicker, boolean isAirportTrip,
	                                String pickUpTime, TimeStateData timeStateData) {
		// myCalendar is seeded from pickUpTime in yyyy-MM-dd HH:mm:ss form; if that fails to
		// parse, myCalendar keeps its previous time. The saved millis for this trip kind are
		// preferred. Without them the default is the reference time plus the configured lead time.
		try {
			try {
				millisLiterSelected = timeStateData.getDateMillSec();
				millisAirportSelected = timeStateData.getDataAirportSec();
				myCalendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(pickUpTime));
			} catch (ParseException e) {
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(myCalendar.getTime());
			if (!isAirportTrip) {
				int minutes = presenter.getStoredInt("book_later_interval");
				if (millisLiterSelected > 0L) {
					try {
						cal.setTimeInMillis(millisLiterSelected);
					} catch (Exception e) {
						cal.add(Calendar.MINUTE, minutes);
					}
				} else {
					cal.add(Calendar.MINUTE, minutes);
				}
			} else {
				int minutes = presenter.getStoredInt("airport_trip_interval");
				if (millisAirportSelected > 0L) {
					try {
						cal.setTimeInMillis(millisAirportSelected);
					} catch (Exception e) {
						cal.add(Calendar.MINUTE, minutes);
					}
				} else {
					cal.add(Calendar.MINUTE, minutes);
				}
			}
			// The picker shows one minute past the computed minute. Minutes 56 to 59 roll over to
			// the next hour at minute 0, so 10:20 shows 10:21 and 10:57 shows 11:00.
			int minute = cal.get(Calendar.MINUTE);
			int pickerMinute;
			if (cal.get(Calendar.MINUTE) > 55 && cal.get(Calendar.MINUTE) <= 59) {
				cal.add(Calendar.HOUR, 1);
				pickerMinute = 0;
			} else {
				pickerMinute = minute + 1;
			}
			// setHour and setMinute exist only from API 23; older versions use the older setters
			// with the same values.
			if (AppUtils.isMarshmallow()) {
				timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
				timePicker.setMinute(pickerMinute);
			} else {
				timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(pickerMinute);
			}
			// The date comes from cal, like the time. A minimum date one second before now keeps
			// past days from being picked.
			datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			datePicker.setMinDate(System.currentTimeMillis() - 1000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update pickup or drop marker on the map.
	 */
	@Override
	public void onMapLocation(LatLng latLng, int addressType) {
		// Mode 1 is a pickup update. The old pickup marker is always removed, and a new one is
		// placed only right after a place result. The camera zooms to level 16 unless the update
		// came from the pin itself. Any drawn route is cleared because the pickup moved.
		if (addressType == 1) {
			if (pickUpMarker != null && googleMap != null) {
				pickUpMarker.remove();
				pickUpMarker = null;
			}
			if (googleMap != null && latLng != null) {
				if (isFirstMove) {
					isFirstMove = false;
					if (getActivity() != null) {
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.position(latLng);
						markerOptions.flat(true);
						markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
								UiUtils.loadBitmap(getActivity(), R.drawable.ic_tracker_pin)));
						pickUpMarker = googleMap.addMarker(markerOptions);
					}
				}
				if (!mIsNotMove) {
					googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0F));
				} else {
					mIsNotMove = false;
				}
			}
			if (routePolyline != null) {
				routePolyline.remove();
				throw null;
			}
			MapManager.getInstance().clearRoute();
		} else if (addressType == 2) {
			if (routePolyline != null) {
				routePolyline.remove();
				throw null;
			}
			MapManager.getInstance().clearRoute();
			// In mode 2 (a drop update) the route is cleared and the drop marker replaced. When a
			// marker results, both markers are framed and a route between pickup and drop is
			// requested; the reply arrives in onDirectionsLoaded.
			if (dropMarker != null && googleMap != null) {
				dropMarker.remove();
				dropMarker = null;
			}
			if (googleMap != null && latLng != null) {
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(latLng);
				markerOptions.flat(true);
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
						UiUtils.loadBitmap(getActivity(), R.drawable.ic_drop_location_new)));
				dropMarker = googleMap.addMarker(markerOptions);
			}
			if (dropMarker != null) {
				zoomToMarkers();
				// Coordinates are sent as "lat,lng" strings, so latitude 1.5 and longitude 2.5
				// give "1.5,2.5".
				pickupLatLng = presenter.getLatLngAt(1).latitude + "," + presenter.getLatLngAt(1).longitude;
				dropLatLng = presenter.getLatLngAt(2).latitude + "," + presenter.getLatLngAt(2).longitude;
				presenter.fetchDirections(pickupLatLng, dropLatLng);
				if (routePolyline != null) {
					routePolyline.remove();
					throw null;
				}
			}
		}
	}

	@Override
	public void onTripDetailsLoaded(BookResponse.Detail trip, boolean showSheet, boolean isBookLaterBooked) {
		// The presenter's booking state is reset and any open car sheet is closed first. With
		// showSheet, the trip request sheet opens tied to request code 124. Otherwise a booked
		// later trip fills the stage-one cancel panel, and any other trip resets the screen and
		// shows the confirmation dialog. Both non-sheet paths save the trip id.
		presenter.resetBooking();
		if (carsSheet != null && carsSheet.isAdded()) {
			carsSheet.dismissAllowingStateLoss();
		}
		if (showSheet) {
			tripRequestSheet = new TripRequestDialog();
			tripRequestSheet.setTripDetails(trip.totalRequestTime, trip, this, presenter.getStringAt(9),
					presenter.getStringAt(10));
			tripRequestSheet.setTargetFragment(this, 124); // pass back calling result for cancel trip
			tripRequestSheet.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Translucent);
			tripRequestSheet.setCancelable(false);
			tripRequestSheet.show(getActivity().getSupportFragmentManager(), "");
		} else {
			if (isBookLaterBooked) {
				mainLayoutId.setVisibility(View.GONE);
				laterFrame.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.VISIBLE);
				laterMsgFrame.setVisibility(View.VISIBLE);
				cancelTimeText.setText(trip.showTime);
				// The cancel card's tag carries the trip id, which onClick reads back as
				// cancelTripId.
				cancelCard.setTag(trip.passengerTripId);
				if (mapPicker != null) {
					mapPicker.setMarkerVisible(false);
				}
				// Models are decoded from the JSON at presenter index 1 to find the booked model's
				// category name and image. If no model matches, the previous texts and icon stay.
				ArrayList<GetCoreResponse.ModelDetails> models = new Gson().fromJson(presenter.getStringAt(1),
						new TypeToken<ArrayList<GetCoreResponse.ModelDetails>>() {}.getType());
				if (models != null && models.size() > 0) {
					for (GetCoreResponse.ModelDetails item : models) {
						if (trip.modelId == item.getModel_id()) {
							cancelTypeText.setText(item.getCategory_name());
							Glide.with(this).load(item.getModel_image_new()).into(cancelCarIcon);
							break;
						}
					}
				}
				pickUpCancelText.setText(trip.pickUp);
				if (!TextUtils.isEmpty(trip.drop)) {
					dropCancelText.setText(trip.drop);
				} else {
					dropCancelText.setHint(getString(R.string.destination_will_be_added_later));
				}
				tripIdText.setText(String.format(getString(R.string.booking_number), String.valueOf(trip.passengerTripId)));
				driverNotesText.setText(String.format(getString(R.string.comments_notes),
						!TextUtils.isEmpty(trip.notes) ? trip.notes : "-"));
				// An empty server message falls back to the waiting-for-approval text.
				laterMsgText.setText(TextUtils.isEmpty(trip.message) ? getString(R.string.waiting_fr_apprval) : trip.message);
			} else {
				resetBooking();
				showBookingConfirmDialog(trip, trip.message);
			}
			presenter.cancelDriver(trip.passengerTripId);
		}
	}

	/**
	 * Show the upcoming later bookings, at most three besides the header row.
	 */
	@Override
	public void showLaterBookings(ArrayList<Detail> list) {
		// A blank Detail is inserted at index 0 of the caller's list as the header row. With more
		// rows than four only the first four are kept, so four bookings become five rows and the
		// header plus three bookings are shown. Index 1 is the first returned booking and fills the
		// collapsed card. The panel shows only in stage one without the cancel panel, and an open
		// list stays open.
		showProgress(false);
		if (list != null && list.size() > 0) {
			// header row
			list.add(0, new Detail());
			if (list.size() > 4) {
				ArrayList<Detail> firstItems = new ArrayList<>();
				for (int i = 0; i < 4; i++) {
					firstItems.add(list.get(i));
				}
				groupAdapter = new LaterAdapter(getActivity(), firstItems);
			} else {
				groupAdapter = new LaterAdapter(getActivity(), list);
			}
			laterRecycler.setAdapter(groupAdapter);
			laterDateText.setText(list.get(1).pickupDateText);
			laterTimeText.setText(list.get(1).pickupTimeText);
			if (pickUpMode == 1 && cancelLayout.getVisibility() == View.GONE) {
				laterFrame.setVisibility(View.VISIBLE);
				if (laterListLayout.getVisibility() == View.VISIBLE) {
					laterCard.setVisibility(View.GONE);
				} else {
					laterListLayout.setVisibility(View.GONE);
					laterCard.setVisibility(View.VISIBLE);
				}
			} else {
				laterFrame.setVisibility(View.GONE);
			}
		} else {
			laterFrame.setVisibility(View.GONE);
		}
	}

	@Override
	public void showWalletDialog(double amount, double maxLimitAmount) {
		// Any earlier wallet dialog is closed first. No new one is shown while the later-booking
		// cancel panel is visible.
		if (walletDialog != null) {
			walletDialog.dismiss();
		}
		if (cancelLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		walletDialog = WalletDialog.newInstance(amount, maxLimitAmount);
		walletDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Translucent);
		walletDialog.show(getActivity().getSupportFragmentManager(), "");
	}

	@Override
	public void setNearbyDrivers(ArrayList<NearestDriverListResponse.ModelInfo> nearbyDrivers) {
		// Replaces the list by reference. The model adapter and showConfirmCars read it on their
		// next use.
		this.nearbyDrivers = nearbyDrivers;
	}

	@Override
	public void showNotifications(LaterResponse response) {
		// The old notification dialog is always closed. A new one is shown only for a non-empty
		// list, never over the no-service dialog or an open wallet dialog, and only in stage one
		// without the cancel panel. need_to_show_notification_banner is set to 0 just before it
		// appears.
		if (notificationDialog != null && notificationDialog.isShowing()) {
			notificationDialog.dismiss();
		}
		if (response != null && response.notifications_list.size() != 0) {
			if (noServiceAreaDialog != null && noServiceAreaDialog.isShowing()) {
				return;
			}
			if (walletDialog != null && walletDialog.getDialog().isShowing()) {
				return;
			}
			if (pickUpMode == 1 && cancelLayout.getVisibility() != View.VISIBLE) {
				presenter.storeString("need_to_show_notification_banner", "0");
				notificationDialog = new NotificationDialog(getActivity(), response.notifications_list,
						presenter.getStoredString("passenger_id"), presenter.getStoredString("lang"));
				WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
				Window window = notificationDialog.getWindow();
				window.requestFeature(Window.FEATURE_NO_TITLE);
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				notificationDialog.setCancelable(false);
				notificationDialog.setCanceledOnTouchOutside(false);
				notificationDialog.show();
				layoutParams.copyFrom(window.getAttributes());
				layoutParams.gravity = Gravity.CENTER;
				layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
				layoutParams.windowAnimations = R.style.DialogAnimation;
				window.setAttributes(layoutParams);
			}
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// When a permission in perms is permanently denied, the button opens the app details
		// settings with request code 105, and onActivityResult calls getLocationAndShow again for
		// that code. Otherwise the button calls getLocationAndShow directly, which asks for the
		// permission again.
		if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
			builder.setCancelable(true);
			builder.setTitle(getString(R.string.dia_per_title));
			builder.setMessage(getString(R.string.pm_location));
			builder.setPositiveButton(getString(R.string.i_go_it), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
					startActivityForResult(intent, 105);
				}
			});
			builder.show();
		} else {
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
			builder.setCancelable(true);
			builder.setTitle(getString(R.string.dia_per_title));
			builder.setMessage(getString(R.string.pm_location));
			builder.setPositiveButton(getString(R.string.i_go_it), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					getLocationAndShow();
				}
			});
			builder.show();
		}
	}

	@Override
	public void onDirectionsLoaded(DirectionModel model) {
		// Only the first route is drawn. Its encoded overview polyline is decoded into points, and
		// nothing is drawn when there are no routes or the decoded list is null.
		List<DirectionModel.Route> routes = model.routes;
		if (routes != null && routes.size() > 0) {
			DirectionModel.Route route = model.routes.get(0);
			List<LatLng> points = MapManager.getInstance().decodePolyline(route.overviewPolyline.points);
			if (points != null) {
				drawRoute(presenter.getLatLngAt(1), presenter.getLatLngAt(2), points);
			}
		}
	}

	/**
	 * Show dialog when no service is available for the particular area.
	 */
	@Override
	public void showNoServiceAreaDialog(boolean isPickup, boolean show) {
		// With show false the dialog is only closed. Otherwise the old dialog is closed, and a new
		// one is built only in stage one without the cancel panel; its texts come from config keys
		// chosen by isPickup.
		if (!show) {
			if (noServiceAreaDialog != null) {
				noServiceAreaDialog.dismiss();
			}
			return;
		}
		if (noServiceAreaDialog != null) {
			noServiceAreaDialog.dismiss();
		}
		if (pickUpMode == 1 && cancelLayout.getVisibility() != View.VISIBLE) {
			noServiceAreaDialog = new Dialog(getActivity());
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			Window window = noServiceAreaDialog.getWindow();
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			noServiceAreaDialog.setContentView(R.layout.dia_no_service);
			noServiceAreaDialog.setCancelable(false);
			noServiceAreaDialog.setCanceledOnTouchOutside(false);
			TextView tvNoServiceTitle = (FontTextView) noServiceAreaDialog.findViewById(R.id.tv_no_service_title);
			TextView tvNoServiceDes = (FontTextView) noServiceAreaDialog.findViewById(R.id.tv_no_service_des);
			TextView tvBtnNoServiceChange = (FontTextView) noServiceAreaDialog.findViewById(R.id.tv_dia_done);
			tvNoServiceTitle.setText(presenter.getStoredString("no_service_title"));
			if (isPickup) {
				tvNoServiceDes.setText(presenter.getStoredString("no_service_tagline_pickup"));
				tvBtnNoServiceChange.setText(getString(R.string.change_the_pickup_location));
			} else {
				tvNoServiceDes.setText(presenter.getStoredString("no_service_tagline_drop"));
				tvBtnNoServiceChange.setText(getString(R.string.change_the_drop_location));
			}
			// The button always opens the place search in mode 1 with the current pickup and an
			// empty drop, then closes the dialog.
			tvBtnNoServiceChange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PlaceSearchActivity.start(1, getActivity(), presenter.getStringAt(9), presenter.getLatLngAt(1), "",
							new LatLng(0.0, 0.0), false);
					noServiceAreaDialog.dismiss();
				}
			});
			noServiceAreaDialog.show();
			layoutParams.copyFrom(window.getAttributes());
			layoutParams.gravity = Gravity.BOTTOM;
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.windowAnimations = R.style.DialogAnimation;
			window.setAttributes(layoutParams);
		}
	}

	@Override
	public void showPaymentOptions(PaymentDetailResponse response) {
		showPaymentDialog(response);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs only without saved state. With a network connection the presenter starts and
		// firstResume is cleared, so onResume does not refresh again right away. Without a
		// connection the network error screen opens and the presenter is not started.
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState == null) {
			setRetainInstance(true);
			if (AppController.isNetworkConnected(getActivity())) {
				presenter.start();
				firstResume = false;
			} else {
				NetWorkErrorActivity.launch(getActivity());
			}
		}
	}

	@Override
	public Bitmap getCarBitmap(int index) {
		// Every index gets the same car drawable.
		return BitmapFactory.decodeResource(getResources(), R.drawable.ic_car);
	}

	public void updateUiState(boolean isInitial, boolean hasNearbyDrivers, boolean fromPromo) {
		if (!isAdded()) {
		}
	}

	public void clearFareFields() {
		// Leaves airport mode. It clears the flight, passenger and baggage labels, hides the
		// airport and baggage drop rows, and resets the presenter fare.
		isAirport = false;
		flightNumberText.setText("");
		passengerNameText.setText("");
		bagText.setText("");
		bagDropText.setText("");
		airportLayout.setVisibility(View.GONE);
		airportView.setVisibility(View.GONE);
		baggageDropLayout.setVisibility(View.GONE);
		presenter.resetTripFields();
	}

	@Override
	public void showConfirmCars(String durationText, long timeSec, int distance, SparseArray<String> polyLine) {
		// Builds one ConfirmCarModel per model in adapter order and opens a new confirm sheet in
		// place of any earlier one. The model adapter must already exist.
		DialogFragment previousSheet = carsSheet;
		if (previousSheet != null) {
			previousSheet.dismiss();
		}
		// selectedIndex becomes the position of the model matching presenter.getIntAt(1), or stays
		// 0 when no model matches.
		int selectedModel = presenter.getIntAt(1);
		LatLng dropLocation = presenter.getLatLngAt(2);
		ArrayList<ConfirmCarModel> items = new ArrayList<>();
		TimeStateData timeStateData = presenter.getTimeState();
		ArrayList<GetCoreResponse.ModelDetails> models = adapter.getModels();
		int size = models.size();
		String reachableTime = getString(R.string.approx);
		int modelPricingStrategy = presenter.getIntAt(3);
		int selectedIndex = 0;
		for (int i = 0; i < size; i++) {
			GetCoreResponse.ModelDetails item = models.get(i);
			if (item.getModel_id() == selectedModel) {
				selectedIndex = i;
			}
			ConfirmCarModel car = new ConfirmCarModel();
			car.modelId = item.getModel_id();
			car.pickUp = stageTwoPickupText.getText().toString();
			car.drop = dropLocation == null ? "" : stageTwoDropText.getText().toString();
			car.pickUpTime = timeStateData.getPickUpLaterTime();
			long pickUpMillis;
			// Pickup millis come from the field that matches the time type: airport millis for 4,
			// hourly millis for 3, later millis otherwise.
			if (timeStateData.getSelectedType() == 4) {
				pickUpMillis = timeStateData.getDataAirportSec();
			} else {
				pickUpMillis = timeStateData.getSelectedType() == 3 ? timeStateData.getDateHourlyMilSec()
						: timeStateData.getDateMillSec();
			}
			car.pickUpTimeMill = pickUpMillis;
			car.carName = isArabic ? item.getModel_name_ar() : item.getModel_name();
			car.carTypeName = item.getCategory_name();
			car.carImageUrl = item.getModel_image();
			car.carImageUrlUnfocus = item.getModel_image_unfocus();
			car.rateHourly = timeStateData.getTotalHour();
			car.freeWaitingTime = item.getWaiting_free();
			car.baseMins = String.valueOf(item.getBase_mins());
			car.passenger = item.getModel_size();
			String baggage;
			// Airport trips carry the baggage count the user entered. Other trips show the model's
			// maximum luggage. A null or empty count becomes 0.
			if (timeStateData.getSelectedType() == 4) {
				baggage = timeStateData.getBaggage();
			} else {
				baggage = String.valueOf(item.getMax_luggage());
			}
			car.baggage = baggage;
			if (baggage == null || baggage.isEmpty()) {
				car.baggage = "0";
			}
			car.carShapeId = item.getBgmShapeResource();
			car.reminingTime = durationText + " " + reachableTime;
			car.reminingTimeInsec = timeSec;
			car.airport_type = timeStateData.getAirportType();
			// Airport trips use the airport pickup or drop fare, chosen by airport type. Hourly
			// trips use the hourly list entry for the total hours, or the computed fare and its
			// label when there is no list. Other trips use the nearby-driver approx fare (0 when
			// blank) while the presenter has nearby drivers, and the base fare otherwise.
			if (timeStateData.getSelectedType() == 4) {
				car.amount = String.valueOf(AppUtils.formatDouble(timeStateData.getAirportType() == 1
						? item.getAirport_pickup_fare() : item.getAirport_drop_fare()));
				car.amtHint = "";
			} else if (timeStateData.getSelectedType() == 3) {
				// Hourly fare
				if (item.getHourly_fare_list() != null) {
					// The hourly list is indexed by totalHour directly, so it must have an entry
					// at that index.
					car.amount = AppUtils.formatDouble((Double) item.getHourly_fare_list().get(timeStateData.getTotalHour()));
					car.amtHint = "";
				} else {
					car.amount = computeFareText(item, modelPricingStrategy, distance);
					car.amtHint = fareLabel(item, modelPricingStrategy, car.amount);
				}
			} else if (presenter.hasDropLocation()) {
				if (nearbyDrivers != null && nearbyDrivers.size() != 0) {
					String approx = "0";
					if (!TextUtils.isEmpty(nearbyDrivers.get(i).approx_fare)) {
						approx = nearbyDrivers.get(i).approx_fare;
					}
					car.amount = AppUtils.formatDouble(Double.parseDouble(approx));
					car.amtHint = "";
				} else {
					car.amount = String.valueOf(AppUtils.formatDouble(item.getBase_fare().floatValue()));
					car.amtHint = "";
				}
			} else {
				car.amount = String.valueOf(AppUtils.formatDouble(item.getBase_fare().floatValue()));
				car.amtHint = "";
			}
			// Availability and zone fare come from nearbyDrivers at the same index i, so that list
			// must line up with the models.
			if (nearbyDrivers != null && nearbyDrivers.size() > 0) {
				car.isModelAvailable = nearbyDrivers.get(i).driver_status == 1;
				car.zoneFareModel = new ConfirmCarModel.ZoneFareModel();
				car.zoneFareModel.zoneFareApplicable = nearbyDrivers.get(i).zoneFareApplicable;
				car.zoneFareModel.zoneFareType = nearbyDrivers.get(i).zoneFareType;
				car.zoneFareModel.zoneFare = nearbyDrivers.get(i).zoneFare;
				car.zoneFareModel.zoneId = nearbyDrivers.get(i).zoneId;
			}
			car.surgePricingInfo = getSurgePricingInfo(i);
			car.timeType = timeStateData.getDisplayTime();
			items.add(car);
		}
		// The sheet is told to use nearby-driver fares only for ASAP and later bookings while the
		// presenter has nearby drivers. It also gets the notes from index 12 and the current promo
		// code.
		boolean useNearbyFare = presenter.hasDropLocation()
				&& (timeStateData.getSelectedType() == 1 || timeStateData.getSelectedType() == 2);
		carsSheet = BookingConfirmDialog.newInstance();
		carsSheet.setDurationAndDistance(timeSec, distance);
		carsSheet.initArguments(presenter.getStringAt(12), items, selectedIndex, timeStateData.getSelectedType(), presenter,
				promoCode, useNearbyFare);
		carsSheet.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Translucent);
		carsSheet.show(getActivity().getSupportFragmentManager(), "");
	}

	@Override
	public void showProgress(boolean show) {
		// A single progress dialog is created lazily and reused. Errors while showing or
		// dismissing it are printed and ignored.
		try {
			if (show) {
				if (progressDialog == null) {
					progressDialog = UiUtils.createProgressDialog(getContext());
				}
				progressDialog.show();
			} else if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawRoute(LatLng src, LatLng dest, List<LatLng> decodePolylin) {
		// Draws the decoded points as a gradient route on the current map through MapManager.
		MapManager.getInstance().drawGradientRoute(googleMap, decodePolylin);
	}

	@Override
	public void showErrorDialog(int errorCode, String message) {
		if (!isAdded()) {
			return;
		}
		String optText1 = getString(R.string.ok);
		String title = getString(R.string.info);
		String optText2 = null;
		AlertDialogFragment.DialogActionListener onOptBtn1 = null;
		AlertDialogFragment.DialogActionListener onOptBtn2 = null;
		boolean isToast = false;
		// Texts and actions are chosen by code. -11 shows the given message; 222 asks to confirm
		// cancelling the later trip in cancelTripId; 400 and 503 replace the message with
		// network or server errors; any other code shows the message as a short toast.
		if (errorCode == -11) {
			// message is shown as given
		} else if (errorCode == 222) {
			// cancel a later booking
			optText1 = getString(R.string.ok);
			message = getString(R.string.cancel_in_going_trip);
			optText2 = getString(R.string.cancel);
			onOptBtn1 = new AlertDialogFragment.DialogActionListener() {
				@Override
				public void onAction(DialogFragment dialogFragment) {
					dialogFragment.dismiss();
					// Confirming shows the map pin again before the presenter is asked to cancel,
					// because the cancel panel had hidden it.
					if (mapPicker != null) {
						mapPicker.setMarkerVisible(true);
					}
					presenter.cancelTrip(cancelTripId);
				}
			};
			onOptBtn2 = new AlertDialogFragment.DialogActionListener() {
				@Override
				public void onAction(DialogFragment dialogFragment) {
					dialogFragment.dismiss();
					cancelTripId = 0;
				}
			};
		} else if (errorCode == 400) {
			optText1 = getString(R.string.ok);
			message = getString(R.string.err_network);
			onOptBtn1 = new AlertDialogFragment.DialogActionListener() {
				@Override
				public void onAction(DialogFragment dialogFragment) {
					dialogFragment.dismiss();
				}
			};
		} else if (errorCode == 503) {
			message = getString(R.string.err_server);
		} else {
			isToast = true;
		}
		UiUtils.setFullScreenFlag(getActivity(), false);
		if (isToast) {
			UiUtils.showShortToast(getActivity(), message);
		} else {
			UiUtils.showBottomDialog(getActivity(), title, message, optText1, optText2, onOptBtn1, onOptBtn2, true);
		}
	}

	/**
	 * Call customer support once the phone permission is granted.
	 */
	@AfterPermissionGranted(103)
	public void callNumberWithPermission() {
		// Without CALL_PHONE it requests the permission with code 103. The AfterPermissionGranted
		// annotation makes EasyPermissions call this method again once granted, and it then dials
		// customer_support.
		if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CALL_PHONE)) {
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + presenter.getStoredString("customer_support")));
			startActivity(intent);
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.pm_call), 103, Manifest.permission.CALL_PHONE);
		}
	}

	@Override
	public boolean isActive() {
		return isAdded();
	}

	@Override
	public void onAirportCheck(boolean airportTrip, boolean isAirportZone, int airportType, boolean withoutDrop) {
		// Inside an airport zone only a warning is shown. Otherwise the pickup, the drop (blank
		// with 0,0 when withoutDrop) and the airport flags are written into the hosting activity's
		// own intent and passed to applyPlaceResult, the same path a place search result takes.
		// The extras stay on that intent afterwards.
		if (getActivity() != null && presenter != null) {
			if (isAirportZone) {
				showErrorDialog(-11, getString(R.string.airport_zone_warning));
			} else {
				Intent intent = getActivity().getIntent();
				intent.putExtra("pickup_address", presenter.getStringAt(9));
				intent.putExtra("pickup_latlng", presenter.getLatLngAt(1));
				if (withoutDrop) {
					intent.putExtra("drop_address", "");
					intent.putExtra("drop_latlng", new LatLng(0.0, 0.0));
				} else {
					intent.putExtra("drop_address", presenter.getStringAt(10));
					intent.putExtra("drop_latlng", presenter.getLatLngAt(2));
				}
				intent.putExtra("isAirport", airportTrip);
				intent.putExtra("airport_type", airportType);
				applyPlaceResult(intent);
			}
		}
	}

	@Override
	public void notifyModelsChanged() {
		RecyclerView.Adapter modelAdapter = adapter;
		if (modelAdapter != null) {
			modelAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_taxi_book, container, false);
	}

	@Override
	public void onDestroyView() {
		// Releases presenter resources, stops location updates, hides the progress dialog and
		// closes every dialog field the fragment holds, all before super.onDestroyView.
		if (presenter != null) {
			presenter.releaseSocket();
		}
		if (locationHelper != null) {
			locationHelper.stopLocationUpdates(true);
		}
		showProgress(false);
		if (paymentDialog != null) {
			paymentDialog.dismiss();
		}
		if (noServiceAreaDialog != null) {
			noServiceAreaDialog.dismiss();
		}
		if (bookingConfirmMsgDialog != null) {
			bookingConfirmMsgDialog.dismiss();
		}
		if (walletDialog != null && walletDialog.isVisible()) {
			walletDialog.dismissAllowingStateLoss();
		}
		if (notificationDialog != null) {
			notificationDialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	@AfterPermissionGranted(101)
	public void getLocationAndShow() {
		// Needs fine location. Without it EasyPermissions asks with code 101, and the annotation
		// calls this method again once the permission is granted. With it, the map is set up once
		// and the location helper is created, restarted or reconnected.
		if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
			showProgress(true);
			// Map init runs only while the map is not loaded, so repeated calls after a permission
			// grant or a return from settings keep the first listener.
			if (!mapPicker.isMapReady()) {
				mapPicker.init((AppCompatActivity) getActivity(), new MapPlacePicker.MapPlacePickerListener() {
					@Override
					public void onDragStarted() {
						// While the later-booking cancel panel is shown, camera moves are ignored
						// completely.
						if (cancelLayout != null && cancelLayout.getVisibility() == View.VISIBLE) {
							return;
						}
						if (pickUpMode == 1) {
							pickupText.setText(getString(R.string.fetching_address));
						}
					}

					@Override
					public void onLocationSelected(LatLng latLng) {
						if (cancelLayout != null && cancelLayout.getVisibility() == View.VISIBLE) {
							return;
						}
						if (pickUpMode == 1) {
							if (mapPicker != null) {
								mapPicker.setMarkerVisible(true);
							}
						} else if (mapPicker != null) {
							mapPicker.setMarkerVisible(false);
						}
						// mIsNotMove is set before updateLocation so the resulting onMapLocation
						// does not move the camera a second time.
						if (pickUpMode == 1) {
							mIsNotMove = true;
							presenter.updateLocation(latLng);
						}
					}

					@Override
					@SuppressLint("MissingPermission")
					public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
						// googleMap is assigned only here. Marker and camera code elsewhere checks
						// it for null until this callback has run.
						googleMap = map;
						isMapReady = true;
						googleMap.setOnMapClickListener(new com.google.android.gms.maps.GoogleMap.OnMapClickListener() {
							@Override
							public void onMapClick(LatLng latLng) {
							}
						});
						googleMap.setMyLocationEnabled(false);
						googleMap.getUiSettings().setMapToolbarEnabled(false);
					}

					@Override
					public void onMapTouched() {
						FragmentActivity activity = getActivity();
						UiUtils.showShortToast(activity, getString(presenter.getIntAt(2) == 1 ? R.string.info_airport
								: R.string.info_airport_drop));
					}

					@Override
					public void onDragFinished() {
					}
				});
			}
			// The helper is created once. Later calls start updates when it is connected, or
			// reconnect it.
			LocationHelper helper = locationHelper;
			if (helper == null) {
				locationHelper = new LocationHelper(getActivity(), true, new LocationHelper.LocationCallback() {
					@Override
					public void onLocationResult(Location location, int locationStatus) {
						// isLocationReady is set on every callback, including status reports that
						// carry no location.
						isLocationReady = true;
						// Any status other than -1 carries no usable location. Only the status
						// checked below gets a sheet that offers the location settings.
						if (locationStatus != LocationHelper.LOCATION_FOUND) {
							// location settings can not be changed from the app
							if (locationStatus == LocationHelper.SETTINGS_CHANGE_UNAVAILABLE) {
								UiUtils.showBottomDialog(getActivity(), getString(R.string.dia_t_gps), getString(R.string.dia_m_gps),
										getString(R.string.settings), getString(R.string.cancel),
										new AlertDialogFragment.DialogActionListener() {
											@Override
											public void onAction(DialogFragment dialogFragment) {
												startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
											}
										}, new AlertDialogFragment.DialogActionListener() {
											@Override
											public void onAction(DialogFragment dialogFragment) {
												dialogFragment.dismiss();
											}
										}, false);
							}
						} else {
							// A real location moves the map, records the bearing and updates the
							// current location. It becomes the pickup only when no pickup exists
							// yet, so a pickup the user chose is not overwritten.
							LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
							mapPicker.moveToLocation(latLng);
							Logger.info("Location", location.toString());
							currentBearing = location.getBearing();
							presenter.setDriverLatLng(latLng);
							if (presenter.getLatLngAt(1) == null) {
								presenter.updateLocation(latLng);
							}
							refreshWhenReady();
						}
					}
				});
			} else if (helper.isConnected()) {
				locationHelper.startLocationUpdates();
			} else {
				locationHelper.connect();
			}
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.pm_location), 101,
					Manifest.permission.ACCESS_FINE_LOCATION);
		}
	}

	@Override
	public void setScheduleText(String modelName, String dateTime) {
		// Both texts are needed for the schedule look. If either is empty, the confirm label
		// returns and the time is hidden.
		if (!TextUtils.isEmpty(modelName) && !TextUtils.isEmpty(dateTime)) {
			requestButtonText.setText(String.format(getString(R.string.schedule_business), modelName));
			requestTimeText.setVisibility(View.VISIBLE);
			requestTimeText.setText(dateTime);
			scheduleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_schedule_focus));
		} else {
			requestButtonText.setText(getString(R.string.confirm));
			requestTimeText.setVisibility(View.GONE);
			scheduleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_schedule_unfocus));
		}
	}

	@Override
	public void setLaterMessage(String message) {
		// The message is applied only while the cancel panel is visible in stage one, and never
		// when it is empty.
		if (cancelLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(message) && pickUpMode == 1) {
			laterMsgText.setText(message);
		}
	}

	@Override
	public void removeCarMarker(Marker marker) {
		// The marker fades out through MapManager; a null marker is ignored.
		if (marker != null) {
			MapManager.getInstance().fadeOutMarker(marker);
		}
	}

	void skipDropLocation() {
		// Switches to stage two. The pin is hidden, pickUpMode becomes 2, the addresses are copied
		// from presenter indexes 9 and 10, the notes are cleared, and stage one and the later
		// panel are hidden.
		if (mapPicker != null) {
			mapPicker.setMarkerVisible(false);
		}
		pickUpMode = 2;
		stageTwoPickupText.setText(presenter.getStringAt(9));
		stageTwoDropText.setText(presenter.getStringAt(10));
		uiState2Notes.setText("");
		if (stageOneLayout.getVisibility() == View.VISIBLE) {
			stageOneLayout.setVisibility(View.GONE);
		}
		if (laterFrame.getVisibility() == View.VISIBLE) {
			laterFrame.setVisibility(View.GONE);
		}
		stageTwoLayout.setVisibility(View.VISIBLE);
		// The list is built after 500 ms and then on the next animation frame of recyclerView. By
		// then stage two has been laid out, so recyclerView.getWidth() is its real width, which
		// ModelAdapter divides among at most 4 items.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				recyclerView.postOnAnimation(new Runnable() {
					@Override
					public void run() {
						currencyCode = presenter.getStringAt(2);
						ArrayList<GetCoreResponse.ModelDetails> models = new Gson().fromJson(presenter.getStringAt(1),
								new TypeToken<ArrayList<GetCoreResponse.ModelDetails>>() {}.getType());
						// The first model is always selected and sent to the presenter, replacing
						// any earlier choice. With no models the list is left as it was.
						if (models != null && models.size() > 0) {
							selectedModelId = models.get(0).getModel_id();
							selectedModelName = models.get(0).getModel_name();
							adapter = new ModelAdapter(getContext(), 4, recyclerView.getWidth(), presenter.getIntAt(3),
									models, selectedModelId);
							recyclerView.setAdapter(adapter);
							recyclerView.scheduleLayoutAnimation();
							presenter.startPollingForMotor(selectedModelId);
						}
					}
				});
			}
		}, 500L);
	}

	@Override
	public void setEta(String eta) {
		// Stores the ETA and rebinds the model rows, where it appears only for the selected model
		// with an available driver.
		if (isAdded()) {
			this.eta = eta;
			notifyModelsChanged();
		}
	}

	/**
	 * Toggle map types between normal and satellite.
	 */
	@Override
	public void toggleMapType() {
		// Switches the map type between normal and satellite; any other type becomes normal.
		com.google.android.gms.maps.GoogleMap map = googleMap;
		if (map != null) {
			map.setMapType(map.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? GoogleMap.MAP_TYPE_SATELLITE
					: GoogleMap.MAP_TYPE_NORMAL);
		}
	}

	@Override
	public void setBookingType(int bookingType) {
		this.bookingType = bookingType;
	}

	@Override
	public void onTripStarted(String tripId) {
		// Presenter resources are released before the trip screen opens, whether or not
		// skipTripStart suppresses the launch.
		presenter.releaseSocket();
		if (!skipTripStart) {
			TripInProgressActivity.start(getActivity(), tripId, "");
		}
		skipTripStart = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The tag holds the trip id set in onTripDetailsLoaded. The 222 dialog asks for
			// confirmation before presenter.cancelTrip runs.
			case R.id.cv_cancel: // cancel later booking trip
				cancelTripId = (Integer) v.getTag();
				showErrorDialog(222, getString(R.string.cancel_in_going_trip));
				break;
			case R.id.cv_hide: {
				if (mapPicker != null) {
					mapPicker.setMarkerVisible(true);
				}
				onHideToggle(true);
				break;
			}
			case R.id.cv_later_main: // later booking view
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeUpcomingBookingsAction,
						AnalyticsConstants.EventCategory.homeScreen);
				TransitionManager.beginDelayedTransition(laterFrame);
				laterListLayout.setVisibility(View.VISIBLE);
				laterCard.setVisibility(View.GONE);
				presenter.fetchLaterBookingInfo();
				break;
			// For a non-airport booking of any model other than 2, returns to ASAP and then runs
			// the request button's own click path. Model 2 and airport trips only get an info
			// sheet.
			case R.id.cv_pickup_now:
				if (getActivity() != null) {
					int modelId = presenter.getIntAt(1);
					if (modelId < 1) {
						UiUtils.showShortToast(getActivity(), getString(R.string.info_model));
					}
					if (!isAirport && modelId != 2) {
						if (presenter != null) {
							presenter.resetTimeState();
							setScheduleText("", "");
							bookingType = 1;
							notifyModelsChanged();
							if (bookCard != null) {
								// performClick reuses every check in the cv_request_btn branch,
								// rather than duplicating them here.
								bookCard.performClick();
							}
						}
						break;
					}
					if (modelId == 2) {
						UiUtils.showBottomDialog(getActivity(), getString(R.string.info), getString(R.string.info_lux_asap),
								getString(R.string.ok), null, new AlertDialogFragment.DialogActionListener() {
									@Override
									public void onAction(DialogFragment dialogFragment) {
										dialogFragment.dismiss();
									}
								}, null, true);
						break;
					}
					UiUtils.showBottomDialog(getActivity(), getString(R.string.info), getString(R.string.info_airport_asap),
							getString(R.string.ok), null, new AlertDialogFragment.DialogActionListener() {
								@Override
								public void onAction(DialogFragment dialogFragment) {
									dialogFragment.dismiss();
								}
							}, null, true);
				}
				break;
			// Checks run in order: a pickup must exist; the model id must be at least 1; a time
			// state must exist; model 2 cannot go ASAP; ASAP without a driver opens the later
			// dialog; airport trips are forced to type 4; a drop with the same latitude as the
			// pickup is refused. Then the time is settled and the confirm sheet opens unless a
			// booking is already in progress.
			case R.id.cv_request_btn: { // booking done here
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeConfirmAction,
						AnalyticsConstants.EventCategory.homeScreen);
				LatLng originLatLng = presenter.getLatLngAt(1);
				if (originLatLng == null) {
					return;
				}
				int modelId = presenter.getIntAt(1);
				TimeStateData timeStateData = presenter.getTimeState();
				if (modelId < 1) {
					UiUtils.showShortToast(getActivity(), getString(R.string.info_model));
					break;
				}
				if (timeStateData == null) {
					UiUtils.showShortToast(getActivity(), getString(R.string.info_time_date));
					break;
				}
				// For model 2 with ASAP, the info sheet opens first, and the later dialog with
				// luxury_model_msg opens once the user acknowledges it.
				if (modelId == 2 && timeStateData.getSelectedType() == 1) {
					UiUtils.showBottomDialog(getActivity(), getString(R.string.info), getString(R.string.info_lux_asap),
							getString(R.string.ok), null, new AlertDialogFragment.DialogActionListener() {
								@Override
								public void onAction(DialogFragment dialogFragment) {
									dialogFragment.dismiss();
									showBookLaterDialog(false, presenter.getStoredString("luxury_model_msg"));
								}
							}, null, true);
					break;
				}
				if (timeStateData.getSelectedType() == 1 && modelId != 2 && !driverAvailable && !isAirport) {
					showBookLaterDialog(isAirport, presenter.getStoredString("drivers_unavailable_msg"));
					return;
				}
				LatLng destinationLatLng = presenter.getLatLngAt(2);
				// Switching an airport trip to type 4 sets its millis to zero, so the check
				// further down opens the airport time dialog.
				if (isAirport && timeStateData.getSelectedType() != 4) {
					timeStateData.setSelectedType(4);
					timeStateData.setAirportType(1);
					timeStateData.setDataAirportSec(0L);
				} else if (destinationLatLng != null && isAirport && timeStateData.getSelectedType() != 4) {
					timeStateData.setSelectedType(4);
					timeStateData.setAirportType(2);
					timeStateData.setDataAirportSec(0L);
				} else if (destinationLatLng != null && destinationLatLng.latitude == originLatLng.latitude) {
					// pickup and drop are the same
					showErrorDialog(-1, getString(R.string.info_same_loc));
					return;
				}
				// For ASAP, the pickup time is the presenter time at index 14 reformatted to the
				// 12-hour dateFormat. If it does not parse, the device's current time is used.
				if (timeStateData.getSelectedType() == 1) {
					Date date = new Date();
					try {
						date.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
								.parse(presenter.getStringAt(14)).getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					timeStateData.setPickUpLaterTime(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.US).format(date));
					timeStateData.setDateMillSec(date.getTime());
					timeStateData.setDisplayTime(getString(R.string.as_soon_as_possible));
				} else {
					// A later or airport booking with no saved millis reopens the time dialog
					// instead of going on to the confirm sheet.
					if (timeStateData.getDateMillSec() == 0L && timeStateData.getSelectedType() == 2) {
						showBookLaterDialog(false, "");
						return;
					}
					if (timeStateData.getSelectedType() == 4 && timeStateData.getDataAirportSec() == 0L) {
						showBookLaterDialog(true, getString(R.string.info_airport_asap));
						return;
					}
				}
				// showConfirmCars gets "--" as the time text, zero seconds and zero distance, and
				// no polyline.
				if (!presenter.shouldUseWallet()) {
					showConfirmCars("--", 0L, 0, null);
				}
				break;
			}
			case R.id.imgVShedule:
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeCalenderAction,
						AnalyticsConstants.EventCategory.homeScreen);
				if (presenter.getLatLngAt(1) != null) {
					showBookLaterDialog(isAirport, "");
				}
				break;
			case R.id.iv_heart:
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeFavouriteAction,
						AnalyticsConstants.EventCategory.homeScreen);
				ManageFavActivity.start(getActivity(), "", presenter.getStringAt(9), "", presenter.getLatLngAt(1), true, "1");
				break;
			case R.id.iv_heart_drop:
				ManageFavActivity.start(getActivity(), "", presenter.getStringAt(10), "", presenter.getLatLngAt(2), true, "1");
				break;
			case R.id.iv_heart_pickup:
				ManageFavActivity.start(getActivity(), "", presenter.getStringAt(9), "", presenter.getLatLngAt(1), true, "1");
				break;
			case R.id.iv_later_close: // close later booking view
				// Collapses the later-booking list back to its summary card.
				TransitionManager.beginDelayedTransition(laterFrame);
				laterListLayout.setVisibility(View.GONE);
				laterCard.setVisibility(View.VISIBLE);
				break;
			case R.id.iv_nav: { // current location
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeCurrentLocationAction,
						AnalyticsConstants.EventCategory.homeScreen);
				// Index 3 is read as the device location. The map moves to it in either stage, but
				// the pickup changes only in stage one.
				LatLng currentLatLng = presenter.getLatLngAt(3);
				if (currentLatLng != null) {
					mapPicker.moveToLocation(currentLatLng);
					if (pickUpMode == 1) {
						presenter.updateLocation(currentLatLng);
					}
				}
				break;
			}
			case R.id.ll_baggage:
			case R.id.ll_baggage_drop:
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeBaggageAction,
						AnalyticsConstants.EventCategory.homeScreen);
				if (presenter.getLatLngAt(1) != null) {
					showBaggageDialog();
				}
				break;
			// The search opens in mode 2 with the current pickup and an empty drop. The row stays
			// unselected and unclickable for 3000 ms, so repeated taps in that time do not open
			// the search again.
			case R.id.ll_drop_location: { // user has chosen drop address
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeDropAction,
						AnalyticsConstants.EventCategory.homeScreen);
				LatLng noLatLng = new LatLng(0.0, 0.0);
				PlaceSearchActivity.start(2, getActivity(), presenter.getStringAt(9), presenter.getLatLngAt(1), "", noLatLng, false);
				dropLocationLayout.setSelected(false);
				dropLocationLayout.setClickable(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (dropLocationLayout != null) {
							dropLocationLayout.setSelected(true);
							dropLocationLayout.setClickable(true);
						}
					}
				}, 3000L);
				break;
			}
			case R.id.ll_flight_detail:
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeFlightNumberAction,
						AnalyticsConstants.EventCategory.homeScreen);
				if (presenter.getLatLngAt(1) != null) {
					showFlightNumberDialog();
				}
				break;
			case R.id.ll_next: { // next step to users choice
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeNextAction,
						AnalyticsConstants.EventCategory.homeScreen);
				if (presenter != null && presenter.getLatLngAt(1) != null) {
					// fetchAirportZone gets the pickup coordinates, 0,0 for the drop and true.
					presenter.fetchAirportZone(presenter.getLatLngAt(1).latitude, presenter.getLatLngAt(1).longitude,
							0.0, 0.0, true);
				}
				break;
			}
			case R.id.ll_notes:
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeNotesAction,
						AnalyticsConstants.EventCategory.homeScreen);
				if (presenter.getLatLngAt(1) != null) {
					showNotesDialog();
				}
				break;
			case R.id.ll_payment: // opens payment dialog on 2nd state of view
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homePaymentAction,
						AnalyticsConstants.EventCategory.homeScreen);
				if (presenter.getLatLngAt(1) != null) {
					presenter.fetchPaymentDetail();
				}
				break;
			case R.id.ll_sign_plate:
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeSignPlateAction,
						AnalyticsConstants.EventCategory.homeScreen);
				if (presenter.getLatLngAt(1) != null) {
					showPassengerDialog();
				}
				break;
			case R.id.ll_skip_drop: // user has skipped the drop location
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeDropSkipAction,
						AnalyticsConstants.EventCategory.homeScreen);
				skipDropLocation();
				break;
			case R.id.tv_coupon:
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeApplyCouponAction,
						AnalyticsConstants.EventCategory.homeScreen);
				PromoActivity.launch(getActivity(), false);
				break;
			case R.id.tv_drop_location_state_two: // Drop location click
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeDropStateAction,
						AnalyticsConstants.EventCategory.homeScreen);
				PlaceSearchActivity.start(2, getActivity(), presenter.getStringAt(9), presenter.getLatLngAt(1),
						presenter.getStringAt(10), presenter.getLatLngAt(2), false);
				break;
			case R.id.tv_pickup_location: { // Pickup location click
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homePickupAction,
						AnalyticsConstants.EventCategory.homeScreen);
				LatLng noLatLng = new LatLng(0.0, 0.0);
				// Same 3000 ms lockout as the drop row, here on the stage-one pickup text.
				PlaceSearchActivity.start(1, getActivity(), presenter.getStringAt(9), presenter.getLatLngAt(1), "", noLatLng, false);
				pickupText.setSelected(false);
				pickupText.setClickable(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (pickupText != null) {
							pickupText.setSelected(true);
							pickupText.setClickable(true);
						}
					}
				}, 3000L);
				break;
			}
			case R.id.tv_pickup_location_state_two: // Pickup location click
				analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homePickupStateAction,
						AnalyticsConstants.EventCategory.homeScreen);
				PlaceSearchActivity.start(1, getActivity(), presenter.getStringAt(9), presenter.getLatLngAt(1),
						presenter.getStringAt(10), presenter.getLatLngAt(2), false);
				break;
			default:
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results are passed on to EasyPermissions, which triggers the AfterPermissionGranted
		// methods and the permission callbacks.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * Apply pickup, drop and airport details returned by the place search.
	 */
	public void applyPlaceResult(Intent data) {
		try {
			// Airport mode is reset with 0, and isFirstMove is set before the pickup is applied,
			// so onMapLocation places a fresh pickup marker. A missing pickup falls back to the
			// current location at index 3.
			presenter.setEstimatedMinutes(0);
			isFirstMove = true;
			LatLng pickupLatLng = (LatLng) data.getParcelableExtra("pickup_latlng");
			setLocation(pickupLatLng == null ? presenter.getLatLngAt(3) : pickupLatLng, 1,
					data.getStringExtra("pickup_address"));
			// A drop is applied only when it has a non-zero latitude and a non-empty address.
			// Otherwise the drop is cleared with a null location and an empty address.
			if (data.getParcelableExtra("drop_latlng") != null) {
				LatLng dropLatLng = (LatLng) data.getParcelableExtra("drop_latlng");
				if (dropLatLng != null && dropLatLng.latitude != 0.0
						&& data.getStringExtra("drop_address") != null
						&& !data.getStringExtra("drop_address").isEmpty()) {
					setLocation(dropLatLng, 2, data.getStringExtra("drop_address"));
				} else {
					setLocation(null, 2, "");
				}
			} else {
				setLocation(null, 2, "");
			}
			// From stage one the model list is built through skipDropLocation. In stage two the
			// current model id is simply sent again.
			if (pickUpMode == 1) {
				skipDropLocation();
			} else {
				presenter.startPollingForMotor(presenter.getIntAt(1));
			}
			// Airport results set bookingType 4. Type 1 shows the flight and sign-plate row; type
			// 2 shows the baggage drop row.
			if (data.getBooleanExtra("isAirport", false)) {
				isAirport = true;
				int airportType = data.getIntExtra("airport_type", 0);
				airportResult = airportType;
				bookingType = 4;
				if (airportType == 1) {
					baggageDropLayout.setVisibility(View.GONE);
					airportLayout.setVisibility(View.VISIBLE);
					airportView.setVisibility(View.VISIBLE);
				} else if (airportType == 2) {
					airportLayout.setVisibility(View.GONE);
					airportView.setVisibility(View.GONE);
					baggageDropLayout.setVisibility(View.VISIBLE);
				}
				notifyModelsChanged();
			} else {
				// Non-airport results leave airport mode and fall back from type 4 to ASAP. They
				// refresh nearby drivers and, one second later, select the current model again so
				// the adapter highlights it.
				clearFareFields();
				if (bookingType == 4) {
					bookingType = 1;
					presenter.resetTimeState();
					setScheduleText("", "");
				}
				notifyModelsChanged();
				if (presenter != null && presenter.hasDropLocation()) {
					presenter.fetchEstimatedTime();
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (presenter != null && presenter.hasDropLocation() && presenter.getIntAt(1) > 0) {
							selectModel(presenter.getIntAt(1));
						}
					}
				}, 1000L);
			}
		} catch (Exception e) {
			// Any exception, such as null data, is printed and the remaining steps are skipped.
			e.printStackTrace();
		}
	}

	@Override
	public void setPresenter(BookPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onHideToggle(boolean canShowMap) {
		// true resets the booking screen; false shows the map and moves it to the pickup.
		if (canShowMap) {
			resetBooking();
		} else {
			mapPicker.setMapVisible(true);
			mapPicker.moveToLocation(presenter.getLatLngAt(1));
		}
	}

	/**
	 * Show booking confirmation dialog.
	 */
	public void showBookingConfirmDialog(BookResponse.Detail trip, String responseMsg) {
		// Needs an attached activity and a trip, and closes any earlier confirmation. Each text is
		// set only when the trip has a value for it, so empty fields keep the layout's defaults.
		if (getActivity() != null && trip != null) {
			if (bookingConfirmMsgDialog != null) {
				bookingConfirmMsgDialog.dismiss();
			}
			bookingConfirmMsgDialog = new Dialog(getActivity());
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			Window window = bookingConfirmMsgDialog.getWindow();
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			bookingConfirmMsgDialog.setContentView(R.layout.booking_confirom_msg);
			bookingConfirmMsgDialog.setCancelable(false);
			bookingConfirmMsgDialog.setCanceledOnTouchOutside(false);
			TextView tvMsg = (FontTextView) bookingConfirmMsgDialog.findViewById(R.id.tv_msg);
			LinearLayout llAddress = (LinearLayout) bookingConfirmMsgDialog.findViewById(R.id.ll_pickup_location);
			TextView tvAddress = (FontTextView) bookingConfirmMsgDialog.findViewById(R.id.tv_pickup_location);
			LinearLayout llDrop = (LinearLayout) bookingConfirmMsgDialog.findViewById(R.id.ll_drop_location);
			TextView tvDrop = (FontTextView) bookingConfirmMsgDialog.findViewById(R.id.tv_drop_location);
			LinearLayout llDate = (LinearLayout) bookingConfirmMsgDialog.findViewById(R.id.ll_date_time);
			TextView tvDate = (FontTextView) bookingConfirmMsgDialog.findViewById(R.id.tv_datetime);
			LinearLayout llFare = (LinearLayout) bookingConfirmMsgDialog.findViewById(R.id.ll_fare);
			TextView tvFare = (FontTextView) bookingConfirmMsgDialog.findViewById(R.id.tv_fare);
			TextView tvDone = (FontTextView) bookingConfirmMsgDialog.findViewById(R.id.tv_dia_done);
			if (responseMsg != null) {
				tvMsg.setText(responseMsg);
			}
			if (!TextUtils.isEmpty(trip.pickup_address)) {
				tvAddress.setText(trip.pickup_address);
			}
			if (!TextUtils.isEmpty(trip.drop_address)) {
				tvDrop.setText(trip.drop_address);
			}
			if (!TextUtils.isEmpty(trip.passengerPickupTime)) {
				tvDate.setText(trip.passengerPickupTime);
			}
			// The fare row shows only for a positive approx_fare, with the surge percentage added
			// on top: fare 100 with 20 gives 120. Arabic puts the currency code before the amount,
			// other languages after it.
			if (!TextUtils.isEmpty(trip.approx_fare) && Double.parseDouble(trip.approx_fare) > 0.0) {
				double approxFareValue = Double.parseDouble(trip.approx_fare);
				if (!TextUtils.isEmpty(trip.surge_price_percentage)) {
					approxFareValue += Double.parseDouble(trip.approx_fare)
							* Double.parseDouble(trip.surge_price_percentage) / 100.0;
				}
				String fare;
				if (isArabic) {
					fare = currencyCode + " " + AppUtils.formatDouble(approxFareValue);
				} else {
					fare = AppUtils.formatDouble(approxFareValue) + " " + currencyCode;
				}
				tvFare.setText(fare);
			} else {
				tvFare.setText("");
				llFare.setVisibility(View.GONE);
			}
			tvDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bookingConfirmMsgDialog != null) {
						bookingConfirmMsgDialog.dismiss();
					}
				}
			});
			bookingConfirmMsgDialog.show();
			layoutParams.copyFrom(window.getAttributes());
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.windowAnimations = R.style.DialogAnimation;
			window.setAttributes(layoutParams);
		}
	}

	/**
	 * Update car marker on the map.
	 */
	@Override
	public void moveCarMarker(Marker marker, LatLng newLocation, float angle) {
		// A negative angle is clamped to 0 before the marker is animated to its new place.
		float bearing = angle < 0.0F ? 0.0F : angle;
		MapManager.getInstance().animateMarkerTo(marker, newLocation, bearing);
	}

	void selectModel(int modelId) {
		// Logs the fragment's selectedModelId field, which this method does not change. It then
		// sends modelId to the presenter and to the adapter, which rebinds all rows. The adapter
		// must exist.
		analyticsTracker.logEvent(Integer.toString(selectedModelId), AnalyticsConstants.ClickEvent.homeCarAction);
		presenter.startPollingForMotor(modelId);
		adapter.setSelectedModel(modelId);
	}

	@Override
	public Marker addCarMarker(LatLng point, float angle, Bitmap icon) {
		// Returns null until the map is ready. A negative angle becomes 0, and the new marker
		// fades in through MapManager.
		if (googleMap == null) {
			return null;
		}
		float bearing = angle < 0.0F ? 0.0F : angle;
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(point);
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
		Marker carMarker = googleMap.addMarker(markerOptions);
		carMarker.setFlat(true);
		carMarker.setRotation(bearing);
		MapManager.getInstance().fadeInMarker(carMarker);
		return carMarker;
	}

	@Override
	public void onResume() {
		// Refreshes data only when firstResume is set, and clears it. The payment dialog and the
		// wallet dialog are closed on every call.
		super.onResume();
		if (firstResume) {
			firstResume = false;
			presenter.fetchLaterBookingInfo();
		}
		if (paymentDialog != null) {
			paymentDialog.dismiss();
		}
		if (walletDialog != null) {
			walletDialog.dismiss();
		}
	}

	public void showModelInfoSheet(GetCoreResponse.ModelDetails item, boolean isAirportTrip, int resultType,
	                               NearestDriverListResponse.SurgePricingFareInfo surgePricingFareInfo) {
		// Shows a bottom sheet with the model's image, name and fare breakdown. The airport and
		// surge rows depend on the trip kind and on bookingType. Nothing is shown without an
		// attached activity.
		analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeCarInfoAction,
				AnalyticsConstants.EventCategory.homeScreen);
		if (getActivity() == null) {
			return;
		}
		View sheetView = View.inflate(getContext(), R.layout.dia_model_info, null);
		final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.AppBottomSheetDialogTheme);
		bottomSheetDialog.setContentView(sheetView);
		bottomSheetDialog.setCancelable(true);
		bottomSheetDialog.setCanceledOnTouchOutside(true);

		ImageView modelImage = (ImageView) bottomSheetDialog.findViewById(R.id.iv_model_img);
		TextView tvModelName = (FontTextView) bottomSheetDialog.findViewById(R.id.tv_modelName);
		TextView tvModelDetail = (FontTextView) bottomSheetDialog.findViewById(R.id.tv_modelDetail);
		TextView tvBaseFare = (FontTextView) bottomSheetDialog.findViewById(R.id.tv_baseFare);
		TextView tvBaseFareAmount = (FontTextView) bottomSheetDialog.findViewById(R.id.tv_baseFare_amt);
		TextView tvFarePerMinute = (FontTextView) bottomSheetDialog.findViewById(R.id.tv_FarePerMinute);
		TextView tvFarePerMinuteAmount = (FontTextView) bottomSheetDialog.findViewById(R.id.tv_FarePerMinute_amt);
		TextView tvWaitingFare = (FontTextView) bottomSheetDialog.findViewById(R.id.tv_WaitingFare_amt);
		TextView tvWaitingFarePerHour = (FontTextView) bottomSheetDialog.findViewById(R.id.tv_WaitingFarePerHour_amt);
		TextView tvMinimumFare = (FontTextView) bottomSheetDialog.findViewById(R.id.tv_MinimumFare_amt);
		LinearLayout llAirportFare = (LinearLayout) bottomSheetDialog.findViewById(R.id.ll_AirportFare);
		TextView tvAirportFare = (FontTextView) bottomSheetDialog.findViewById(R.id.tv_AirportFare_amt);
		LinearLayout llSurge = (LinearLayout) bottomSheetDialog.findViewById(R.id.ll_surge_price);
		TextView tvSurgePrice = (FontTextView) bottomSheetDialog.findViewById(R.id.tv_Surge_Price);
		TextView tvSurgePriceAmount = (FontTextView) bottomSheetDialog.findViewById(R.id.tv_Surge_Price_amt);
		ImageView imgViewSurge = (AppCompatImageView) bottomSheetDialog.findViewById(R.id.iv_surg);

		// The behaviour is taken from the sheet's parent view. Its callback closes the dialog when
		// the sheet is hidden or collapsed.
		BottomSheetBehavior behavior = BottomSheetBehavior.from((View) sheetView.getParent());
		behavior.setPeekHeight(BottomSheetBehavior.PEEK_HEIGHT_AUTO);
		behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(View bottomSheet, int newState) {
				// hidden or collapsed
				if (newState == BottomSheetBehavior.STATE_HIDDEN
						|| newState == BottomSheetBehavior.STATE_COLLAPSED) {
					bottomSheetDialog.dismiss();
				}
			}

			@Override
			public void onSlide(View bottomSheet, float slideOffset) {
			}
		});

		if (modelImage != null) {
			Glide.with(this).load(item.getModel_image()).into(modelImage);
		}
		if (tvModelName != null) {
			tvModelName.setText(isArabic ? item.getModel_name_ar() : item.getModel_name());
		}
		if (tvModelDetail != null) {
			tvModelDetail.setText(item.getCategory_name());
		}
		if (tvBaseFare != null) {
			tvBaseFare.setText(String.format(getString(R.string.base_fare), String.valueOf(item.getBase_mins())));
		}
		// In Arabic the currency code comes before each amount; otherwise it follows. Every fare
		// row below uses the same rule.
		String strBaseFare = isArabic
				? currencyCode + " " + AppUtils.formatDouble(item.getBase_fare().floatValue())
				: AppUtils.formatDouble(item.getBase_fare().floatValue()) + " " + currencyCode;
		if (tvBaseFareAmount != null) {
			tvBaseFareAmount.setText(strBaseFare);
		}
		if (tvFarePerMinute != null) {
			tvFarePerMinute.setText(String.format(getString(R.string.fare_per_minute_info),
					String.valueOf(item.getPer_min_time()), String.valueOf(item.getBase_mins())));
		}
		String strFarePerMinute = isArabic
				? currencyCode + " " + AppUtils.formatDouble(item.getPer_minutes_fare().floatValue())
				: AppUtils.formatDouble(item.getPer_minutes_fare().floatValue()) + " " + currencyCode;
		if (tvFarePerMinuteAmount != null) {
			tvFarePerMinuteAmount.setText(strFarePerMinute);
		}
		if (tvWaitingFare != null) {
			tvWaitingFare.setText(String.format(getString(R.string.waiting_eta), String.valueOf(item.getWaiting_free())));
		}
		String strWaitingFarePerHour = isArabic
				? currencyCode + " " + AppUtils.formatMinutes(item.getWaiting_cost_per_hour())
				: AppUtils.formatMinutes(item.getWaiting_cost_per_hour()) + " " + currencyCode;
		if (tvWaitingFarePerHour != null) {
			tvWaitingFarePerHour.setText(strWaitingFarePerHour);
		}
		String strMinimumFare = isArabic
				? currencyCode + " " + AppUtils.formatDouble(item.getMin_fare())
				: AppUtils.formatDouble(item.getMin_fare()) + " " + currencyCode;
		if (tvMinimumFare != null) {
			tvMinimumFare.setText(strMinimumFare);
		}
		if (isAirportTrip) {
			if (llAirportFare != null) {
				llAirportFare.setVisibility(View.VISIBLE);
			}
			// The airport row uses the pickup fare unless resultType is 2, which uses the drop
			// fare.
			String strAirportFare = String.valueOf(AppUtils.formatDouble(item.getAirport_pickup_fare()));
			if (resultType == 2) {
				strAirportFare = String.valueOf(AppUtils.formatDouble(item.getAirport_drop_fare()));
			}
			if (isArabic) {
				strAirportFare = currencyCode + " " + strAirportFare;
			} else {
				strAirportFare = strAirportFare + " " + currencyCode;
			}
			if (tvAirportFare != null) {
				tvAirportFare.setText(strAirportFare);
			}
		} else if (llAirportFare != null) {
			llAirportFare.setVisibility(View.GONE);
		}
		// For later bookings the surge row shows only when presenter.isBookLaterWithin accepts
		// the info's interval; for ASAP it always shows; otherwise it is hidden. The surge amount
		// is approxFare times the percentage over 100, so 80 with 25 gives 20. A parse failure
		// hides the row.
		if (llSurge != null && surgePricingFareInfo != null) {
			try {
				String surgeFareInPerc;
				if (bookingType == 2) {
					llSurge.setVisibility(View.VISIBLE);
					if (presenter.isBookLaterWithin(surgePricingFareInfo.bookLaterTimeInterval)) {
						llSurge.setVisibility(View.VISIBLE);
						// The surge icon is hidden when the percentage is 0, while the row itself
						// stays visible.
						if (Double.parseDouble(surgePricingFareInfo.bookLaterFare) == 0.0) {
							imgViewSurge.setVisibility(View.GONE);
						} else {
							imgViewSurge.setVisibility(View.VISIBLE);
						}
						surgeFareInPerc = surgePricingFareInfo.bookLaterFare;
						tvSurgePrice.setText(surgePricingFareInfo.bookLaterDisplayFare);
					} else {
						llSurge.setVisibility(View.GONE);
						surgeFareInPerc = "";
					}
				} else if (bookingType == 1) {
					llSurge.setVisibility(View.VISIBLE);
					if (Double.parseDouble(surgePricingFareInfo.fare) == 0.0) {
						imgViewSurge.setVisibility(View.GONE);
					} else {
						imgViewSurge.setVisibility(View.VISIBLE);
					}
					surgeFareInPerc = surgePricingFareInfo.fare;
					tvSurgePrice.setText(surgePricingFareInfo.displayFare);
				} else {
					llSurge.setVisibility(View.GONE);
					surgeFareInPerc = "";
				}
				if (!TextUtils.isEmpty(approxFare) && !TextUtils.isEmpty(surgeFareInPerc)) {
					double totalSurge = Double.parseDouble(approxFare) * Double.parseDouble(surgeFareInPerc) / 100.0;
					String strSurgePrice;
					if (isArabic) {
						strSurgePrice = currencyCode + " " + AppUtils.formatDouble(totalSurge);
					} else {
						strSurgePrice = AppUtils.formatDouble(totalSurge) + " " + currencyCode;
					}
					if (tvSurgePriceAmount != null) {
						tvSurgePriceAmount.setText(strSurgePrice);
					}
				}
			} catch (Exception e) {
				llSurge.setVisibility(View.GONE);
			}
		} else {
			llSurge.setVisibility(View.GONE);
		}
		TextView tvDiaDone = (FontTextView) bottomSheetDialog.findViewById(R.id.tv_dia_done);
		if (tvDiaDone != null) {
			tvDiaDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeCarInfoDoneAction,
							AnalyticsConstants.EventCategory.homeScreen);
					bottomSheetDialog.dismiss();
				}
			});
		}
		bottomSheetDialog.show();
	}

	@Override
	public void setPromoCode(String promoCode, boolean keepExisting) {
		// With keepExisting, a code already set stays. Otherwise the new code replaces it, even an
		// empty one.
		if (!keepExisting || TextUtils.isEmpty(this.promoCode)) {
			this.promoCode = promoCode;
			couponLabel.setText(promoCode);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Sets firstResume so the next onResume refreshes. onActivityCreated and onViewCreated run
		// their setup only when savedInstanceState is null, so a restore with a saved bundle skips
		// that setup.
		firstResume = true;
		outState.putBoolean("key", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setAddressText(String address, int addressType) {
		// Type 1 goes to the pickup text of whichever stage is active. An empty type 2 address
		// clears the drop text and shows the drop hint.
		if (addressType == 1) {
			if (pickUpMode == 2) {
				stageTwoPickupText.setText(address);
			} else {
				pickupText.setText(address);
			}
		} else if (addressType == 2) {
			if (TextUtils.isEmpty(address)) {
				stageTwoDropText.setText("");
				stageTwoDropText.setHint(R.string.drop_location_with_question_mark);
			} else {
				stageTwoDropText.setText(address);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 105 returns from the app settings and retries location. 124 is a cancel from the trip
		// request sheet, which closes the sheet and resets. 456 opens the trip-in-progress screen.
		// 2345 applies a place search result when OK. 23458 replaces the promo code when OK.
		if (requestCode == 105) {
			getLocationAndShow();
		} else if (requestCode == 124) {
			DialogFragment requestSheet = tripRequestSheet;
			if (requestSheet != null) {
				requestSheet.dismiss();
			}
			onHideToggle(true);
		} else if (requestCode == 456) {
			presenter.releaseSocket();
			if (tripRequestSheet != null && tripRequestSheet.isVisible()) {
				tripRequestSheet.dismissAllowingStateLoss();
			}
			onHideToggle(true);
			String savedTripId = presenter.getStringAt(11);
			// The trip id comes from the result extras, or from the id saved at presenter index 11
			// when there is no data.
			String tripId = data != null ? data.getStringExtra("trip_id") : savedTripId;
			// skipTripStart stops the next onTripStarted from opening the same screen a second
			// time.
			skipTripStart = true;
			TripInProgressActivity.start(getActivity(), tripId, getString(R.string.confirmation));
		} else if (requestCode == 2345) {
			if (resultCode == Activity.RESULT_OK) {
				applyPlaceResult(data);
			}
		} else if (requestCode == 23458 && resultCode == Activity.RESULT_OK) {
			setPromoCode(data.getStringExtra("promo_code"), false);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// All view lookups and listener setup happen only without saved state. This fragment's
		// onClick handles every view registered here.
		if (savedInstanceState == null) {
			isArabic = AppController.getInstance().isArabic();
			mapPicker = (MapPlacePicker) view.findViewById(R.id.mp_picker);
			mainLayoutId = (LinearLayout) view.findViewById(R.id.lay_ln_whole);
			stageOneLayout = (LinearLayout) view.findViewById(R.id.lay_ln_state_one);
			currentLocationButton = (ImageView) view.findViewById(R.id.iv_nav);
			pickupFavouriteIcon = (ImageView) view.findViewById(R.id.iv_heart);
			stageTwoPickupFavouriteIcon = (ImageView) view.findViewById(R.id.iv_heart_pickup);
			stageTwoDropFavouriteIcon = (ImageView) view.findViewById(R.id.iv_heart_drop);
			pickupText = (FontTextView) view.findViewById(R.id.tv_pickup_location);
			nextLayout = (LinearLayout) view.findViewById(R.id.ll_next);
			skipDropLayout = (LinearLayout) view.findViewById(R.id.ll_skip_drop);
			dropLocationLayout = (LinearLayout) view.findViewById(R.id.ll_drop_location);
			laterFrame = (FrameLayout) view.findViewById(R.id.lay_fr_later);
			laterListLayout = (LinearLayout) view.findViewById(R.id.lay_ln_viw);
			laterRecycler = (RecyclerView) view.findViewById(R.id.rv_later);
			laterCard = (CardView) view.findViewById(R.id.cv_later_main);
			laterDateText = (FontTextView) view.findViewById(R.id.tv_lt_date);
			laterTimeText = (FontTextView) view.findViewById(R.id.tv_lt_time);
			laterRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
			laterRecycler.setHasFixedSize(true);
			laterRecycler.addItemDecoration(new SpaceItemDecoration(getActivity()));
			cancelLayout = (LinearLayout) view.findViewById(R.id.lay_ln_cancel);
			cancelTimeText = (FontTextView) view.findViewById(R.id.tv_cncl_time);
			cancelTypeText = (FontTextView) view.findViewById(R.id.tv_cncl_type);
			cancelCard = (CardView) view.findViewById(R.id.cv_cancel);
			cancelCarIcon = (AppCompatImageView) view.findViewById(R.id.iv_car_ico);
			tripIdText = (FontTextView) view.findViewById(R.id.tv_trip_id);
			driverNotesText = (FontTextView) view.findViewById(R.id.tv_driver_notes);
			pickUpCancelText = (FontTextView) view.findViewById(R.id.tv_cl_pick_up);
			dropCancelText = (FontTextView) view.findViewById(R.id.tv_cl_drop);
			laterMsgFrame = (FrameLayout) view.findViewById(R.id.lay_fr_later_msg);
			laterMsgText = (FontTextView) view.findViewById(R.id.tv_later_msg);
			stageTwoPickupText = (FontTextView) view.findViewById(R.id.tv_pickup_location_state_two);
			stageTwoDropText = (FontTextView) view.findViewById(R.id.tv_drop_location_state_two);
			stageTwoLayout = (LinearLayout) view.findViewById(R.id.lay_ln_state_two);
			recyclerView = (RecyclerView) view.findViewById(R.id.rv_models);
			paymentLayout = (LinearLayout) view.findViewById(R.id.ll_payment);
			notesLayout = (LinearLayout) view.findViewById(R.id.ll_notes);
			passengerCountLayout = (LinearLayout) view.findViewById(R.id.ll_passenger_counts);
			airportLayout = (LinearLayout) view.findViewById(R.id.ll_airport);
			FontTextView passengerCountText = (FontTextView) view.findViewById(R.id.tv_passenger_count);
			signPlateLayout = (LinearLayout) view.findViewById(R.id.ll_sign_plate);
			flightDetailLayout = (LinearLayout) view.findViewById(R.id.ll_flight_detail);
			baggageLayout = (LinearLayout) view.findViewById(R.id.ll_baggage);
			baggageDropLayout = (LinearLayout) view.findViewById(R.id.ll_baggage_drop);
			couponLabel = (FontTextView) view.findViewById(R.id.tv_coupon);
			paymentTypeText = (FontTextView) view.findViewById(R.id.tv_payment_type);
			uiState2Notes = (FontTextView) view.findViewById(R.id.tv_notes);
			flightNumberText = (FontTextView) view.findViewById(R.id.tv_flight_number);
			passengerNameText = (FontTextView) view.findViewById(R.id.tv_SignPlate);
			bagText = (FontTextView) view.findViewById(R.id.tv_Baggage);
			bagDropText = (FontTextView) view.findViewById(R.id.tv_Baggage_drop);
			requestButtonText = (FontTextView) view.findViewById(R.id.tv_request_btn);
			requestTimeText = (FontTextView) view.findViewById(R.id.tv_request_time);
			airportView = view.findViewById(R.id.v_airport);
			scheduleIcon = (ImageView) view.findViewById(R.id.imgVShedule);
			bookCard = (CardView) view.findViewById(R.id.cv_request_btn);
			bookLaterCard = (CardView) view.findViewById(R.id.cv_pickup_now);

			view.findViewById(R.id.iv_later_close).setOnClickListener(this);
			laterCard.setOnClickListener(this);
			cancelCard.setOnClickListener(this);
			view.findViewById(R.id.cv_hide).setOnClickListener(this);
			dropLocationLayout.setOnClickListener(this);
			skipDropLayout.setOnClickListener(this);
			nextLayout.setOnClickListener(this);
			currentLocationButton.setOnClickListener(this);
			pickupText.setOnClickListener(this);
			pickupFavouriteIcon.setOnClickListener(this);
			stageTwoPickupText.setOnClickListener(this);
			stageTwoDropText.setOnClickListener(this);
			couponLabel.setOnClickListener(this);
			notesLayout.setOnClickListener(this);
			paymentLayout.setOnClickListener(this);
			flightDetailLayout.setOnClickListener(this);
			signPlateLayout.setOnClickListener(this);
			passengerCountLayout.setOnClickListener(this);
			scheduleIcon.setOnClickListener(this);
			bookCard.setOnClickListener(this);
			bookLaterCard.setOnClickListener(this);
			baggageLayout.setOnClickListener(this);
			baggageDropLayout.setOnClickListener(this);
			stageTwoPickupFavouriteIcon.setOnClickListener(this);
			stageTwoDropFavouriteIcon.setOnClickListener(this);

			AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
			AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);

			recyclerView.setHasFixedSize(true);
			recyclerView.stopScroll();
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

			// The presenter comes from the hosting BookActivity unless setPresenter has already
			// supplied one. The cast requires that host.
			if (presenter == null) {
				presenter = ((BookActivity) getActivity()).getPresenter();
			}

			// The drop heart icon is visible only while the drop text has content other than
			// whitespace.
			stageTwoDropText.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().trim().length() > 0) {
						if (stageTwoDropFavouriteIcon.getVisibility() == View.GONE) {
							stageTwoDropFavouriteIcon.setVisibility(View.VISIBLE);
						}
					} else if (stageTwoDropFavouriteIcon.getVisibility() == View.VISIBLE) {
						stageTwoDropFavouriteIcon.setVisibility(View.GONE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});

			// The tick icon sits on the right for Arabic and on the left otherwise.
			if (AppController.getInstance().isArabic()) {
				laterMsgText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						AppCompatResources.getDrawable(getContext(), R.drawable.ic_single_tick_white), null);
			} else {
				laterMsgText.setCompoundDrawablesWithIntrinsicBounds(
						AppCompatResources.getDrawable(getContext(), R.drawable.ic_single_tick_white), null, null, null);
			}
			updateUiState(true, false, false);
		}
	}

	/**
	 * Get AM/PM according to the 24 hour time.
	 */
	private String getAmPm(int timeIn24Hour) {
		// 12 and later count as PM, so 12 and 13 give PM while 0 and 11 give AM.
		return timeIn24Hour >= 13 || timeIn24Hour == 12 ? "PM" : "AM";
	}

	@Override
	public void refreshNearbyDrivers(boolean override) {
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
	}

	class LaterViewHolder extends RecyclerView.ViewHolder {
		FontTextView tvPickupLocation;
		FontTextView tvPickupTime;
		AppCompatImageButton btnViewPackaeg;
		FontTextView tvHeader;
		LinearLayout layTime;

		LaterViewHolder(View v) {
			super(v);
			tvPickupLocation = (FontTextView) v.findViewById(R.id.tv_pickup);
			tvPickupTime = (FontTextView) v.findViewById(R.id.iv_time);
			btnViewPackaeg = (AppCompatImageButton) v.findViewById(R.id.ib_move);
			tvHeader = (FontTextView) v.findViewById(R.id.tv_sc_lbl);
			layTime = (LinearLayout) v.findViewById(R.id.lay_lt_viw);
		}
	}

	/**
	 * Adapter class to enable to the list of {@link Detail}.
	 */
	class LaterAdapter extends RecyclerView.Adapter<LaterViewHolder> {
		private LayoutInflater inflater;
		private ArrayList<Detail> packages;

		LaterAdapter(Context context, ArrayList<Detail> data) {
			inflater = LayoutInflater.from(context);
			packages = data;
		}

		@Override
		public int getItemCount() {
			return packages.size();
		}

		@Override
		public void onBindViewHolder(LaterViewHolder holder, int position) {
			// Row 0 is the header inserted by showLaterBookings. Other rows show the location and
			// the day plus time on two lines.
			if (position == 0) {
				holder.tvHeader.setVisibility(View.VISIBLE);
				holder.layTime.setVisibility(View.GONE);
			} else {
				holder.tvHeader.setVisibility(View.GONE);
				holder.layTime.setVisibility(View.VISIBLE);
				Detail item = packages.get(position);
				holder.tvPickupLocation.setText(item.pickupLocation);
				holder.tvPickupTime.setText(item.pickupDayText + "\n" + item.pickupTimeText);
				holder.btnViewPackaeg.setTag(item);
				holder.btnViewPackaeg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeUpcomingBookingsListAction,
								AnalyticsConstants.EventCategory.homeScreen);
						// The tapped Detail is turned into a BookResponse.Detail for
						// LaterBookingDetailActivity. Coordinates are parsed only when
						// AppUtils.isNonZero accepts them, and are 0.0 otherwise.
						Detail tag = (Detail) v.getTag();
						BookResponse.Detail data = new BookResponse.Detail();
						data.passengerTripId = tag.passengersLogId;
						data.showTime = tag.pickupTime;
						data.modelId = tag.modelId;
						data.pickUp = tag.pickupLocation;
						data.pickUpLat = new LatLng(AppUtils.isNonZero(tag.pickupLatitude) ? Double.parseDouble(tag.pickupLatitude) : 0.0,
								AppUtils.isNonZero(tag.pickupLongitude) ? Double.parseDouble(tag.pickupLongitude) : 0.0);
						data.drop = tag.dropLocation;
						data.message = tag.travelMsg;
						data.notes = tag.tripNotes;
						data.approx_fare = tag.approx_fare;
						data.surge_price_percentage = tag.surge_price_percentage;
						data.dropLat = new LatLng(AppUtils.isNonZero(tag.dropLatitude) ? Double.parseDouble(tag.dropLatitude) : 0.0,
								AppUtils.isNonZero(tag.dropLongitude) ? Double.parseDouble(tag.dropLongitude) : 0.0);
						LaterBookingDetailActivity.start(getActivity(), data.passengerTripId, data);
					}
				});
			}
		}

		@Override
		public LaterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.view_later, parent, false);
			return new LaterViewHolder(view);
		}
	}

	class CardViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Set in CardAdapter.onBindViewHolder, so a tap always reports the card currently bound to
		 * this row.
		 */
		String cardId;
		FontTextView tvCardNumber;
		RadioButton cardRadio;

		CardViewHolder(View view) {
			super(view);
			tvCardNumber = (FontTextView) view.findViewById(R.id.tv_card_number);
			cardRadio = (RadioButton) view.findViewById(R.id.rb_card);
			// Tapping a card selects it by id, sets card payment and clears all three radios.
			// Their listeners ignore unchecking, so paymentType stays 2, and the rebind then
			// checks only this card.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedCardId = cardId;
					paymentType = 2;
					radioCard.setChecked(false);
					radioWallet.setChecked(false);
					radioCash.setChecked(false);
					if (cardAdapter != null) {
						cardAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	class CardAdapter extends RecyclerView.Adapter<CardViewHolder> {
		private Context context;
		private ArrayList<PaymentDetailResponse.AllCardDetail> list;

		CardAdapter(Context context, ArrayList<PaymentDetailResponse.AllCardDetail> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		@Override
		public void onBindViewHolder(CardViewHolder holder, int position) {
			holder.cardId = list.get(position).passenger_cardid;
			// A row is checked only when card payment is chosen and its id matches selectedCardId,
			// ignoring case.
			if (paymentType == 2 && list.get(position).passenger_cardid.equalsIgnoreCase(selectedCardId)) {
				holder.cardRadio.setChecked(true);
			} else {
				holder.cardRadio.setChecked(false);
			}
			holder.tvCardNumber.setText(list.get(position).plain_creditcard_no);
		}

		@Override
		public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.payment_card_list_item, parent, false);
			return new CardViewHolder(itemView);
		}
	}

	class ModelViewHolder extends RecyclerView.ViewHolder {
		/**
		 * modelId and modelName are refreshed on every bind, so the click handler acts on the
		 * model currently shown in the row.
		 */
		int modelId;
		String modelName = "";
		FontTextView tvModelName;
		AppCompatImageView imgModel;
		FontTextView tvModelDetail;
		FontTextView tvETA;
		LinearLayout llSurge;
		AppCompatImageView imgViewSurge;
		FontTextView tvSurgePrice;

		ModelViewHolder(View view) {
			super(view);
			tvModelName = (FontTextView) view.findViewById(R.id.tv_name);
			imgModel = (AppCompatImageView) view.findViewById(R.id.iv_car_ico);
			LinearLayout carLayout = (LinearLayout) view.findViewById(R.id.lay_ln_car);
			FontTextView carType = (FontTextView) view.findViewById(R.id.tv_car_type);
			tvModelDetail = (FontTextView) view.findViewById(R.id.tv_car_amount);
			tvETA = (FontTextView) view.findViewById(R.id.tv_ETA);
			llSurge = (LinearLayout) view.findViewById(R.id.ll_surge_price);
			imgViewSurge = (AppCompatImageView) view.findViewById(R.id.iv_surg);
			tvSurgePrice = (FontTextView) view.findViewById(R.id.tv_Surge_Price);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					analyticsTracker.logEvent(AnalyticsConstants.ClickEvent.homeCarAction,
							AnalyticsConstants.EventCategory.homeScreen);
					// currentModelId is read before any selection changes, so the checks below
					// compare against the previous choice.
					int currentModelId = presenter.getIntAt(1);
					int position = ModelViewHolder.this.getAdapterPosition();
					// Taps are ignored while the presenter has no model id.
					if (presenter.getIntAt(1) == 0) {
						return;
					}
					// Tapping the selected model keeps it selected. A different model is taken
					// directly for ASAP. For other types it is taken only when (data != null &&
					// isAirport) || data.getSelectedType() == 2 holds, as Java groups that
					// condition, and the schedule label is updated if it is shown.
					if (currentModelId == modelId) {
						selectedModelName = modelName;
						selectModel(modelId);
					} else {
						TimeStateData data = presenter.getTimeState();
						if (bookingType == 1) {
							selectedModelName = modelName;
							selectModel(modelId);
						} else if (data != null && isAirport || data.getSelectedType() == 2) {
							selectedModelName = modelName;
							selectModel(modelId);
							if (requestTimeText.getVisibility() == View.VISIBLE) {
								setScheduleText(selectedModelName, formatDisplayTime(data.getSelectedType() == 2
										? data.getDateMillSec() : data.getDataAirportSec()));
							} else {
								setScheduleText("", "");
							}
						}
					}
					recyclerView.smoothScrollToPosition(position);
					// An ASAP tap on a model whose driver entry has status 0 marks no driver and
					// opens the later dialog with the model-specific message. Otherwise a second
					// tap on the model that was already selected opens its info sheet.
					if (nearbyDrivers != null && nearbyDrivers.size() != 0
							&& nearbyDrivers.get(position).driver_status == 0 && bookingType == 1) {
						driverAvailable = false;
						showBookLaterDialog(isAirport, presenter.getStoredString(modelId == 2
								? "luxury_model_msg" : "drivers_unavailable_msg"));
					} else if (currentModelId == modelId && adapter.getModels() != null) {
						showModelInfoSheet(adapter.getModels().get(position), isAirport, airportResult,
								getSurgePricingInfo(position));
					}
				}
			});
		}
	}

	/**
	 * Adapter class to enable to the list of {@link GetCoreResponse.ModelDetails}.
	 */
	class ModelAdapter extends RecyclerView.Adapter<ModelViewHolder> {
		private final LayoutInflater inflater;
		private final int itemWidthPx;
		private final ArrayList<GetCoreResponse.ModelDetails> data;
		/**
		 * Pricing strategy from presenter.getIntAt(3). Value 1 shows the minimum fare and km;
		 * other values show the base fare and minutes.
		 */
		private final int mode;
		/**
		 * Hides the fragment field of the same name inside this adapter. Every selection check
		 * while binding uses this one.
		 */
		private int selectedModelId;
		/**
		 * Number of items that share the list width: the smaller of the model count and maxItems.
		 * Six models with a maximum of 4 give 4, so each item gets a quarter of the width.
		 */
		private final int showCount;

		ModelAdapter(Context context, int maxItems, int width, int mode,
		             ArrayList<GetCoreResponse.ModelDetails> data, int selectedModelId) {
			this.inflater = LayoutInflater.from(context);
			this.itemWidthPx = width;
			this.data = data;
			this.mode = mode;
			this.selectedModelId = selectedModelId;
			this.showCount = Math.min(data.size(), maxItems);
		}

		private void hideSurge(ModelViewHolder holder) {
			holder.tvSurgePrice.setText("");
			holder.llSurge.setVisibility(View.GONE);
		}

		/**
		 * For later bookings the surge row depends on presenter.isBookLaterWithin. For ASAP it
		 * always shows, with the icon hidden at 0. Other types and any parse failure hide it. It
		 * ends by updating the fare marker with whether the later surge applied.
		 */
		private void bindSurge(ModelViewHolder holder, int position, GetCoreResponse.ModelDetails modelDetails) {
			NearestDriverListResponse.SurgePricingFareInfo surgePricingFareInfo = getSurgePricingInfo(position);
			boolean isBookLaterApplicable = false;
			if (surgePricingFareInfo != null) {
				try {
					if (bookingType == 2) {
						Logger.log("isBookLaterApplicable", "Model: " + modelDetails.getModel_name());
						if (presenter.isBookLaterWithin(surgePricingFareInfo.bookLaterTimeInterval)) {
							if (Double.parseDouble(surgePricingFareInfo.bookLaterFare) == 0.0) {
								holder.imgViewSurge.setVisibility(View.GONE);
							} else {
								holder.imgViewSurge.setVisibility(View.VISIBLE);
							}
							isBookLaterApplicable = true;
							holder.llSurge.setVisibility(View.VISIBLE);
							holder.tvSurgePrice.setText(surgePricingFareInfo.bookLaterDisplayFare);
						} else {
							hideSurge(holder);
						}
					} else if (bookingType == 1) {
						if (Double.parseDouble(surgePricingFareInfo.fare) == 0.0) {
							holder.imgViewSurge.setVisibility(View.GONE);
						} else {
							holder.imgViewSurge.setVisibility(View.VISIBLE);
						}
						holder.llSurge.setVisibility(View.VISIBLE);
						holder.tvSurgePrice.setText(surgePricingFareInfo.displayFare);
					} else {
						hideSurge(holder);
					}
				} catch (Exception e) {
					hideSurge(holder);
				}
			} else {
				hideSurge(holder);
			}
			updateFareMarker(position, modelDetails, surgePricingFareInfo, isBookLaterApplicable);
		}

		/**
		 * Airport trips show the airport pickup or drop fare chosen by airportResult and hide the
		 * ETA. With a drop (non-zero longitude) and driver data, the row shows the driver's approx
		 * fare and an ETA. Otherwise it shows the minimum fare with km for mode 1, or the base
		 * fare with minutes. The selected row also stores its number in approxFare.
		 */
		private void bindFare(ModelViewHolder holder, int position, GetCoreResponse.ModelDetails modelDetails) {
			LatLng dropLocation = presenter.getLatLngAt(2);
			if (isAirport) {
				if (airportResult == 1) {
					String strAirportFare = isArabic
							? currencyCode + " " + AppUtils.formatDouble(modelDetails.getAirport_pickup_fare())
							: AppUtils.formatDouble(modelDetails.getAirport_pickup_fare()) + " " + currencyCode;
					holder.tvModelDetail.setText(strAirportFare);
					if (modelDetails.getModel_id() == selectedModelId) {
						approxFare = AppUtils.formatDouble(modelDetails.getAirport_pickup_fare());
					}
				} else if (airportResult == 2) {
					String strAirportFare = isArabic
							? currencyCode + " " + AppUtils.formatDouble(modelDetails.getAirport_drop_fare())
							: AppUtils.formatDouble(modelDetails.getAirport_drop_fare()) + " " + currencyCode;
					holder.tvModelDetail.setText(strAirportFare);
					if (modelDetails.getModel_id() == selectedModelId) {
						approxFare = AppUtils.formatDouble(modelDetails.getAirport_drop_fare());
					}
				}
				holder.tvETA.setVisibility(View.GONE);
			} else {
				holder.tvETA.setVisibility(View.VISIBLE);
				if (dropLocation != null && dropLocation.longitude != 0.0) {
					try {
						if (nearbyDrivers != null && nearbyDrivers.size() != 0) {
							String driverApproxFare = !TextUtils.isEmpty(nearbyDrivers.get(position).approx_fare)
									? nearbyDrivers.get(position).approx_fare : "0";
							String strApproxFare = isArabic
									? currencyCode + " " + AppUtils.formatDouble(Double.parseDouble(driverApproxFare))
									: AppUtils.formatDouble(Double.parseDouble(driverApproxFare)) + " " + currencyCode;
							holder.tvModelDetail.setText(strApproxFare);
							if (modelDetails.getModel_id() == selectedModelId) {
								approxFare = AppUtils.formatDouble(Double.parseDouble(driverApproxFare));
							}
							// The live eta shows only for the selected model with an available
							// driver, and only when that model is not 2 and the booking is not a
							// later one. Every other case shows 30.
							int currentModelId = presenter.getIntAt(1);
							if (nearbyDrivers.get(position).driver_status == 1
									&& currentModelId == nearbyDrivers.get(position).model_id) {
								if (currentModelId != 2 && bookingType != 2) {
									holder.tvETA.setText(String.format(getString(R.string.eta), eta));
								} else {
									holder.tvETA.setText(String.format(getString(R.string.eta), Integer.toString(30)));
								}
							} else {
								holder.tvETA.setText(String.format(getString(R.string.eta), Integer.toString(30)));
							}
						} else if (mode == 1) {
							String strMinFare = isArabic
									? currencyCode + " " + AppUtils.formatDouble(modelDetails.getMin_fare())
									: AppUtils.formatDouble(modelDetails.getMin_fare()) + " " + currencyCode;
							holder.tvModelDetail.setText(strMinFare);
							holder.tvETA.setText(String.format(getString(R.string.car_km),
									AppUtils.formatFloat(modelDetails.getMin_km())));
						} else {
							String strBaseFare = isArabic
									? currencyCode + " " + AppUtils.formatDouble(modelDetails.getBase_fare().floatValue())
									: AppUtils.formatDouble(modelDetails.getBase_fare().floatValue()) + " " + currencyCode;
							holder.tvModelDetail.setText(strBaseFare);
							holder.tvETA.setText(String.format(getString(R.string.car_mins), modelDetails.getBase_mins()));
							if (modelDetails.getModel_id() == selectedModelId) {
								approxFare = AppUtils.formatDouble(modelDetails.getBase_fare().floatValue());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (mode == 1) {
					String strMinFare = isArabic
							? currencyCode + " " + AppUtils.formatDouble(modelDetails.getMin_fare())
							: AppUtils.formatDouble(modelDetails.getMin_fare()) + " " + currencyCode;
					holder.tvModelDetail.setText(strMinFare);
					holder.tvETA.setText(String.format(getString(R.string.car_km), AppUtils.formatFloat(modelDetails.getMin_km())));
				} else {
					String strBaseFare = isArabic
							? currencyCode + " " + AppUtils.formatDouble(modelDetails.getBase_fare().floatValue())
							: AppUtils.formatDouble(modelDetails.getBase_fare().floatValue()) + " " + currencyCode;
					holder.tvModelDetail.setText(strBaseFare);
					holder.tvETA.setText(String.format(getString(R.string.car_mins), modelDetails.getBase_mins()));
					if (modelDetails.getModel_id() == selectedModelId) {
						approxFare = AppUtils.formatDouble(modelDetails.getBase_fare().floatValue());
						carMinText = String.format(getString(R.string.car_mins), modelDetails.getBase_mins());
					}
				}
			}
		}

		/**
		 * Show the selected model fare on the pickup or drop marker and toggle the pickup now button.
		 */
		private void updateFareMarker(int position, GetCoreResponse.ModelDetails modelDetails,
		                              NearestDriverListResponse.SurgePricingFareInfo surgePricingFareInfo,
		                              boolean isBookLaterApplicable) {
			// Acts only for the selected row once approxFare is known. The surge percentage is the
			// ASAP fare, the later fare when it applies, or none, and airport trips ignore surge.
			// approxFare 50 with 10 percent draws 55 followed by the currency code.
			if (!TextUtils.isEmpty(approxFare) && modelDetails.getModel_id() == selectedModelId) {
				try {
					double surgeAmount;
					if (surgePricingFareInfo != null) {
						String surgeFareInPerc;
						if (bookingType == 1) {
							surgeFareInPerc = surgePricingFareInfo.fare;
						} else if (bookingType == 2) {
							surgeFareInPerc = isBookLaterApplicable ? surgePricingFareInfo.bookLaterFare : null;
						} else {
							surgeFareInPerc = "";
						}
						if (!TextUtils.isEmpty(surgeFareInPerc)) {
							surgeAmount = Double.parseDouble(approxFare) * Double.parseDouble(surgeFareInPerc) / 100.0;
						} else {
							surgeAmount = 0.0;
						}
					} else {
						surgeAmount = 0.0;
					}
					String fare;
					if (!isAirport) {
						fare = AppUtils.formatDouble(Double.parseDouble(approxFare) + surgeAmount) + " " + currencyCode;
					} else {
						fare = AppUtils.formatDouble(Double.parseDouble(approxFare)) + " " + currencyCode;
					}
					LatLng dropLocation = presenter.getLatLngAt(2);
					// The fare label goes on a new drop marker when a drop exists, otherwise on a
					// new pickup marker, replacing the plain one.
					if (dropLocation != null && dropLocation.longitude != 0.0) {
						if (dropMarker != null && googleMap != null) {
							dropMarker.remove();
							dropMarker = null;
						}
						if (getActivity() != null && googleMap != null) {
							MarkerOptions markerOptions = new MarkerOptions();
							markerOptions.position(dropLocation);
							markerOptions.flat(true);
							markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
									UiUtils.createMarkerBitmap(getActivity(), false, fare, "")));
							dropMarker = googleMap.addMarker(markerOptions);
						}
					} else {
						if (pickUpMarker != null && googleMap != null) {
							pickUpMarker.remove();
							pickUpMarker = null;
						}
						if (getActivity() != null && googleMap != null) {
							MarkerOptions markerOptions = new MarkerOptions();
							markerOptions.position(presenter.getLatLngAt(1));
							markerOptions.flat(true);
							markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
									UiUtils.createMarkerBitmap(getActivity(), true, fare, "")));
							pickUpMarker = googleMap.addMarker(markerOptions);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The pickup-now card shows only for later bookings whose selected model has an
				// available driver. In every other case it is hidden.
				if (nearbyDrivers != null && nearbyDrivers.size() != 0 && bookingType == 2) {
					if (modelDetails.getModel_id() == selectedModelId
							&& nearbyDrivers.get(position).driver_status == 1) {
						if (bookLaterCard.getVisibility() == View.GONE) {
							bookLaterCard.setVisibility(View.VISIBLE);
						}
					} else if (modelDetails.getModel_id() == selectedModelId
							&& bookLaterCard.getVisibility() == View.VISIBLE) {
						bookLaterCard.setVisibility(View.GONE);
					}
				} else if (bookLaterCard.getVisibility() == View.VISIBLE) {
					bookLaterCard.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onBindViewHolder(ModelViewHolder holder, int position) {
			// Binds the name, highlight and image. bindFare must run before bindSurge, because the
			// marker update at the end of bindSurge reads the approxFare that bindFare sets.
			GetCoreResponse.ModelDetails modelDetails = data.get(position);
			holder.modelId = modelDetails.getModel_id();
			holder.modelName = modelDetails.getModel_name();
			holder.tvModelName.setText(isArabic ? modelDetails.getModel_name_ar() : modelDetails.getModel_name());
			if (modelDetails.getModel_id() == selectedModelId) {
				// Binding the selected row also refreshes driverAvailable from its driver entry,
				// which the request button checks.
				if (nearbyDrivers != null && nearbyDrivers.size() != 0) {
					driverAvailable = nearbyDrivers.get(position).driver_status == 1;
				}
				holder.tvModelName.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_bg_blue, null));
				holder.tvModelName.setTextColor(getResources().getColor(R.color.white));
				holder.tvModelDetail.setTextColor(getResources().getColor(R.color.black));
				holder.tvETA.setTextColor(getResources().getColor(R.color.line_grey));
				holder.tvModelDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0);
			} else {
				holder.tvModelName.setBackground(null);
				holder.tvModelName.setTextColor(getResources().getColor(R.color.line_grey));
				holder.tvModelDetail.setTextColor(getResources().getColor(R.color.line_grey));
				holder.tvETA.setTextColor(getResources().getColor(R.color.line_grey));
				holder.tvModelDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			holder.tvModelDetail.setTag(position);
			// Tapping the fare text opens the info sheet only for the selected model. The row
			// position is kept in the view's tag.
			holder.tvModelDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tagPosition = (Integer) v.getTag();
					if (selectedModelId == data.get(tagPosition).getModel_id()) {
						showModelInfoSheet(data.get(tagPosition), isAirport, airportResult,
								getSurgePricingInfo(tagPosition));
					}
				}
			});
			// For ASAP with driver data, models without an available driver show their unfocused
			// image.
			if (nearbyDrivers != null && nearbyDrivers.size() != 0 && bookingType == 1) {
				if (nearbyDrivers.get(position).driver_status == 1) {
					Glide.with(inflater.getContext()).load(modelDetails.getModel_image()).into(holder.imgModel);
				} else {
					Glide.with(inflater.getContext()).load(modelDetails.getModel_image_unfocus()).into(holder.imgModel);
				}
			} else {
				Glide.with(inflater.getContext()).load(modelDetails.getModel_image()).into(holder.imgModel);
			}
			bindFare(holder, position, modelDetails);
			bindSurge(holder, position, modelDetails);
		}

		@Override
		public ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.car_models_item, parent, false);
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			// Item width is the list width passed from skipDropLocation divided by showCount.
			// showCount is at least 1, because skipDropLocation builds the adapter only for a
			// non-empty model list.
			layoutParams.width = itemWidthPx / showCount;
			view.setLayoutParams(layoutParams);
			return new ModelViewHolder(view);
		}

		/**
		 * Rebinds every row so the highlight, fares, surge and fare marker follow the new
		 * selection.
		 */
		void setSelectedModel(int modelId) {
			selectedModelId = modelId;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return data.size();
		}

		/**
		 * Returns the adapter's own list, not a copy.
		 */
		ArrayList<GetCoreResponse.ModelDetails> getModels() {
			return data;
		}
	}
}
