/*
 * Shows a map with a fixed centre marker, turns user pans into location selections, and offers a
 * lock that disables panning. init inflates the marker layout and finds the activity's map
 * fragment. When the map arrives, init hands it to the listener, pads its bottom, installs camera
 * listeners, applies a pending lock and replays any stored location. A gesture camera move reports
 * onDragStarted once; the next idle reports onDragFinished and the point under the marker tip.
 */
package com.LorbeVex.widgets;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.LorbeVex.R;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.utils.Logger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class MapPlacePicker extends FrameLayout {

    private GoogleMap map;
    /**
     * The last target passed to moveToLocation, kept so onMapReady can replay a location requested
     * before the map existed.
     */
    private LatLng location;
    private ImageView markerImage;
    private FontTextView durationText;
    /**
     * True from a gesture-caused camera start until the following idle, and cleared by
     * moveToLocation.
     */
    private boolean isDragging = false;
    /**
     * Assigned in init before any map can exist, so dispatchTouchEvent, which first checks for a
     * ready map, finds it set.
     */
    private MapPlacePickerListener listener;
    private int bottomSheetState;
    /**
     * Kept even before the map exists, so setLocked may be called early and still take effect when
     * the map arrives.
     */
    private boolean isLocked;

    public MapPlacePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface MapPlacePickerListener {
        void onMapReady(GoogleMap map);

        void onDragStarted();

        void onDragFinished();

        void onMapTouched();

        void onLocationSelected(LatLng latLng);
    }

    /**
     * Projects the marker tip to coordinates: x is the marker's centre less 12dp, and y is its
     * bottom edge, relative to its parent. If 12dp is 24px, a 60px-wide marker at left 400 and
     * bottom 800 gives x = 400 + 30 - 24 = 406 and y = 800.
     */
    private LatLng getCenterLatlng() {
        int[] location = new int[2];
        markerImage.getLocationInWindow(location);

        Logger.info("X:" + location[0] + ", Y:" + location[1] + ", H:" + markerImage.getHeight() + ", W:" + markerImage.getWidth()
                + ", T:" + markerImage.getTop() + ", B:" + markerImage.getBottom() + ", L:" + markerImage.getLeft() + ", R:" + markerImage.getRight());

        int childPadding = (int) AppUtils.dpToPx(12, getContext());
        Point point = new Point(markerImage.getLeft() + markerImage.getWidth() / 2 - childPadding, markerImage.getBottom());

        // Get the current projection
        Projection projection = map.getProjection();

        // Convert the x, y coordinates to a LatLng using the projection
        return projection.fromScreenLocation(point);
    }

    /**
     * Does nothing before the map is ready; onMapReady applies a lock set earlier.
     */
    private void setMapScroll(boolean enabled) {
        if (null != map) {
            map.getUiSettings().setZoomGesturesEnabled(enabled);
            map.getUiSettings().setScrollGesturesEnabled(enabled);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // onMapTouched fires only on a touch down while the map is ready, scrolling is
                // off, the sheet is collapsed and the picker is unlocked; the touch still passes
                // on to the map.
                if (null != map && !map.getUiSettings().isScrollGesturesEnabled() && bottomSheetState == BottomSheetBehavior.STATE_COLLAPSED && !isLocked)
                    listener.onMapTouched();
                Logger.log("ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.log("ACTION_MOVE");
                break;
            case MotionEvent.ACTION_CANCEL:
                Logger.log("ACTION_CANCEL");
                break;
            case MotionEvent.ACTION_UP:
                // A lift alone marks no drag: a tap moves no camera, so no idle event would clear it.
                Logger.log("ACTION_UP");
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isMapReady() {
        return map != null;
    }

    /**
     * GONE takes the marker out of layout; markerImage is set in init, so this must come after it.
     */
    public void setMarkerVisible(boolean visibility) {
        markerImage.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setMapVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void init(AppCompatActivity parentActivity, MapPlacePickerListener listener) {
        try {
            this.listener = listener;
            View layout = LayoutInflater.from(parentActivity).inflate(R.layout.map_place_picker, this, false);
            addView(layout);

            markerImage = layout.findViewById(R.id.iv_marker);
            durationText =  layout.findViewById(R.id.iv_dur);
            FrameLayout flPicker = layout.findViewById(R.id.la_fr_picker);

            MapsInitializer.initialize(parentActivity);
            SupportMapFragment mapFragment = (SupportMapFragment) parentActivity.getSupportFragmentManager().findFragmentById(R.id.map);

            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    // The listener gets the map before the padding, camera listeners and UI
                    // settings below are applied, so any of those settings it changes may be
                    // overwritten.
                    listener.onMapReady(map);
                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            return true;
                        }
                    });

                    // Zero side and top padding with 258dp at the bottom narrows the map's usable
                    // area from below, so camera targets centre within the area above that band.
                    int left = (int) AppUtils.dpToPx(0, getContext());
                    int top = (int) AppUtils.dpToPx(0, getContext());
                    int bottom = (int) AppUtils.dpToPx(258, getContext());
                    map.setPadding(left, top, left, bottom);

                    map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                        @Override
                        public void onCameraMoveStarted(int reason) {
                            if (reason == REASON_GESTURE) {
                                if (!isDragging)
                                    listener.onDragStarted();
                                isDragging = true;
                            }

                            Logger.log("Map", "onCameraMoveStarted: " + reason);
                        }
                    });
                    map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                        @Override
                        public void onCameraMove() {
                            Logger.log("Map", "onCameraMove");
                        }
                    });
                    map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                        @Override
                        public void onCameraIdle() {
                            // An idle after a non-gesture move, such as the animation from
                            // moveToLocation, leaves the flag false and reports nothing.
                            if (isDragging) {
                                listener.onDragFinished();
                                isDragging = false;

                                LatLng latLng = getCenterLatlng();
                                listener.onLocationSelected(latLng);
                                Logger.log("ACTION_UP: " + latLng);
                            }
                            Logger.log("Map", "onCameraIdle");
                        }
                    });

                    UiSettings uiSettings = map.getUiSettings();
                    uiSettings.setTiltGesturesEnabled(false);
                    uiSettings.setRotateGesturesEnabled(false);
                    uiSettings.setMapToolbarEnabled(false);
                    uiSettings.setRotateGesturesEnabled(false);
                    uiSettings.setCompassEnabled(false);
                    // An unlocked picker needs nothing here, because the map enables scroll and
                    // zoom gestures by default.
                    if (isLocked)
                        setMapScroll(false);

                    // Replays a location stored before the map was ready; if none was stored, the
                    // null check in moveToLocation skips the animation.
                    moveToLocation(location);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates at zoom 16 when the map is ready; otherwise onMapReady replays the stored target.
     * Clearing the flag first keeps a following idle from counting as a selection unless a new
     * gesture starts.
     */
    public void moveToLocation(LatLng location) {
        isDragging = false; // Stop tracking the touch event as a move attempt
        this.location = location;
        if (null != map && null != location) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
        }
    }

    /**
     * Locking hides the duration text, swaps the marker icon and turns off scroll and zoom
     * gestures. Unlocking only turns the gestures back on, leaving the text hidden and the icon
     * swapped. The views are found in init, so call this after it.
     */
    public void setLocked(boolean locked) {
        isLocked = locked;
        if (locked) {
            durationText.setVisibility(GONE);
            markerImage.setImageResource(R.drawable.ic_pick_man);
            setMapScroll(false);
        } else {
            setMapScroll(true);
        }
    }
}
