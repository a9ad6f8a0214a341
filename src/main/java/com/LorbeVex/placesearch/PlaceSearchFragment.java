/*
 * Lets the user pick a pickup and a drop place, by typing into autocomplete fields, by choosing
 * from recent or favourite lists, by choosing an airport terminal, or by dragging a map pin.
 * Startup runs as a chain of callbacks. `onViewCreated` binds the views and calls `restoreState`,
 * which loads favourites. Each favourites callback loads recents, and each recents callback may
 * start location updates and switch to drop entry. The presenter holds the chosen places: slot 1
 * is pickup and slot 2 is drop. `pickerMode` decides whether typing asks for predictions (1) or
 * pin moves are reverse-geocoded (2). Confirming runs an airport-zone check, and its answer is
 * returned to the host activity as an `Intent` result.
 */
package com.LorbeVex.placesearch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.LorbeVex.R;
import com.LorbeVex.adapter.AirportTerminalAdapter;
import com.LorbeVex.adapter.FavouritePlaceSearchAdapter;
import com.LorbeVex.adapter.RecentPlaceAdapter;
import com.LorbeVex.placesearch.model.data.FavouritePlaceSearchResponse;
import com.LorbeVex.placesearch.model.data.RecentPlaceSearchResponse;
import com.LorbeVex.splash.model.data.GetCoreResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.LocationHelper;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.utils.googleApi.model.AutoCompleteResponse;
import com.LorbeVex.utils.maps.DirectionsHelper;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.LorbeVex.widgets.DragPlacePicker;
import com.LorbeVex.widgets.FontEditText;
import com.LorbeVex.widgets.FontTextView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the presenter's view. It also takes the permission callbacks and handles every click
 * registered with `this`, telling them apart in `onClick` by view id.
 */
public class PlaceSearchFragment extends Fragment implements EasyPermissions.PermissionCallbacks, PlaceSearchView, View.OnClickListener {

	private BottomSheetBehavior bottomSheetBehavior;
	private PlaceSearchPresenter presenter;
	private LinearLayout bottomSheetLayout;
	private LinearLayout skipDropLayout;
	private LinearLayout airportTerminalsLayout;
	private View skipDropDivider;
	private View airportTerminalsDivider;
	private RecentPlaceAdapter recentAdapter;
	private RecyclerView favouriteRecycler;
	private RecyclerView recentRecycler;
	private RecyclerView airportRecycler;
	private RecyclerView placeRecycler;
	private FavouritePlaceSearchAdapter favouriteAdapter;
	private NestedScrollView scrollView;
	private LinearLayout pickupLayout;
	private LinearLayout dropLayout;
	private FontEditText pickupEdit;
	private FontEditText dropEdit;
	private ImageView backButton;
	private ImageView pickupCloseButton;
	private ImageView dropCloseButton;
	private ImageView navButton;
	private FontTextView addressView;
	/**
	 * Last device fix from `LocationHelper`. It stays null until the first `LOCATION_FOUND`, and
	 * the recents callbacks start location updates only while it is null.
	 */
	private LatLng currentLatLng;
	/**
	 * Pin position waiting for its reverse-geocode result. The geocode callback pairs it with the
	 * returned address.
	 */
	private LatLng selectedLatLng;
	private DragPlacePicker pickerView;
	private com.google.android.gms.maps.GoogleMap map;
	/**
	 * Number of pickup recents from the last response, or -1 while none has arrived. A count above
	 * -1 lets the mode switch reuse the held list instead of asking again.
	 */
	private int pickupRecentCount = -1;
	private int dropRecentCount = -1;
	/**
	 * Pickup and drop recents are kept in separate lists. `refreshRecent` hands the adapter the
	 * list for the current mode.
	 */
	private ArrayList<RecentPlaceSearchResponse.Detail> recentPickupTrips = new ArrayList<>();
	private ArrayList<RecentPlaceSearchResponse.Detail> recentDropTrips = new ArrayList<>();
	private ArrayList<FavouritePlaceSearchResponse.Detail> favouriteTrips = new ArrayList<>();
	/**
	 * -1 means no entry is active, 1 means typing into a field with autocomplete, and 2 means
	 * picking on the map. Only mode 1 lets the text watchers query predictions, and only mode 2
	 * lets pin moves start a reverse-geocode.
	 */
	private int pickerMode = -1;
	private DirectionsHelper geocoder;
	private LocationFetcher locationFetcher;
	/**
	 * Created on the thread that builds the fragment. `fetchAddress` posts the geocode `Runnable`
	 * on it.
	 */
	private Handler handler = new Handler();
	private Dialog loadingDialog;
	private LinearLayout chooseFromMapLayout;
	private View chooseMapDivider;
	private CardView confirmCard;
	private LocationHelper locationHelper;
	private AutocompleteAdapter autocompleteAdapter;
	/**
	 * Set only while the bottom sheet reports `STATE_DRAGGING`, and cleared by every other state
	 * handled in the sheet callback.
	 */
	private boolean isDragging = false;
	/**
	 * Filled in `restoreState` from a JSON string held by the presenter. It stays empty when that
	 * string is empty or cannot be parsed.
	 */
	private ArrayList<GetCoreResponse.AirportTerminal> airportTerminals = new ArrayList<>();
	private AirportTerminalAdapter terminalAdapter;
	private Dialog terminalsDialog;


	private void showAirportTerminalsDialog() {
		// Each call builds a new dialog and a new adapter over the current terminal list. The
		// field keeps the latest dialog so that `setPlace` can dismiss it once a terminal is
		// chosen.
		terminalsDialog = new Dialog(getActivity());
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = terminalsDialog.getWindow();
		// `requestFeature` has to run before `setContentView`, because Android rejects window
		// features requested after content has been added.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		terminalsDialog.setContentView(R.layout.dia_airport_terminals);
		RecyclerView terminalRecycler = (RecyclerView) terminalsDialog.findViewById(R.id.rv_terminals);
		terminalRecycler.setHasFixedSize(true);
		terminalRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		terminalRecycler.setAdapter(null);
		terminalAdapter = new AirportTerminalAdapter(this, airportTerminals, presenter.isDropMode());
		terminalRecycler.setAdapter(terminalAdapter);
		terminalsDialog.show();
		// Gravity, size and animation are copied from the live window attributes and written back
		// once the dialog is showing. The result is a full-width, content-height dialog centred on
		// screen.
		params.copyFrom(window.getAttributes());
		params.gravity = Gravity.CENTER;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.windowAnimations = R.style.DialogAnimation;
		window.setAttributes(params);
	}

