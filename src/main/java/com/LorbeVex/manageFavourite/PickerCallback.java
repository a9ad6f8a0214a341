/*
 * Reacts to DragPlacePicker events for FavouriteFragment and keeps the values passed to initForm.
 * When the map is ready it stores the map, sets the pin, address text and delete card according to
 * editMode, and creates one LocationHelper whose fixes go to LocationResultListener. Later map
 * picks are reverse geocoded through the presenter.
 */
package com.LorbeVex.manageFavourite;

import android.view.View;

import com.LorbeVex.R;
import com.LorbeVex.utils.LocationHelper;
import com.LorbeVex.widgets.DragPlacePicker;
import com.google.android.gms.maps.model.LatLng;

class PickerCallback implements DragPlacePicker.DragPlacePickerListener {
    final FavouriteFragment favouriteFragment;
    final boolean editMode;
    final LatLng latLng;
    final String address;
    final String locationType;
    /**
     * locationType is the label code, and placeName is the custom name restored for label 3.
     */
    final String placeName;

    PickerCallback(FavouriteFragment fragment, boolean editMode, LatLng latLng, String address, String locationType, String placeName) {
        this.favouriteFragment = fragment;
        this.editMode = editMode;
        this.latLng = latLng;
        this.address = address;
        this.locationType = locationType;
        this.placeName = placeName;
    }

    @Override
    public void onDragStarted() {
    }

    @Override
    public void onDragFinished() {
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        favouriteFragment.map = googleMap;
        // With editMode true, dragging stays off and the delete card stays hidden until a fix
        // arrives. Otherwise the saved point and address appear at once, and hasLocation is set so
        // picks work right away.
        if (editMode) {
            favouriteFragment.map.getUiSettings().setScrollGesturesEnabled(false);
            favouriteFragment.deleteCard.setVisibility(View.GONE);
        } else {
            favouriteFragment.hasLocation = true;
            favouriteFragment.mapPicker.setMarkerImageResource(R.drawable.ic_tracker_pin);
            favouriteFragment.mapPicker.moveToLocation(latLng);
            favouriteFragment.addressText.setText(address);
            favouriteFragment.deleteCard.setVisibility(View.VISIBLE);
            // Only label "3" puts the custom name into the text field. Home and work leave it
            // empty.
            if (locationType.equalsIgnoreCase("3")) {
                favouriteFragment.nameEdit.setText(placeName);
            }
        }
        // Keeps a single tracker even if the map becomes ready again.
        if (favouriteFragment.locationTracker == null) {
            favouriteFragment.locationTracker = new LocationHelper(favouriteFragment.getActivity(), true,
                    new LocationResultListener(this));
        }
    }

    @Override
    public void onLocationSelected(LatLng latLng) {
        // Picks are ignored until hasLocation is set, either at map readiness outside edit mode or
        // by the first fix.
        if (favouriteFragment.hasLocation) {
            favouriteFragment.mapPicker.moveToLocation(latLng);
            favouriteFragment.setLoading(true);
            favouriteFragment.showLocatingAddress(favouriteFragment.getString(R.string.locate_addr));
            favouriteFragment.presenter.reverseGeocode(latLng);
        }
    }

}
