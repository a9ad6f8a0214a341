/*
 * Runs the add-or-edit favourite place screen and sends user actions to FavouritePresenter, which
 * answers through the FavouriteView methods. Views are bound in onViewCreated, and presenter.start
 * runs on each resume. initForm hands map setup to a PickerCallback, and that callback and
 * LocationResultListener read and write the package-visible fields here, such as currentLatLng,
 * hasLocation, map and mapPicker. labelType and editMode hold the form state that save uses to
 * choose the stored name and to pick between add and update. showError also serves as the
 * dispatcher that turns numeric codes into dialogs or toasts.
 */
package com.LorbeVex.manageFavourite;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import androidx.transition.Fade;
import androidx.transition.TransitionManager;

import com.LorbeVex.R;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.LorbeVex.utils.LocationHelper;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.widgets.DragPlacePicker;
import com.LorbeVex.widgets.FontButton;
import com.LorbeVex.widgets.FontEditText;
import com.LorbeVex.widgets.FontTextView;
import com.LorbeVex.widgets.PlaceSearchDialog;
import com.google.android.gms.maps.model.LatLng;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class FavouriteFragment extends Fragment implements FavouriteView,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * These fields are package-private so PickerCallback and LocationResultListener can reach them
     * directly.
     */
    FavouritePresenter presenter;
    FontEditText nameEdit;
    FontTextView addressText;
    DragPlacePicker mapPicker;
    /**
     * Latest device position, set by LocationResultListener. It stays null until the first fix,
     * and while it is null the nav button only shows a wait message.
     */
    LatLng currentLatLng;
    LocationHelper locationTracker;
    /**
     * Gates reactions to map picks and nav clicks. It is set by the first location fix, or when
     * the map becomes ready with editMode false.
     */
    boolean hasLocation;
    com.google.android.gms.maps.GoogleMap map;
    CardView deleteCard;
    private CardView pickupCard;
    private MaterialProgressBar progressBar;
    private LinearLayout pickupLayout;
    private RadioGroup radioGroup;
    private RadioButton homeRadio;
    private RadioButton workRadio;
    private RadioButton otherRadio;
    private FontButton cancelButton;
    private FontButton saveButton;
    private AppCompatImageView navButton;
    private AppCompatImageView searchButton;
    private FontTextView deleteButton;
    private LinearLayout labelLayout;
    /**
     * Label code: "1" home, "2" work, "3" other with a typed name. It is updated by initForm and
     * by the radio listener.
     */
    private String labelType = "1";
    private boolean editMode;

    public static FavouriteFragment newInstance() {
        return new FavouriteFragment();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_manage_fav, container, false);
        return view;
    }

    /**
     * Checking a button fires onCheckedChanged, which stores labelType again and shows or hides
     * the custom-name row. A label other than 1 to 3 leaves the selection unchanged, and a null
     * label throws.
     */
    public void checkRadio(String labelType) {

        if (labelType.equalsIgnoreCase("1"))
            homeRadio.setChecked(true);
        else if (labelType.equalsIgnoreCase("2"))
            workRadio.setChecked(true);
        else if (labelType.equalsIgnoreCase("3"))
            otherRadio.setChecked(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tracker is created only when the map becomes ready, so it can still be null if the
        // screen closes before then.
        if (locationTracker != null)
            locationTracker.stopLocationUpdates(true);
    }

    @Override
    public void setPresenter(FavouritePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addressText = (FontTextView) view.findViewById(R.id.tv_location);
        nameEdit = (FontEditText) view.findViewById(R.id.edt_favourite);
        mapPicker = (DragPlacePicker) view.findViewById(R.id.mp_picker);
        progressBar = (MaterialProgressBar) view.findViewById(R.id.mpb_bar);
        deleteButton = (FontTextView) view.findViewById(R.id.tv_delete);
        deleteCard = (CardView) view.findViewById(R.id.cv_delete);
        pickupCard = (CardView) view.findViewById(R.id.cv_pick_up);
        pickupLayout = (LinearLayout) view.findViewById(R.id.lay_ln_pickup);
        labelLayout = (LinearLayout) view.findViewById(R.id.ll_fav_label);
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        homeRadio = (RadioButton) view.findViewById(R.id.rb_home);
        workRadio = (RadioButton) view.findViewById(R.id.rb_work);
        otherRadio = (RadioButton) view.findViewById(R.id.rb_other);
        cancelButton = (FontButton) view.findViewById(R.id.btn_cancel);
        saveButton = (FontButton) view.findViewById(R.id.btn_save);
        navButton = (AppCompatImageView) view.findViewById(R.id.iv_nav);
        searchButton = (AppCompatImageView) view.findViewById(R.id.iv_search);
        // Clicks are handled on the delete card, not on the text inside it, because onClick
        // matches cv_delete.
        deleteCard.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        navButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, and needs setPresenter to have been called
        // already.
        presenter.start();
    }

    @Override
    public void showLocatingAddress(String message) {
        Fade transition = new Fade();
        transition.setMode(3);
        // Animates the address text change inside the pickup layout.
        TransitionManager.beginDelayedTransition(pickupLayout, transition);
        addressText.setText(message);
    }

    @Override
    public void initForm(String address, String extraText, LatLng latLng,
                         boolean editMode, String labelType) {
        this.editMode = editMode;
        // labelType is stored before checkRadio, so the radio listener that checkRadio triggers
        // writes the same value back.
        this.labelType = labelType;
        checkRadio(labelType);
        // The hosting activity must be an AppCompatActivity. PickerCallback keeps the saved
        // address, coordinates, label and extra text until the map is ready.
        mapPicker.initMap((androidx.appcompat.app.AppCompatActivity) getActivity(),
                new PickerCallback(this, editMode, latLng, address, labelType, extraText));
    }

    @Override
    public void showError(int errorCode, String message) {
        // Results can arrive after the fragment is detached, when getString would throw, so they
        // are dropped.
        if (!isAdded()) {
            return;
        }
        this.setLoading(false);
        // The default is a toast with the caller's message; the codes below switch to a bottom
        // dialog.
        boolean actionRequired = false;
        String positveLabel = getString(R.string.ok);
        String title = getString(R.string.info);
        String negativeLabel = null;
        AlertDialogFragment.DialogActionListener okListner = null;
        AlertDialogFragment.DialogActionListener cancelListner = null;
        switch (errorCode) {
            // Codes 503 and 400 replace the message with fixed server and network texts.
            case 503:
                actionRequired = true;
                message = getString(R.string.err_server);
                break;
            case 400:
                actionRequired = true;
                message = getString(R.string.err_network);
                okListner = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(androidx.fragment.app.DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };
                break;
            // Code -11 keeps the caller's message but shows it in a dialog with only an OK action.
            case -11:
                actionRequired = true;
                break;
            // Code 222 is the delete confirmation. OK sets the full-screen flag, shows loading and
            // asks the presenter to delete, while Cancel only dismisses.
            case 222:
                actionRequired = true;
                positveLabel = getString(R.string.ok);
                message = getString(R.string.fav_delete_mdg);
                negativeLabel = getString(R.string.cancel);
                okListner = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(androidx.fragment.app.DialogFragment dialog) {
                        dialog.dismiss();
                        UiUtils.setFullScreenFlag(getActivity(), true);
                        setLoading(true);
                        presenter.deleteFavourite();
                    }
                };
                cancelListner = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(androidx.fragment.app.DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };
                break;
        }

        // Clears the full-screen flag that was set when a save or delete began, before any dialog
        // or toast appears.
        UiUtils.setFullScreenFlag(getActivity(), false);
        if (actionRequired)
            UiUtils.showBottomDialog(getActivity(), title, message, positveLabel,
                    negativeLabel, okListner, cancelListner, true);
        else {
            UiUtils.showShortToast(getActivity(), message);
            // Code 2345 closes the screen after the toast, while validation code -1 only shows the
            // toast.
            if (errorCode == 2345)
                getActivity().onBackPressed();
        }
    }

    @Override
    public void setLoading(boolean enabled) {
        progressBar.setVisibility(enabled ? View.VISIBLE : View.GONE);

    }

    @Override
    public void setAddress(String address, LatLng latLng) {
        mapPicker.moveToLocation(latLng);
        addressText.setText(address);
    }

    @Override
    public void setPickupVisible(boolean visible) {
        // pickupCard is null until onViewCreated binds it.
        if (pickupCard != null)
            pickupCard.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Looks up the button for this id to tell a selection from a deselection.
        RadioButton button = (RadioButton) radioGroup.findViewById(i);
        boolean checked = button.isChecked();
        switch (i) {
            case R.id.rb_home:
                if (checked)
                    labelType = "1";
                labelLayout.setVisibility(View.GONE);
                break;
            case R.id.rb_work:
                if (checked)
                    labelType = "2";
                labelLayout.setVisibility(View.GONE);
                break;
            // Only "other" shows the custom name row, and only then does save require a typed
            // name.
            case R.id.rb_other:
                if (checked) {
                    labelType = "3";
                    labelLayout.setVisibility(View.VISIBLE);
                } else
                    labelLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Save needs a picked address from the presenter and, for label 3, a typed name. A
                // failed check shows a toast and changes nothing.
                if (TextUtils.isEmpty(presenter.getAddress())) {
                    showError(-1, getString(R.string.info_map_picker));
                    break;
                }
                if (TextUtils.isEmpty(nameEdit.getText().toString()) && labelType.equalsIgnoreCase("3")) {
                    showError(-1, getString(R.string.info_fav));
                    break;
                }
                // The flag and spinner stay on until a later view call, such as showError, turns
                // them off.
                UiUtils.setFullScreenFlag(getActivity(), true);
                setLoading(true);
                String favouriteName = nameEdit.getText().toString();
                // Home and work ignore the typed text and use the localized label. For example,
                // label "2" saves as the work string even if a name was entered.
                if (labelType.equalsIgnoreCase("1"))
                    favouriteName = getString(R.string.home);
                else if (labelType.equalsIgnoreCase("2"))
                    favouriteName = getString(R.string.work);
                // Edit mode updates the existing favourite, otherwise a new one is added.
                if (editMode)
                    presenter.updateFavourite(favouriteName, labelType);
                else
                    presenter.addFavourite(favouriteName, labelType);
                break;
            case R.id.cv_delete:
                showError(222, getString(R.string.fav_delete_mdg));
                break;
            case R.id.btn_cancel:
                getActivity().onBackPressed();
                break;
            case R.id.iv_nav:
                // Without a fix, code -11 shows a wait dialog instead of moving the map.
                if (currentLatLng == null || !hasLocation) {
                    showError(-11, getString(R.string.current_loc_wait));
                } else {
                    // Moves the map first, then reverse geocodes the same point so the address
                    // text follows.
                    mapPicker.moveToLocation(currentLatLng);
                    setLoading(true);
                    showLocatingAddress(getString(R.string.locate_addr));
                    presenter.reverseGeocode(currentLatLng);
                }
                break;
            case R.id.iv_search:
                // Hides the pickup card while the search dialog is open. The dialog receives the
                // presenter directly.
                setPickupVisible(false);
                PlaceSearchDialog autoCompleteFragment = PlaceSearchDialog.newInstance();
                // Search is centred on the current fix written as "lat,lng". With no fix, a fixed
                // coordinate string is used.
                if (currentLatLng != null)
                    autoCompleteFragment.init(currentLatLng.latitude + ","
                            + currentLatLng.longitude, presenter);
                else
                    autoCompleteFragment.init("29.368050, 47.557925", presenter);
                autoCompleteFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Translucent);
                // Shown on the activity's fragment manager with an empty tag.
                autoCompleteFragment.show(getActivity().getSupportFragmentManager(), "");
                break;
            default:
                break;
        }
    }
}
