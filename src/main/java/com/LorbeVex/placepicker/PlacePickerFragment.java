/*
 * A place picker screen that shows airport, recent, favourite and nearby sections as header rows
 * with a list under each, and hands the chosen address and LatLng back to its host activity as a
 * result. PlacePresenterImpl injects itself through setPresenter and supplies the search type,
 * starting location and airport JSON; it also fetches favourite and nearby data and answers
 * through showFavouritePlaces, showNearbyPlaces, showProgress and showError. Tapping a header
 * calls a show method that resets header colours, arrow icons, dividers and list visibility so
 * that one section looks open. Fetched favourites and nearby places are kept in two lists, so
 * later taps rebind from them instead of fetching again. Airport rows, the map picker result and
 * the presenter's place-details lookup all end in showPlace, which sets the activity result and
 * backs out.
 */
package com.LorbeVex.placepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.adapter.FavouritePlaceAdapter;
import com.LorbeVex.adapter.NearbyPlaceAdapter;
import com.LorbeVex.mapPicker.MapPickerAct;
import com.LorbeVex.placepicker.model.data.FavouritePlaceResponse;
import com.LorbeVex.placepicker.model.data.NearbyPlaceResponse;
import com.LorbeVex.splash.model.data.GetCoreResponse;
import com.LorbeVex.utils.Logger;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.widgets.AlertDialogFragment.DialogActionListener;
import com.LorbeVex.widgets.FontTextView;
import com.LorbeVex.widgets.PlacePickerDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PlacePickerFragment extends Fragment implements PlacePickerView, View.OnClickListener {
    private ImageView backButton;
    private FontTextView headerText;
    private FontTextView searchInput;
    private FontTextView chooseOnMapButton;
    private FontTextView airportTab;
    private FontTextView recentTab;
    private FontTextView favouriteTab;
    private FontTextView nearbyTab;
    private ListView favouriteList;
    private ListView nearbyList;
    /**
     * Read by showRecentPlaces: while it is 0, the no-data text is shown in place of the recent
     * list.
     */
    private int recentPlacesState=0;
    private ListView recentList;
    private FontTextView noDataText;
    private ListView airportList;
    private LinearLayout airportContainer;
    /**
     * Created on the first showProgress(true) and reused for every later show and dismiss.
     */
    private Dialog progressDialog;
    private View recentTopDivider,recentBottomDivider,nearbyBottomDivider,favouriteBottomDivider,nearbyBelowDivider;
    private View favouriteBottomSpacer, airportDivider;
    /**
     * Set from PlacePresenterImpl's constructor; onViewCreated, onActivityCreated and most click
     * cases dereference it.
     */
    private PlacePickerPresenter presenter;
    private NearbyPlaceAdapter nearbyAdapter;
    private FavouritePlaceAdapter favouriteAdapter;
    /**
     * Holds nearby results from every non-empty response; while it is non-empty, the nearby header
     * rebinds from it instead of calling the presenter.
     */
    private ArrayList<NearbyPlaceResponse.Results> nearbyPlaces = new ArrayList<>();
    /**
     * Holds favourites from every non-empty response; while it is non-empty, the favourite header
     * rebinds from it instead of calling refreshResults.
     */
    private ArrayList<FavouritePlaceResponse.Detail> favouritePlaces = new ArrayList<>();

    public PlacePickerFragment() {
        // Required empty public constructor
    }

    public static PlacePickerFragment newInstance() {
        return new PlacePickerFragment();
    }

    @Override
    public void setPresenter(PlacePickerPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Called from refreshResults on a status of 1. A non-empty response is added to the cache, the
     * favourite section is opened and a new adapter is bound. An empty one shows the no-data text
     * and hides the favourite list, the nearby list and the recent header.
     */
    @Override
    public void showFavouritePlaces(FavouritePlaceResponse response) {

        // detail is expected to be non-null; a size of 0 takes the empty branch.
        if (response.detail.size() != 0) {
            favouritePlaces.addAll(response.detail);
            showFavouriteList();
            // The adapter is built over this response's list, while the cache holds the
            // accumulated copy. It also gets the fragment and the drop-mode flag, which is true
            // for search type 2.
            favouriteAdapter = new FavouritePlaceAdapter(PlacePickerFragment.this, response.detail, presenter.isDropMode());
            favouriteList.setAdapter(favouriteAdapter);
        } else {
            noDataText.setVisibility(View.VISIBLE);
            favouriteList.setVisibility(View.GONE);
            nearbyList.setVisibility(View.GONE);
            recentTab.setVisibility(View.GONE);
        }
    }


    /**
     * Opens the airport section: its header turns button_color with a down arrow, the other
     * headers turn white with a side arrow, and of the four lists only the airport list stays
     * visible.
     */
    public void showAirportPlaces() {
        favouriteBottomSpacer.setVisibility(View.GONE);
        recentTopDivider.setVisibility(View.VISIBLE);
        recentBottomDivider.setVisibility(View.GONE);
        favouriteBottomDivider.setVisibility(View.GONE);
        nearbyBottomDivider.setVisibility(View.VISIBLE);
        nearbyBelowDivider.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        recentList.setVisibility(View.GONE);
        nearbyTab.setTextColor(getResources().getColor(R.color.white));
        recentTab.setTextColor(getResources().getColor(R.color.white));
        recentTab.setTextColor(getResources().getColor(R.color.white));
        favouriteTab.setTextColor(getResources().getColor(R.color.white));
        airportTab.setTextColor(getResources().getColor(R.color.button_color));
        // Side arrows sit at the end edge: a right arrow in the right-hand slot for left-to-right
        // text, a left arrow in the left-hand slot when the app runs in Arabic.
        if (!AppController.getInstance().isArabic()) {
            recentTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            favouriteTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            nearbyTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            airportTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
        } else {
            recentTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow, 0, 0, 0);
            favouriteTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow, 0, 0, 0);
            nearbyTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow, 0, 0, 0);
            airportTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_arrow, 0, 0, 0);
        }
        recentList.setVisibility(View.GONE);
        favouriteList.setVisibility(View.GONE);
        nearbyList.setVisibility(View.GONE);
        airportList.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the favourite section: the favourite header is highlighted, the other headers turn
     * white, and only the favourite list is visible.
     */
    public void showFavouriteList() {
        noDataText.setVisibility(View.GONE);
        favouriteList.setVisibility(View.VISIBLE);
        airportTab.setTextColor(getResources().getColor(R.color.white));
        recentTab.setTextColor(getResources().getColor(R.color.white));
        favouriteTab.setTextColor(getResources().getColor(R.color.button_color));
        nearbyTab.setTextColor(getResources().getColor(R.color.white));
        if (!AppController.getInstance().isArabic()) {
            recentTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            nearbyTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            airportTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            favouriteTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
        } else {
            recentTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow, 0, 0, 0);
            favouriteTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_arrow, 0, 0, 0);
            airportTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_arrow, 0, 0, 0);
            nearbyTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow, 0, 0, 0);
        }
            // Unlike the airport and nearby sections, this one keeps the recent bottom divider and
            // the favourite bottom divider visible and hides the airport divider.
            recentList.setVisibility(View.GONE);
            favouriteList.setVisibility(View.VISIBLE);
            nearbyList.setVisibility(View.GONE);
            recentBottomDivider.setVisibility(View.VISIBLE);
            recentTopDivider.setVisibility(View.VISIBLE);
            favouriteBottomDivider.setVisibility(View.VISIBLE);
            nearbyBottomDivider.setVisibility(View.VISIBLE);
            nearbyBelowDivider.setVisibility(View.GONE);
            airportDivider.setVisibility(View.GONE);
            airportList.setVisibility(View.GONE);
            favouriteBottomSpacer.setVisibility(View.GONE);
    }

    /**
     * Opens the nearby section: the nearby header is highlighted with a down arrow, the others
     * turn white, and once the later visibility calls have run only the nearby list is shown.
     */
    public void showNearbyList() {
        favouriteBottomSpacer.setVisibility(View.GONE);
        recentTopDivider.setVisibility(View.VISIBLE);
        recentBottomDivider.setVisibility(View.GONE);
        favouriteBottomDivider.setVisibility(View.GONE);
        nearbyBottomDivider.setVisibility(View.VISIBLE);
        nearbyBelowDivider.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        recentList.setVisibility(View.VISIBLE);
        airportTab.setTextColor(getResources().getColor(R.color.white));
        recentTab.setTextColor(getResources().getColor(R.color.white));
        recentTab.setTextColor(getResources().getColor(R.color.white));
        favouriteTab.setTextColor(getResources().getColor(R.color.white));
        nearbyTab.setTextColor(getResources().getColor(R.color.button_color));
        if (!AppController.getInstance().isArabic()) {
            recentTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            favouriteTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            airportTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            nearbyTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
        } else {
            recentTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow, 0, 0, 0);
            favouriteTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow, 0, 0, 0);
            airportTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_arrow, 0, 0, 0);
            nearbyTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_arrow, 0, 0, 0);
        }
        recentList.setVisibility(View.GONE);
        favouriteList.setVisibility(View.GONE);
        airportList.setVisibility(View.GONE);
        nearbyList.setVisibility(View.VISIBLE);

    }

    /**
     * Runs after onViewCreated, so the bound views exist here. It closes the keyboard, then sets
     * the header text and a green or red dot on the map button by search type.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The search field's window token only identifies the window whose soft keyboard is
        // closed.
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        // search type 1 is a pickup, anything else a drop
        if (presenter.getSearchType() == 1) {
            headerText.setText(getString(R.string.pickup_location));
            if (!AppController.getInstance().isArabic()) {
                // The dot goes in the start slot: left for left-to-right text, right (third
                // argument) in Arabic.
                chooseOnMapButton.setCompoundDrawablesWithIntrinsicBounds(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.circle_green), null, null, null);
            } else {
                chooseOnMapButton.setCompoundDrawablesWithIntrinsicBounds(null, null, androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.circle_green), null);
            }
        } else {
            if (!AppController.getInstance().isArabic()) {
                chooseOnMapButton.setCompoundDrawablesWithIntrinsicBounds(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.circle_red), null, null, null);
            } else {
                chooseOnMapButton.setCompoundDrawablesWithIntrinsicBounds(null, null, androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.circle_red), null);
            }
            headerText.setText(getString(R.string.drop_location));
        }
    }

    /**
     * A hide request that arrives before any show does nothing, because the dialog is still null.
     */
    @Override
    public void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = UiUtils.createProgressDialog(getContext());
            }
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Maps presenter error codes to text for the user: -1 shows the location error, 400 the server
     * error and 503 the network error, all in a bottom dialog titled with the info string. For
     * example, a failed favourites fetch calls showError(400, ""), so the empty message is
     * replaced by err_server and shown in a dialog.
     */
    @Override
    public void showError(int code, String message) {
        String btnPositive = getString(R.string.ok);
        String title = getString(R.string.info);
        DialogActionListener listener = null;
        boolean isToast = false;
        // -11 shows the given message in a dialog, unknown codes show it as a toast
        switch (code) {
            case -11:
                break;

            case -1:
                message = getString(R.string.location_error);
                break;

            case 400:
                message = getString(R.string.err_server);
                break;

            case 503:
                btnPositive = getString(R.string.ok);
                message = getString(R.string.err_network);
                // The 503 dialog's action only dismisses the dialog; the other dialog codes pass a
                // null listener.
                listener = new DialogActionListener() {
                    @Override
                    public void onAction(androidx.fragment.app.DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };
                break;

            default:
                isToast = true;
                break;
        }
        if (isToast) {
            UiUtils.showShortToast(getActivity(), message);
        } else {
            UiUtils.showBottomDialog(getActivity(), title, message, btnPositive, null, listener, null, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment machinery adds the returned root to the
        // container.
        return inflater.inflate(R.layout.frag_placepicker, container, false);
    }

    /**
     * presenter.start runs on every resume and re-applies showSearchType. The null check skips it
     * when no presenter has been injected yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.start();
        }
    }

    /**
     * A single handler for the seven views registered in setClickListeners, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            case R.id.tv_chs_map:
                // Opens the map picker with the current address, location and search type; the
                // point chosen there comes back through onActivityResult.
                MapPickerAct.launch(presenter.getSearchText(), presenter.getLatLng(),
                        getActivity(), presenter.getSearchType());
                break;
            case R.id.autoCompleteTextView:
                PlacePickerDialog pickerDialog = PlacePickerDialog.newInstance();
                // The dialog is seeded with a "lat,lng" string built from the presenter's
                // location, e.g. 10.5 and 20.25 give "10.5,20.25". Without a location, a fixed
                // coordinate string is used. The presenter is also passed to the dialog.
                if (presenter.getLatLng() != null) {
                    LatLng latLng = presenter.getLatLng();
                    pickerDialog.init(latLng.latitude + "," + latLng.longitude, presenter);
                } else {
                    pickerDialog.init("29.368050, 47.557925", presenter);
                }
                pickerDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Translucent);
                pickerDialog.show(getActivity().getSupportFragmentManager(), "");
                break;

            case R.id.tv_recentplace:
                // Restyles only the recent, favourite and nearby headers and leaves the airport
                // header as it is. showRecentPlaces then sets the dividers and lists.
                recentTab.setTextColor(getResources().getColor(R.color.button_color));
                favouriteTab.setTextColor(getResources().getColor(R.color.white));
                nearbyTab.setTextColor(getResources().getColor(R.color.white));
                if (!AppController.getInstance().isArabic()) {
                    recentTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
                    favouriteTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
                    nearbyTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
                } else {
                    recentTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_arrow, 0, 0, 0);
                    favouriteTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow, 0, 0, 0);
                    nearbyTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow, 0, 0, 0);
                }
                showRecentPlaces();
                break;

            case R.id.tv_favplaces:
                // A non-empty cache is rebound straight away. Only an empty cache goes to the
                // network, and a successful fetch then reaches showFavouritePlaces.
                if (favouritePlaces.size() > 0) {
                    favouriteAdapter = null;
                    showFavouriteList();
                    favouriteAdapter = new FavouritePlaceAdapter(PlacePickerFragment.this, favouritePlaces, presenter.isDropMode());
                    favouriteList.setAdapter(favouriteAdapter);
                } else {
                    fetchFavouritePlaces();
                }
                break;


            case R.id.tv_nearbyplaces:
                // Same caching rule as favourites: an empty cache fetches, and a successful fetch
                // reaches showNearbyPlaces.
                if (nearbyPlaces.size() > 0) {
                    nearbyAdapter = null;
                    showNearbyList();
                    nearbyAdapter = new NearbyPlaceAdapter(PlacePickerFragment.this, nearbyPlaces, presenter.isDropMode());
                    nearbyList.setAdapter(nearbyAdapter);

                } else {
                    fetchNearbyPlaces();
                }
                break;

            case R.id.ll_airport:
                // No fetch is needed here because the airport adapter was filled from JSON in
                // onViewCreated.
                showAirportPlaces();

                break;
        }
    }

    /**
     * Called at the end of onViewCreated, after every field used here has been bound. The airport
     * container, not the airport header text, receives the click, which matches the ll_airport
     * case in onClick.
     */
    public void setClickListeners() {
        recentTab.setOnClickListener(this);
        favouriteTab.setOnClickListener(this);
        nearbyTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchInput.setOnClickListener(this);
        chooseOnMapButton.setOnClickListener(this);
        airportContainer.setOnClickListener(this);
    }

    /**
     * refreshResults shows progress and answers with showFavouritePlaces or showError.
     */
    public void fetchFavouritePlaces() {
        presenter.refreshResults();
    }


    /**
     * presenter.start passes its tab index here, not its place type. Any value other than 12
     * leaves the airport section visible.
     */
    @Override
    public void showSearchType(int searchType) {
        // search type 12 hides the airport section
        if (searchType == 12) {
            airportContainer.setVisibility(View.GONE);
            airportDivider.setVisibility(View.GONE);
        }

    }

    /**
     * Passes a fixed latitude and longitude to the presenter, which shows progress and answers
     * with showNearbyPlaces or showError.
     */
    public void fetchNearbyPlaces() {
        presenter.loadNearbyPlaces(29.2692828, 47.9620485);
    }

    /**
     * The shared end point of the selection paths: logs the pick and writes address, latlng,
     * isAirport and searchtype extras. It then returns them as RESULT_OK and leaves the screen.
     */
    @Override
    public void showPlace(String address, LatLng latLng, boolean isAirport) {
        Logger.e("PlacePick Location-- ", address);
        Logger.e("PlacePick Latitude-- ", String.valueOf(latLng));
        Logger.e("PlacePick Place type-- ", String.valueOf(presenter.getSearchType()));
        // The activity's own launch intent is reused, so the result also carries any extras the
        // activity was started with.
        Intent intent = getActivity().getIntent();
        intent.putExtra("address", address);
        intent.putExtra("latlng", latLng);
        intent.putExtra("isAirport", isAirport);
        intent.putExtra("searchtype", presenter.getSearchType());
        // The result is set before onBackPressed, which can finish the activity.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().onBackPressed();
    }

    /**
     * Handles only a successful map-picker result and forwards its point with isAirport set to
     * false. data is read only in that branch, so a cancelled result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1245 is the map picker's request code
        if (requestCode == 1245 && resultCode == Activity.RESULT_OK) {
            showPlace(data.getStringExtra("address"), (LatLng) data.getParcelableExtra("latlng"), false);
        }
    }


    /**
     * Called from loadNearbyPlaces on an "OK" status. Non-empty results are added to the cache and
     * bound in a new adapter; an empty result changes nothing on screen.
     */
    @Override
    public void showNearbyPlaces(NearbyPlaceResponse response) {
        System.out.println("Nearest Response-- "+response);
        if (response.results.size() != 0) {
            nearbyPlaces.addAll(response.results);
            showNearbyList();
            nearbyAdapter = new NearbyPlaceAdapter(PlacePickerFragment.this, response.results, presenter.isDropMode());
            nearbyList.setAdapter(nearbyAdapter);

        }

    }


    /**
     * Binds views, builds the airport list from the presenter's JSON and then registers the
     * listeners. The presenter must be set by now, because getAirportName is called here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        headerText = (FontTextView) view.findViewById(R.id.headerTxt);
        chooseOnMapButton = (FontTextView) view.findViewById(R.id.tv_chs_map);
        searchInput = (FontTextView) view.findViewById(R.id.autoCompleteTextView);
        airportTab = (FontTextView) view.findViewById(R.id.tv_airport);
        recentTab = (FontTextView) view.findViewById(R.id.tv_recentplace);
        favouriteTab = (FontTextView) view.findViewById(R.id.tv_favplaces);
        nearbyTab = (FontTextView) view.findViewById(R.id.tv_nearbyplaces);
        recentList = (ListView) view.findViewById(R.id.lv_recentplaces);
        favouriteList = (ListView) view.findViewById(R.id.lv_favplaces);
        nearbyList = (ListView) view.findViewById(R.id.lv_nearbyplaces);
        noDataText = (FontTextView) view.findViewById(R.id.nodataTxt);
        recentTopDivider = (View) view.findViewById(R.id.recentview);
        recentBottomDivider = (View) view.findViewById(R.id.recentview1);
        nearbyBottomDivider = (View) view.findViewById(R.id.nearby_botom_view);
        favouriteBottomDivider = (View) view.findViewById(R.id.view_bottom_fav);
        nearbyBelowDivider = (View) view.findViewById(R.id.view_below_nearby);
        favouriteBottomSpacer = (View) view.findViewById(R.id.view_fav_botom);
        airportContainer = (LinearLayout) view.findViewById(R.id.ll_airport);
        airportList = (ListView) view.findViewById(R.id.lv_airport);
        airportDivider = view.findViewById(R.id.vw_airport);
        // The adapter parses the presenter's airport JSON with Gson in its constructor, so a
        // malformed string fails here during view creation.
        airportList.setAdapter(new AirportAdapter(presenter.getAirportName(), getLayoutInflater()));
        airportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read through the list's own adapter by position. Latitude and
                // longitude arrive as strings and are parsed here, and the pick is flagged as an
                // airport.
                GetCoreResponse.AirportTerminal airport = ((AirportAdapter) airportList.getAdapter()).getItem(position);
                try {
                    showPlace(airport.name, new LatLng(Double.parseDouble(airport.latitude),
                            Double.parseDouble(airport.longitude)), true);
                } catch (NumberFormatException e) {
                    // invalid latlng, do nothing
                }
            }
        });
        setClickListeners();

    }


    /**
     * A read-only list adapter over airport terminals parsed from a JSON array; each row shows
     * only the terminal's name.
     */
    class AirportAdapter extends BaseAdapter {
        private List<GetCoreResponse.AirportTerminal> airports;
        private LayoutInflater inflater;

        AirportAdapter(String airportListString, LayoutInflater layoutInflater) {
            // The TypeToken keeps the generic element type, so Gson builds AirportTerminal objects
            // rather than maps.
            airports = new Gson().fromJson(airportListString, new TypeToken<ArrayList<GetCoreResponse.AirportTerminal>>() {
            }.getType());
            inflater = layoutInflater;
        }

        @Override
        public int getCount() {
            return airports.size();
        }

        @Override
        public GetCoreResponse.AirportTerminal getItem(int position) {
            return airports.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AirportViewHolder holder;
            // convertView is null only for a new row. Recycled rows take their holder from the tag
            // and skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_airport, parent, false);
                holder = new AirportViewHolder();
                holder.titleText = (FontTextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (AirportViewHolder) convertView.getTag();
            }
            holder.titleText.setText(airports.get(position).name);
            return convertView;
        }

        class AirportViewHolder {
            FontTextView titleText;
        }
    }

    /**
     * Reached from the recent header click, which has already styled the headers. This method
     * hides the nearby and favourite lists and their dividers and shows the recent list with its
     * bottom divider. While recentPlacesState is 0, the no-data text replaces the list.
     */
    public void showRecentPlaces() {
            noDataText.setVisibility(View.GONE);
            nearbyBottomDivider.setVisibility(View.GONE);
            nearbyBelowDivider.setVisibility(View.GONE);
            recentTopDivider.setVisibility(View.GONE);
            favouriteBottomDivider.setVisibility(View.GONE);
            recentList.setVisibility(View.VISIBLE);
            recentBottomDivider.setVisibility(View.VISIBLE);
            favouriteBottomSpacer.setVisibility(View.GONE);
            nearbyList.setVisibility(View.GONE);
            favouriteList.setVisibility(View.GONE);
            if (recentPlacesState==0)
            {
                noDataText.setVisibility(View.VISIBLE);
                recentList.setVisibility(View.GONE);
            }

    }

}
