/*
 * Handles location fixes for the favourite map picker. Each fix is written into the fragment's
 * currentLatLng and hasLocation, and in edit mode it also sets the pin. With a saved point and
 * address it restores them and tells the presenter. With no saved point it shows loading and
 * reverse geocodes the device position instead.
 */
package com.LorbeVex.manageFavourite;

import android.location.Location;
import android.text.TextUtils;

import com.LorbeVex.R;
import com.LorbeVex.utils.LocationHelper;
import com.google.android.gms.maps.model.LatLng;

class LocationResultListener implements LocationHelper.LocationCallback {
    final PickerCallback pickerCallback;

    LocationResultListener(PickerCallback pickerCallback) {
        this.pickerCallback = pickerCallback;
    }

    @Override
    public void onLocationResult(Location location, int updateCount) {
        if (location != null) {
            pickerCallback.favouriteFragment.hasLocation = true;
            pickerCallback.favouriteFragment.currentLatLng = new LatLng(location.getLatitude(),
                    location.getLongitude());
            // Outside edit mode, or with a saved point but an empty address, neither branch runs
            // and only the fix is recorded.
            if (pickerCallback.editMode && pickerCallback.latLng != null && !TextUtils.isEmpty(pickerCallback.address)) {
                pickerCallback.favouriteFragment.mapPicker.setMarkerImageResource(R.drawable.ic_tracker_pin);
                pickerCallback.favouriteFragment.mapPicker.moveToLocation(pickerCallback.latLng);
                pickerCallback.favouriteFragment.addressText.setText(pickerCallback.address);
                pickerCallback.favouriteFragment.presenter.showLocation(pickerCallback.latLng, pickerCallback.address);
            } else if (pickerCallback.editMode && pickerCallback.latLng == null) {
                pickerCallback.favouriteFragment.setLoading(true);
                pickerCallback.favouriteFragment.mapPicker.setMarkerImageResource(R.drawable.ic_tracker_pin);
                pickerCallback.favouriteFragment.mapPicker.moveToLocation(pickerCallback.favouriteFragment.currentLatLng);
                pickerCallback.favouriteFragment.presenter.reverseGeocode(pickerCallback.favouriteFragment.currentLatLng);
                pickerCallback.favouriteFragment.showLocatingAddress(pickerCallback.favouriteFragment.getString(R.string.locate_addr));
            }
        }
        // Runs even for a null location and turns map dragging back on after onMapReady turned it
        // off in edit mode. map is already set because this listener is created only inside
        // onMapReady.
        pickerCallback.favouriteFragment.map.getUiSettings().setScrollGesturesEnabled(true);
    }
}