	public static PlaceSearchFragment newInstance() {
		return new PlaceSearchFragment();
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Both branches show the same message. When the permission is permanently denied, the
		// button opens this app's system settings page with request code 105. Otherwise the button
		// calls `getLocationAndShow` again, which asks for the permission once more because it is
		// still missing.
		if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
			androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setTitle(getString(R.string.dia_per_title));
			alertDialogBuilder.setMessage(getString(R.string.pm_location));
			alertDialogBuilder.setPositiveButton(getString(R.string.i_go_it), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
					intent.setData(uri);
					startActivityForResult(intent, 105);
				}
			});
			alertDialogBuilder.show();
		} else {
			androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setTitle(getString(R.string.dia_per_title));
			alertDialogBuilder.setMessage(getString(R.string.pm_location));
			alertDialogBuilder.setPositiveButton(getString(R.string.i_go_it), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					getLocationAndShow();
				}
			});
			alertDialogBuilder.show();
		}
	}

	/**
	 * Changes state only between collapsed and expanded, so a sheet that is settling or being
	 * dragged keeps its state. When hiding, the sheet is collapsed before it is set `GONE`. The
	 * call does nothing before `onViewCreated` has created the behaviour.
	 */
	public void setBottomSheetState(boolean expand, boolean visible) {
		if (bottomSheetBehavior != null) {
			if (visible) {
				bottomSheetLayout.setVisibility(View.VISIBLE);
				if (expand) {
					if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
						bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
					}
				} else {
					if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
						bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
					}
				}
			} else {
				if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				}
				bottomSheetLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void showRecentPlaces(RecentPlaceSearchResponse recentPlaceSearchResponse) {
		// Each response is appended to the list for the current mode, so a second response for the
		// same mode adds to the entries already held.
		if (recentPlaceSearchResponse.detail.size() != 0) {
			if (presenter.isDropMode()) {
				recentDropTrips.addAll(recentPlaceSearchResponse.detail);
			} else {
				recentPickupTrips.addAll(recentPlaceSearchResponse.detail);
			}
		} else {
			if (recentRecycler != null)
				recentRecycler.setVisibility(View.GONE);
		}

		// The count is stored even when it is 0. This marks recents for that mode as loaded, so
		// later mode switches call `refreshRecent` instead of loading again.
		if (presenter.isDropMode()) {
			dropRecentCount = recentPlaceSearchResponse.detail.size();
		} else {
			pickupRecentCount = recentPlaceSearchResponse.detail.size();
		}
		updateListVisibility(false);
		refreshRecent();

		// Location updates start here only while no fix has arrived yet. The map can then centre
		// on the device when no place is stored.
		if (currentLatLng == null) {
			getLocationAndShow();
		}

		// In drop mode, `showDropMode(true)` also opens the keyboard. In pickup mode only the
		// keyboard is opened on the pickup field.
		if (presenter.isDropMode()) {
			showDropMode(true);
		} else {
			UiUtils.toggleKeyboard(pickupEdit, true);
		}

	}

	@Override
	public void showNoRecentPlaces() {
		// Setting the count to 0 marks recents as loaded but empty. `updateListVisibility` then
		// hides the recent list, and the collapsed sheet uses the shorter peek height.
		if (presenter.isDropMode()) {
			dropRecentCount = 0;
		} else {
			pickupRecentCount = 0;
		}
		if (recentRecycler != null) {
			recentRecycler.setVisibility(View.GONE);
		}
		updateListVisibility(false);
		if (currentLatLng == null) {
			getLocationAndShow();
		}
		if (presenter.isDropMode()) {
			showDropMode(true);
		}
	}

	/**
	 * `true` shows only the prediction list. `false` hides predictions and shows recents and
	 * favourites only when they have entries.
	 */
	private void updateListVisibility(boolean predictions) {
		if (predictions) {
			if (placeRecycler != null && placeRecycler.getVisibility() == View.GONE)
				placeRecycler.setVisibility(View.VISIBLE);
			if (recentRecycler != null && recentRecycler.getVisibility() == View.VISIBLE)
				recentRecycler.setVisibility(View.GONE);
			if (favouriteRecycler != null && favouriteRecycler.getVisibility() == View.VISIBLE)
				favouriteRecycler.setVisibility(View.GONE);
			if (airportRecycler != null && airportRecycler.getVisibility() == View.VISIBLE)
				airportRecycler.setVisibility(View.GONE);
		} else {
			if (placeRecycler != null && placeRecycler.getVisibility() == View.VISIBLE)
				placeRecycler.setVisibility(View.GONE);
			// Uses the drop count only when the recycler exists and the mode is drop; every other
			// case uses the pickup count. A count of -1 (not loaded yet) is not 0, so for example
			// pickup with `pickupRecentCount` = -1 shows the recent list.
			if ((recentRecycler != null && presenter.isDropMode()) ? dropRecentCount != 0 : pickupRecentCount != 0) {
				recentRecycler.setVisibility(View.VISIBLE);
			} else {
				if (recentRecycler != null)
					recentRecycler.setVisibility(View.GONE);
			}
			if (favouriteRecycler != null && favouriteTrips.size() != 0) {
				favouriteRecycler.setVisibility(View.VISIBLE);
			} else {
				if (favouriteRecycler != null)
					favouriteRecycler.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void showNoFavourites() {
		// Recents are requested even when there are no favourites, because both favourites
		// callbacks continue the startup chain here. The mode is passed as 1 for drop and 0 for
		// pickup.
		presenter.loadRecentPlaces(presenter.isDropMode() ? 1 : 0);
		if (favouriteRecycler != null) {
			favouriteRecycler.setVisibility(View.GONE);
		}
	}

	@Override
	public void setLoading(boolean isLoading) {
		if (isLoading) {
			// One progress dialog is created on first use and reused for every later loading
			// phase.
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

	/**
	 * The edit field gets the given text. The address line under the map instead shows whatever
	 * the presenter stores for that slot at the time of the call.
	 */
	private void setAddressText(String address, boolean drop) {
		if (!drop) {
			pickupEdit.setText(address);
			addressView.setText(presenter.getLocationAddress(1));
		} else {
			dropEdit.setText(address);
			addressView.setText(presenter.getLocationAddress(2));
		}
	}

	@Override
	public void setPlace(String address, LatLng latLng, boolean drop) {
		// A place can be chosen from the terminals dialog, so that dialog is closed before the
		// selection is applied.
		if (terminalsDialog != null) {
			terminalsDialog.dismiss();
		}
		if (presenter != null)
			presenter.setLocation(address, latLng);

		// Mode 1 means the place came from typing, so the prediction list is emptied before it is
		// hidden.
		if (pickerMode == 1)
			autocompleteAdapter.showPredictions(null);

		moveMapToSelection(drop);
		// `pickerMode` is reset before the field text is set. The text watchers then see a mode
		// other than 1 and do not query predictions for the chosen address.
		pickerMode = -1;
		
		setAddressText(address, drop);
		
		updateListVisibility(false);
		if (confirmCard != null) {
			// Clicking confirm runs the `cv_ok` branch of `onClick`. If a drop is already stored,
			// the airport-zone check starts. Otherwise the screen moves on to drop entry.
			confirmCard.performClick();
		}
	}

	/**
	 * Routes these views to `onClick`. The address line gets its listener separately in
	 * `onViewCreated`.
	 */
	public void registerClickListeners() {
		backButton.setOnClickListener(this);
		confirmCard.setOnClickListener(this);
		chooseFromMapLayout.setOnClickListener(this);
		pickupCloseButton.setOnClickListener(this);
		dropCloseButton.setOnClickListener(this);
		skipDropLayout.setOnClickListener(this);
		navButton.setOnClickListener(this);
		airportTerminalsLayout.setOnClickListener(this);
	}

	public void fetchAddress(double lat, double lng) {
		if (geocoder == null) {
			geocoder = new DirectionsHelper();
		}
		if (locationFetcher == null) {
			locationFetcher = new LocationFetcher(getActivity());
		}

		// One `Runnable` is shared and posted on the main handler. Removing it first drops a post
		// that has not run yet, so two quick pin moves queue one geocode with the latest
		// coordinates.
		handler.removeCallbacks(locationFetcher);
		locationFetcher.callback = geocodeCallback;
		locationFetcher.latitude = lat;
		locationFetcher.longitude = lng;
		handler.post(locationFetcher);
	}

	/**
	 * Answers reverse-geocode requests for the pin or the device position. The first array element
	 * is taken as the address for the current mode.
	 */
	private ApiCallback<String[]> geocodeCallback = new ApiCallback<String[]>() {
		@Override
		public void onFailure(Throwable t) {
			onError(null);
		}

		@Override
		public void onSuccess(String[] response) {
			setAddressText(response[0], presenter.isDropMode());
			if (presenter != null)
				presenter.setLocation(response[0], selectedLatLng);
		}

		@Override
		public void onError(String[] response) {
			// No address for the new point: the placeholder goes, the user is told, and confirm
			// stays hidden until the next drag, so the previous place is not submitted.
			setAddressText("", presenter.isDropMode());
			confirmCard.setVisibility(View.GONE);
			showError(-1, "");
		}
	};

	@Override
	public void showError(int code, String errorDesc) {
		boolean useDialog = true;
		AlertDialogFragment.DialogActionListener actionListener = null;
		String des = errorDesc;
		String positiveLabel = getString(R.string.ok);
		String title = getString(R.string.info);
		switch (code) {
			case -11:
				break;

			case -1:
				des = getString(R.string.location_error);
				break;

			case 503:
				positiveLabel = getString(R.string.ok);
				des = getString(R.string.err_network);
				actionListener = new AlertDialogFragment.DialogActionListener() {
					@Override
					public void onAction(androidx.fragment.app.DialogFragment dialog) {
						dialog.dismiss();
					}
				};
				break;

			case 400:
				des = getString(R.string.err_server);
				break;

			default:
				useDialog = false;
		}

		if (!useDialog) {
			UiUtils.showShortToast(getActivity(), des);
		} else {
			UiUtils.showBottomDialog(
					getActivity(),
					title,
					des,
					positiveLabel,
					null,
					actionListener,
					null,
					true);
		}

	}

	/**
	 * Switches entry to the drop field with typing enabled (`pickerMode` 1). The `moveMap` flag
	 * only decides whether the keyboard is opened; the camera moves in every case.
	 */
	public void showDropMode(boolean moveMap) {
		pickerMode = 1;
		presenter.setSearchType(2);
		dropLayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));
		pickupLayout.setBackgroundColor(getResources().getColor(R.color.f7f7f7));

		if (confirmCard.getVisibility() == View.VISIBLE)
			confirmCard.setVisibility(View.GONE);
		moveMapToSelection(true);

		// Skipping the drop is offered only when the presenter does not report drop-only.
		if (!presenter.isDropOnly() && skipDropLayout.getVisibility() == View.GONE) {
			skipDropDivider.setVisibility(View.VISIBLE);
			skipDropLayout.setVisibility(View.VISIBLE);
		}

		if (airportTerminalsLayout.getVisibility() == View.GONE) {
			airportTerminalsDivider.setVisibility(View.VISIBLE);
			airportTerminalsLayout.setVisibility(View.VISIBLE);
		}

		if (favouriteTrips.size() != 0) {
			refreshFavourites();
		}
		// Recents already loaded for drop (count 0 or more) are shown from the held list.
		// Otherwise they are requested from the presenter for the current mode.
		if (dropRecentCount > -1) {
			updateListVisibility(false);
			refreshRecent();
		} else {
			presenter.loadRecentPlaces(presenter.isDropMode() ? 1 : 0);
		}

		setBottomSheetState(true, true);
		dropEdit.requestFocus();
		if (moveMap) {
			UiUtils.toggleKeyboard(dropEdit, true);
		}
		// The pickup text is refilled from the presenter, because restoring the state clears the
		// active field.
		if (!TextUtils.isEmpty(presenter.getLocationAddress(1))) {
			pickupEdit.setText(presenter.getLocationAddress(1));
		}
		addressView.setText(presenter.getLocationAddress(2));
		if (!dropEdit.getText().toString().trim().isEmpty()) {
			dropCloseButton.setVisibility(View.VISIBLE);
		} else {
			dropCloseButton.setVisibility(View.GONE);
		}
		pickupCloseButton.setVisibility(View.GONE);
		// The marker icon can only be changed after `onMapReady` has stored the map.
		if (map != null) {
			pickerView.setMarkerImageResource(R.drawable.ic_drop_location);
		}
		if (scrollView != null)
			scrollView.scrollTo(0, 0);
	}

	/**
	 * Prefers the stored place for the mode and falls back to the device fix. A latitude of 0.0
	 * counts as no position. Before the map is ready, or when neither position is usable, the
	 * camera stays where it is.
	 */
	public void moveMapToSelection(boolean dropMode) {
		if (map == null)
			return;
		if (!dropMode) {
			if (presenter.getLatLng(1) != null && presenter.getLatLng(1).latitude != 0.0) {
				map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(presenter.getLatLng(1), 16));
			} else if (currentLatLng != null && currentLatLng.latitude != 0.0) {
				map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
			}
		} else {
			if (presenter.getLatLng(2) != null && presenter.getLatLng(2).latitude != 0.0) {
				map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(presenter.getLatLng(2), 16));
			} else if (currentLatLng != null && currentLatLng.latitude != 0.0) {
				map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
			}
		}
	}

	@Override
	public void showZoneUnavailable(boolean isPickup) {
		// Uses a final copy so the button's anonymous listener can read the flag.
		final boolean isPick = isPickup;

		final Dialog dialog = new Dialog(getActivity());
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dia_no_service);
		// The dialog can be closed only through its button, which returns the user to entering the
		// place the zone check rejected.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView title = (FontTextView) dialog.findViewById(R.id.tv_no_service_title);
		TextView desc = (FontTextView) dialog.findViewById(R.id.tv_no_service_des);
		TextView button = (FontTextView) dialog.findViewById(R.id.tv_dia_done);

		// The title and taglines are read from the presenter by key, so this dialog shows no
		// built-in text apart from the button label.
		title.setText(presenter.getSavedValue("no_service_title"));
		if (isPick) {
			desc.setText(presenter.getSavedValue("no_service_tagline_pickup"));
			button.setText(getString(R.string.change_the_pickup_location));
		} else {
			desc.setText(presenter.getSavedValue("no_service_tagline_drop"));
			button.setText(getString(R.string.change_the_drop_location));
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPick) {
					showPickupMode(false);
				} else {
					showDropMode(false);
				}
				dialog.dismiss();
			}
		});

		dialog.show();
		params.copyFrom(window.getAttributes());
		params.gravity = Gravity.BOTTOM;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.windowAnimations = R.style.DialogAnimation;
		window.setAttributes(params);
	}

	/**
	 * Mirror of `showDropMode` for the pickup field. It hides the skip-drop row and refreshes
	 * recents only when pickup recents have already arrived. It never asks the presenter for them.
	 */
	public void showPickupMode(boolean moveMap) {
		pickerMode = 1;
		presenter.setSearchType(1);
		pickupLayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));
		dropLayout.setBackgroundColor(getResources().getColor(R.color.f7f7f7));

		if (confirmCard.getVisibility() == View.VISIBLE)
			confirmCard.setVisibility(View.GONE);
		moveMapToSelection(false);

		if (skipDropLayout.getVisibility() == View.VISIBLE) {
			skipDropDivider.setVisibility(View.GONE);
			skipDropLayout.setVisibility(View.GONE);
		}

		if (airportTerminalsLayout.getVisibility() == View.GONE) {
			airportTerminalsDivider.setVisibility(View.VISIBLE);
			airportTerminalsLayout.setVisibility(View.VISIBLE);
		}

		if (favouriteTrips.size() != 0) {
			refreshFavourites();
		}
		if (pickupRecentCount > -1) {
			updateListVisibility(false);
			refreshRecent();
		}

		pickupEdit.requestFocus();
		setBottomSheetState(true, true);

		if (!pickupEdit.getText().toString().trim().isEmpty()) {
			pickupCloseButton.setVisibility(View.VISIBLE);
		} else {
			pickupCloseButton.setVisibility(View.GONE);
		}
		dropCloseButton.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(presenter.getLocationAddress(2))) {
			dropEdit.setText(presenter.getLocationAddress(2));
		}
		addressView.setText(presenter.getLocationAddress(1));

		if (map != null) {
			pickerView.setMarkerImageResource(R.drawable.ic_tracker_pin);
		}
		if (scrollView != null)
			scrollView.scrollTo(0, 0);
	}

	/**
	 * The adapter is created on first use and updated in place after that. Clearing the old
	 * adapter before setting the new one detaches anything left from an earlier binding.
	 */
	public void refreshFavourites() {
		if (favouriteAdapter != null) {
			favouriteAdapter.updatePlaces(favouriteTrips, presenter.isDropMode());
		} else {
			favouriteRecycler.setAdapter(null);
			favouriteAdapter = new FavouritePlaceSearchAdapter(this, favouriteTrips, presenter.isDropMode());
			favouriteRecycler.setAdapter(favouriteAdapter);
		}
	}

	/**
	 * Carries the coordinates and callback of the latest request. `fetchAddress` rewrites these
	 * fields before each post, so only the values present when `run()` executes are used.
	 */
	private class LocationFetcher implements Runnable {
		Context context;
		ApiCallback<String[]> callback;
		double latitude, longitude;

		LocationFetcher(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			// Passes the application context rather than the activity to the geocoder.
			geocoder.fetchLocation(context.getApplicationContext(), callback, latitude, longitude, false);
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pauses updates instead of dropping the helper, so `getLocationAndShow` can resume the
		// same instance.
		if (locationHelper != null) {
			locationHelper.setPaused(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_placesearch, container, false);
	}

	public void refreshRecent() {
		if (recentAdapter != null) {
			recentAdapter.updatePlaces(presenter.isDropMode() ? recentDropTrips : recentPickupTrips, presenter.isDropMode());
		} else {
			recentRecycler.setAdapter(null);
			recentAdapter = new RecentPlaceAdapter(this, presenter.isDropMode() ? recentDropTrips : recentPickupTrips, presenter.isDropMode());
			recentRecycler.setAdapter(recentAdapter);
		}
	}

	public void getLocationAndShow() {
		// With the permission, an existing helper is resumed or restarted and the method returns.
		// The first call creates the helper, and its callback stores each fix and moves the
		// camera. Without the permission, request code 101 is used, and the answer comes back
		// through `onRequestPermissionsResult`.
		if (EasyPermissions.hasPermissions(getActivity(), "android.permission.ACCESS_FINE_LOCATION")) {
			if (locationHelper != null) {
				if (locationHelper.isPaused()) {
					locationHelper.resume();
				} else {
					locationHelper.startLocationUpdates();
				}
				return;
			} else {
				locationHelper = new LocationHelper(getActivity(), true, new LocationHelper.LocationCallback() {
					@Override
					public void onLocationResult(Location l, int errorCode) {
						// Only two outcomes are handled: a found location and location settings
						// that cannot be changed automatically. Other codes from the helper are
						// ignored.
						switch (errorCode) {
							// location found
							case LocationHelper.LOCATION_FOUND:
								currentLatLng = new LatLng(l.getLatitude(), l.getLongitude());
								moveMapToSelection(presenter.isDropMode());
								break;

							// GPS is switched off
							case LocationHelper.SETTINGS_CHANGE_UNAVAILABLE:
								// The last argument is `false` here, while the other bottom
								// dialogs in this class pass `true`.
								UiUtils.showBottomDialog(getActivity(),
										getString(R.string.dia_t_gps),
										getString(R.string.dia_m_gps),
										getString(R.string.settings),
										getString(R.string.cancel),
										new AlertDialogFragment.DialogActionListener() {
											@Override
											public void onAction(androidx.fragment.app.DialogFragment dialog) {
												Intent gpsOptionsIntent = new Intent(
														Settings.ACTION_LOCATION_SOURCE_SETTINGS);
												startActivity(gpsOptionsIntent);
											}
										}, new AlertDialogFragment.DialogActionListener() {
											@Override
											public void onAction(androidx.fragment.app.DialogFragment dialog) {
												dialog.dismiss();
											}
										},
										false
								);
								break;
						}
					}
				});
			}

		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.pm_location), 101, "android.permission.ACCESS_FINE_LOCATION");
		}
	}

	public void loadPresenterData() {
		// Starts the loading chain: favourites first. Both favourites callbacks then ask for
		// recents, and both recents callbacks may start location updates and drop entry.
		presenter.loadFavouritePlaces();
	}

	/**
	 * The location passed to the autocomplete helper is the pickup position written as "lat,lng" when
	 * a pickup with nonzero latitude exists. Otherwise a fixed coordinate string is used.
	 */
	public void setupPlaceList() {
		String location;
		if (presenter.getLatLng(1) != null && presenter.getLatLng(1).latitude != 0.0) {
			LatLng loc = presenter.getLatLng(1);
			if (loc != null)
				location = loc.latitude + "," + loc.longitude;
			else location = "29.368050, 47.557925";
		} else {
			location = "29.368050, 47.557925";
		}
		// The prediction list gets its layout manager here rather than in `onViewCreated`. This
		// method must run before the text watchers can see mode 1, because they call the
		// autocomplete adapter directly.
		placeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		autocompleteAdapter = new AutocompleteAdapter(location);
		placeRecycler.setAdapter(autocompleteAdapter);
	}

	class PredictionViewHolder extends RecyclerView.ViewHolder {

		FontTextView titleView;
		FontTextView subtitleView;

		public PredictionViewHolder(View itemView) {
			super(itemView);
			titleView = (FontTextView) itemView.findViewById(R.id.tv_title);
			subtitleView = (FontTextView) itemView.findViewById(R.id.tv_sub);
		}
	}

	/**
	 * Holds the predictions for the current query, binds them with the matched text in bold, and
	 * sends a tapped prediction to the presenter. Only one request is in flight at a time.
	 */
	public class AutocompleteAdapter extends RecyclerView.Adapter<PredictionViewHolder> implements View.OnClickListener {

		/**
		 * A copy-on-write list, so each `clear` and `addAll` replaces the backing array rather
		 * than changing it in place.
		 */
		private CopyOnWriteArrayList<AutoCompleteResponse.PlacePrediction> predictions = new CopyOnWriteArrayList<>();
		private final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		private LayoutInflater inflater = LayoutInflater.from(getActivity());
		private DirectionsHelper autocompleteService;
		private String location;
		private retrofit2.Call<AutoCompleteResponse> pendingCall;
		private String lastQuery;
		private boolean isUpdating;

		AutocompleteAdapter(String location) {
			this.location = location;
			autocompleteService = new DirectionsHelper();
		}

		/**
		 * Cancels the previous request before sending a new one, so one query's results cannot
		 * overwrite a newer query's list through this adapter. `lastQuery` is kept for
		 * highlighting the matches when rows are bound.
		 */
		private synchronized void requestPredictions(String query) {
			if (pendingCall != null) {
				pendingCall.cancel();
				pendingCall = null;
			}
			lastQuery = query;
			pendingCall = autocompleteService.autoComplete(query, location, predictionCallback);
		}

		private ApiCallback<AutoCompleteResponse> predictionCallback = new ApiCallback<AutoCompleteResponse>() {
			@Override
			public void onFailure(Throwable t) {
				showPredictions(null);
			}

			@Override
			public void onSuccess(AutoCompleteResponse response) {
				showPredictions(response.predictions);
			}

			@Override
			public void onError(AutoCompleteResponse response) {
				showPredictions(null);
			}
		};

		void showPredictions(List<AutoCompleteResponse.PlacePrediction> predictionList) {
			// While the list is being replaced, `isUpdating` makes the item count 0 and makes
			// binding and clicks do nothing, so no row reads a half-filled list. A null list just
			// empties the rows.
			if (predictionList != null) {
				isUpdating = true;
				predictions.clear();
				predictions.addAll(predictionList);
				isUpdating = false;
			} else {
				predictions.clear();
			}
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return isUpdating ? 0 : predictions.size();
		}

		@Override
		public void onClick(View v) {
			// Cancels any request still running, so late results cannot replace the list after the
			// user has chosen. The row position comes from the tag set in `onBindViewHolder`.
			if (!isUpdating) {
				if (pendingCall != null) {
					pendingCall.cancel();
					pendingCall = null;
				}
				int position = (int) v.getTag();
				AutoCompleteResponse.PlacePrediction p = predictions.get(position);
				presenter.selectPlace(p.place_id, p.description);
				UiUtils.toggleKeyboard(v, false);
			}
		}

		CharSequence highlightMatch(String query, String text) {
			if (query == null || text == null) {
				return text;
			} else {
				SpannableStringBuilder spannableBuilder = SpannableStringBuilder.valueOf(text);
				// The query is quoted so regex characters in it match literally, and matching
				// ignores case. For example, query "st" in "Main Street" bolds "St".
				Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(text);

				while (matcher.find()) {
					// Each match needs its own span: setting one span object again moves it.
					spannableBuilder.setSpan(CharacterStyle.wrap(boldSpan), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}

				return spannableBuilder;
			}
		}

		@Override
		public void onBindViewHolder(PredictionViewHolder holder, int position) {
			if (isUpdating)
				return;
			// The title shows the description with query matches in bold. The subtitle comes from
			// `getSub()`.
			AutoCompleteResponse.PlacePrediction p = predictions.get(position);
			holder.titleView.setText(highlightMatch(lastQuery, p.description));
			holder.subtitleView.setText(p.getSub());
			holder.itemView.setTag(position);
			holder.itemView.setOnClickListener(this);
		}

		@Override
		public PredictionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new PredictionViewHolder(inflater.inflate(R.layout.search_autocomplete, parent, false));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Bound once per view creation. Every view that the click handlers and watchers touch is
		// looked up here.
		setHasOptionsMenu(true);

		backButton = (ImageView) view.findViewById(R.id.iv_back);
		pickupLayout = (LinearLayout) view.findViewById(R.id.ll_pickup_location);
		dropLayout = (LinearLayout) view.findViewById(R.id.ll_drop_location);
		scrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll);
		bottomSheetLayout = (LinearLayout) view.findViewById(R.id.lay_ln_bottom_sheet);
		chooseFromMapLayout = (LinearLayout) view.findViewById(R.id.ll_choose_from_map);
		chooseMapDivider = view.findViewById(R.id.v_view);
		skipDropLayout = (LinearLayout) view.findViewById(R.id.ll_skip_drop);
		skipDropDivider = view.findViewById(R.id.v_skip_drop);
		airportTerminalsLayout = (LinearLayout) view.findViewById(R.id.ll_airport_terminals);
		airportTerminalsDivider = view.findViewById(R.id.v_airport_terminals);
		pickupEdit = (FontEditText) view.findViewById(R.id.et_pickup_location);
		dropEdit = (FontEditText) view.findViewById(R.id.et_drop_location);
		pickupCloseButton = (ImageView) view.findViewById(R.id.imgV_pick_close);
		dropCloseButton = (ImageView) view.findViewById(R.id.imgV_drop_close);
		navButton = (ImageView) view.findViewById(R.id.iv_nav);
		confirmCard = (CardView) view.findViewById(R.id.cv_ok);
		pickerView = (DragPlacePicker) view.findViewById(R.id.mp_picker);
		favouriteRecycler = (RecyclerView) view.findViewById(R.id.rv_favourite);
		recentRecycler = (RecyclerView) view.findViewById(R.id.rv_recent_trip);
		placeRecycler = (RecyclerView) view.findViewById(R.id.rv_place);
		airportRecycler = (RecyclerView) view.findViewById(R.id.rv_airport);

		// All four lists are fixed-size, so their own size does not change with their contents.
		favouriteRecycler.setHasFixedSize(true);
		recentRecycler.setHasFixedSize(true);
		placeRecycler.setHasFixedSize(true);
		airportRecycler.setHasFixedSize(true);

		favouriteRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		recentRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		airportRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

		addressView = ((FontTextView) view.findViewById(R.id.tv_address));
		// Selecting the `TextView` enables marquee scrolling when its layout sets that ellipsize
		// mode.
		addressView.setSelected(true);
		addressView.setOnClickListener(this);
		pickupEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each watcher acts only for the field of the current mode, so text the code sets
				// in the other field is ignored. Predictions start from the fourth character:
				// "abc" clears the list, "abcd" sends a request.
				if (!presenter.isDropMode()) {
					if (pickerMode == 1) {
						setBottomSheetState(true, true);
						if (s.length() > 3) {
							updateListVisibility(true);
							autocompleteAdapter.requestPredictions(s.toString());
						} else {
							autocompleteAdapter.showPredictions(null);
							updateListVisibility(false);
						}
					}

					if (s.length() > 0) {
						pickupCloseButton.setVisibility(View.VISIBLE);
					} else {
						pickupCloseButton.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		dropEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (presenter.isDropMode()) {

					if (pickerMode == 1) {
						setBottomSheetState(true, true);
						if (s.length() > 3) {
							updateListVisibility(true);
							autocompleteAdapter.requestPredictions(s.toString());
						} else {
							updateListVisibility(false);
							autocompleteAdapter.showPredictions(null);
						}
					}

					if (s.length() > 0) {
						dropCloseButton.setVisibility(View.VISIBLE);
					} else {
						dropCloseButton.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
		bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onSlide(View bottomSheet, float slideOffset) {
			}

			@Override
			public void onStateChanged(View bottomSheet, int newState) {
				// Collapsing hides the keyboard and the extra rows and shows the locate button.
				// Expanding shows the choose-from-map row, plus the skip-drop row when drop entry
				// allows it, and hides the locate button.
				switch (newState) {
					case BottomSheetBehavior.STATE_COLLAPSED:
						isDragging = false;
						Log.e("state", "STATE_COLLAPSED");
						TransitionManager.beginDelayedTransition(bottomSheetLayout, new AutoTransition());
						UiUtils.toggleKeyboard(bottomSheetLayout, false);

						// A count of -1 (recents not loaded) counts as having entries here, so the
						// choose-from-map row is not shown for it.
						int recentCount = 0;
						if (presenter.isDropMode()) {
							recentCount = dropRecentCount;
						} else {
							recentCount = pickupRecentCount;
						}
						boolean hideCard = false;
						if (favouriteTrips.size() != 0 || recentCount != 0) {
							hideCard = false;
						} else {
							hideCard = true;
						}

						// The choose-from-map row is shown, with a peek height of 60 px, only when
						// it was hidden and there are neither favourites nor recents. Otherwise it
						// is hidden, and the peek height is 210 px for two or more entries or 100
						// px below that. For example, 1 favourite and 1 recent give 210; 0
						// favourites and -1 recents give 100.
						if ((chooseFromMapLayout.getVisibility() == View.GONE) && hideCard) {
							chooseMapDivider.setVisibility(View.VISIBLE);
							chooseFromMapLayout.setVisibility(View.VISIBLE);
							bottomSheetBehavior.setPeekHeight(60);
						} else {
							chooseMapDivider.setVisibility(View.GONE);
							chooseFromMapLayout.setVisibility(View.GONE);
							int addition = recentCount + favouriteTrips.size();
							bottomSheetBehavior.setPeekHeight(addition >= 2 ? 210 : 100);
						}

						if (skipDropLayout.getVisibility() == View.VISIBLE) {
							skipDropDivider.setVisibility(View.GONE);
							skipDropLayout.setVisibility(View.GONE);
						}

						if (airportTerminalsLayout.getVisibility() == View.VISIBLE) {
							airportTerminalsDivider.setVisibility(View.GONE);
							airportTerminalsLayout.setVisibility(View.GONE);
						}

						navButton.setVisibility(View.VISIBLE);
						bottomSheetLayout.setBackground(getResources().getDrawable(R.drawable.background_with_shadow_top));
						break;

					case BottomSheetBehavior.STATE_DRAGGING:
						UiUtils.toggleKeyboard(bottomSheetLayout, false);
						isDragging = true;
						Log.e("state", "STATE_DRAGGING");
						navButton.setVisibility(View.GONE);
						break;

					case BottomSheetBehavior.STATE_EXPANDED:
						TransitionManager.beginDelayedTransition(bottomSheetLayout, new AutoTransition());
						boolean fromDrag = isDragging ? true : false;
						isDragging = false;
						Log.e("state", "STATE_EXPANDED");
						if (chooseFromMapLayout.getVisibility() == View.GONE) {
							chooseMapDivider.setVisibility(View.VISIBLE);
							chooseFromMapLayout.setVisibility(View.VISIBLE);
						}
						// Skipping the drop is offered only in drop mode and only when the flow is
						// not drop-only.
						if (!presenter.isDropOnly() && presenter.isDropMode() && skipDropLayout.getVisibility() == View.GONE) {
							skipDropDivider.setVisibility(View.VISIBLE);
							skipDropLayout.setVisibility(View.VISIBLE);
						}

						if (airportTerminalsLayout.getVisibility() == View.GONE) {
							airportTerminalsDivider.setVisibility(View.VISIBLE);
							airportTerminalsLayout.setVisibility(View.VISIBLE);
						}

						navButton.setVisibility(View.GONE);
						bottomSheetLayout.setBackgroundColor(getResources().getColor(R.color.white));
						break;

					case BottomSheetBehavior.STATE_HIDDEN:
						isDragging = false;
						Log.e("state", "STATE_HIDDEN");
						break;

					case BottomSheetBehavior.STATE_SETTLING:
						isDragging = false;
						Log.e("state", "STATE_SETTLING");
						break;
				}
			}
		});

		scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				UiUtils.toggleKeyboard(scrollView, false);
			}
		});
		// The sheet cannot be dragged to hidden. `setBottomSheetState(false, false)` hides it by
		// setting its view `GONE`.
		bottomSheetBehavior.setHideable(false);
		pickerView.initMap(((androidx.appcompat.app.AppCompatActivity) getActivity()), new DragPlacePicker.DragPlacePickerListener() {
			@Override
			public void onLocationSelected(LatLng l) {
				// Pin moves are geocoded only in map-picking mode. The placeholder text is shown
				// at once and replaced when the geocode callback answers.
				if (pickerMode == 2) {
					selectedLatLng = l;
					setAddressText(getString(R.string.fetching_address), presenter.isDropMode());
					fetchAddress(l.latitude, l.longitude);
				}
			}

			@Override
			public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
				map = googleMap;
				// The pickup pin is set first and swapped for the drop pin when the flow is
				// already in drop mode.
				pickerView.setMarkerImageResource(R.drawable.ic_tracker_pin);
				if (presenter != null && presenter.isDropMode()) {
					pickerView.setMarkerImageResource(R.drawable.ic_drop_location);
				}
			}

			@Override
			public void onDragStarted() {
				// Dragging switches to map picking and hides the sheet when it is collapsed
				// outside map mode, or whenever the sheet is visible. The confirm card is shown in
				// map mode and hidden otherwise.
				if ((bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && pickerMode != 2) || bottomSheetLayout.getVisibility() == View.VISIBLE) {
					pickerMode = 2;
					setBottomSheetState(false, false);
				}

				if (pickerMode == 2) {
					if (confirmCard.getVisibility() == View.GONE)
						confirmCard.setVisibility(View.VISIBLE);
				} else {
					if (confirmCard.getVisibility() == View.VISIBLE)
						confirmCard.setVisibility(View.GONE);
				}
			}

			@Override
			public void onDragFinished() {

			}
		});

		pickupEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the press changes the mode. Returning `false` lets the field still take
				// focus and place the cursor.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showPickupMode(false);
				}
				return false;
			}
		});

		dropEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showDropMode(false);
				}
				return false;
			}
		});

		restoreState();
	}

	public void restoreState() {
		// In a drop-only flow the pickup field is locked, so only the drop can be edited.
		if (presenter != null && presenter.isDropOnly()) {
			pickupCloseButton.setVisibility(View.GONE);
			pickupLayout.setEnabled(false);
			pickupEdit.setEnabled(false);
		}

		if (presenter != null && presenter.getLatLng(1) != null && !presenter.getLocationAddress(1).isEmpty()) {
			pickupEdit.setText(presenter.getLocationAddress(1));
		}
		if (presenter != null && presenter.getLatLng(2) != null && !presenter.getLocationAddress(2).isEmpty()) {
			dropEdit.setText(presenter.getLocationAddress(2));
		}

		// The active field is cleared so the user can type straight away, and its stored address
		// is shown under the map. `pickerMode` is still -1, so the text watchers do not touch the
		// autocomplete adapter, which is only created at the end of this method.
		if (presenter != null && presenter.isDropMode()) {
			addressView.setText(presenter.getLocationAddress(2));
			dropEdit.setText("");
		} else {
			addressView.setText(presenter != null ? presenter.getLocationAddress(1) : "");
			pickupEdit.setText("");
			pickupEdit.requestFocus();
		}

		try {
			// The terminal list is parsed from the JSON held by the presenter. If parsing throws,
			// the list keeps its earlier contents.
			if (presenter != null && !TextUtils.isEmpty(presenter.getAirportName())) {
				Type listType = new com.google.gson.reflect.TypeToken<ArrayList<GetCoreResponse.AirportTerminal>>() {
				}.getType();
				airportTerminals = new Gson().fromJson(presenter.getAirportName(), listType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Listeners are registered before loading starts, and the autocomplete adapter is created
		// last.
		setBottomSheetState(true, true);
		registerClickListeners();
		loadPresenterData();
		setupPlaceList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_skip_drop:
				// Runs the zone check with only the pickup, passing 0,0 for the drop and `true` as
				// the last argument.
				if (presenter != null)
					presenter.checkAirportZone(presenter.getLatLng(1).latitude, presenter.getLatLng(1).longitude, 0, 0, true);
				break;

			case R.id.ll_airport_terminals:
				showAirportTerminalsDialog();
				break;

			case R.id.tv_address:
				if (chooseFromMapLayout != null) {
					chooseFromMapLayout.performClick();
				}
				break;

			case R.id.cv_ok:
				// A drop with latitude 0.0 counts as not set yet, so confirming moves on to drop
				// entry. When pickup and drop have equal latitudes, the user is told the places
				// match and the confirm card is hidden.
				if (presenter.getLatLng(2) != null && presenter.getLatLng(2).latitude != 0.0) {
					if (presenter.getLatLng(1).latitude == presenter.getLatLng(2).latitude) {
						showError(-11, getString(R.string.info_same_loc));
						if (confirmCard.getVisibility() == View.VISIBLE)
							confirmCard.setVisibility(View.GONE);
						return;
					} else {
						if (presenter != null)
							presenter.checkAirportZone(presenter.getLatLng(1).latitude, presenter.getLatLng(1).longitude, presenter.getLatLng(2).latitude, presenter.getLatLng(2).longitude, false);
					}
				} else {
					showDropMode(false);
				}
				break;

			case R.id.iv_back:
				getActivity().onBackPressed();
				break;

			case R.id.imgV_pick_close:
				// Clearing the field fires its text watcher, which hides the close button and,
				// while typing is active, empties the predictions.
				pickupEdit.setText("");
				break;

			case R.id.imgV_drop_close:
				dropEdit.setText("");
				break;

			case R.id.iv_nav:
				// Needs a device fix. It then enters map picking, centres the camera on the device
				// and reverse-geocodes that position. Without a fix, the user is asked to wait.
				if (currentLatLng != null && currentLatLng.latitude != 0.0) {
					if ((bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && pickerMode != 2) || bottomSheetLayout.getVisibility() == View.VISIBLE) {
						pickerMode = 2;
						setBottomSheetState(false, false);
					}

					if (pickerMode == 2) {
						if (confirmCard.getVisibility() == View.GONE)
							confirmCard.setVisibility(View.VISIBLE);
						selectedLatLng = currentLatLng;
						setAddressText(getString(R.string.fetching_address), presenter.isDropMode());
						fetchAddress(currentLatLng.latitude, currentLatLng.longitude);
						map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
					}
				} else {
					showError(-11, getString(R.string.current_loc_wait));
				}
				break;

			case R.id.ll_choose_from_map:
				UiUtils.toggleKeyboard(chooseFromMapLayout, false);
				if ((bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && pickerMode != 2) || bottomSheetLayout.getVisibility() == View.VISIBLE) {
					pickerMode = 2;
					setBottomSheetState(false, false);
				}

				if (pickerMode == 2) {
					if (confirmCard.getVisibility() == View.GONE)
						confirmCard.setVisibility(View.VISIBLE);
				} else {
					if (confirmCard.getVisibility() == View.VISIBLE)
						confirmCard.setVisibility(View.GONE);
				}

				// Refills the active field with the stored address. Map mode is already set, so
				// this text does not trigger predictions.
				if (presenter.isDropMode()) {
					dropEdit.setText(presenter.getLocationAddress(2));
				} else {
					pickupEdit.setText(presenter.getLocationAddress(1));
				}
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grants) {
		super.onRequestPermissionsResult(requestCode, perms, grants);
		// Hands the result to EasyPermissions, which calls `onPermissionsGranted` or
		// `onPermissionsDenied` on this fragment.
		EasyPermissions.onRequestPermissionsResult(requestCode, perms, grants, this);
	}

	@Override
	public void showFavouritePlaces(FavouritePlaceSearchResponse favouritePlaceSearchResponse) {
		// Recents are requested before favourites are applied, continuing the startup chain. Each
		// non-empty response is appended to the held favourites and bound through a new adapter.
		presenter.loadRecentPlaces(presenter.isDropMode() ? 1 : 0);
		if (favouritePlaceSearchResponse.detail.size() != 0) {
			favouriteTrips.addAll(favouritePlaceSearchResponse.detail);
			favouriteAdapter = new FavouritePlaceSearchAdapter(this, favouriteTrips, presenter.isDropMode());
			favouriteRecycler.setAdapter(favouriteAdapter);
		} else {
			if (favouriteRecycler != null) {
				favouriteRecycler.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void setPresenter(PlaceSearchPresenter placeSearchPresenter) {
		// The presenter can still be null while the view is being created, which is why many
		// callbacks check it first.
		presenter = placeSearchPresenter;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The presenter is started on every resume, not only the first.
		if (presenter != null)
			presenter.start();
	}

	@Override
	public void showAirportZone(boolean airport, boolean isAirportLocked, int type, boolean skippedDrop) {
		if (getActivity() != null && presenter != null) {
			// A locked airport zone keeps the user on this screen and hides the confirm card until
			// a new selection is made.
			if (isAirportLocked) {
				showError(-11, getString(R.string.airport_zone_warning));
				if (confirmCard.getVisibility() == View.VISIBLE)
					confirmCard.setVisibility(View.GONE);
			} else {
				// Extras are put on the activity's current intent, which is then returned as the
				// `RESULT_OK` data. A skipped drop is sent as an empty address and `LatLng(0, 0)`.
				Intent results = getActivity().getIntent();
				results.putExtra("pickup_address", presenter.getLocationAddress(1));
				results.putExtra("pickup_latlng", presenter.getLatLng(1));
				if (skippedDrop) {
					results.putExtra("drop_address", "");
					results.putExtra("drop_latlng", new LatLng(0, 0));
				} else {
					results.putExtra("drop_address", presenter.getLocationAddress(2));
					results.putExtra("drop_latlng", presenter.getLatLng(2));
				}
				results.putExtra("isAirport", airport);
				results.putExtra("airport_type", type);
				getActivity().setResult(Activity.RESULT_OK, results);
				getActivity().onBackPressed();
			}
		}
	}
}
