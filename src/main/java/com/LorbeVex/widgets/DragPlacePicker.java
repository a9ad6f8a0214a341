/*
 * Lets the user pick a location by panning the map under a fixed marker image, rather than by
 * dragging a map marker. initMap inflates the marker layout into this view and finds the map
 * fragment in the host activity. Once the map is ready, it wires the camera listeners. A
 * gesture-driven camera move reports onDragStarted once. The idle that follows reports
 * onDragFinished and the point under the marker's tip. A camera animation from moveToLocation is
 * not a gesture, so on its own it produces no selection.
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

public class DragPlacePicker extends FrameLayout {

    /**
     * Null until getMapAsync delivers the map; getCenterLatlng can rely on it because it is only
     * reached from the idle listener, which is registered after assignment.
     */
    private GoogleMap map;
    private LatLng selectedLatLng;
    /**
     * Drawn over the map by the inflated layout; its position, not any map marker, defines the
     * selected point.
     */
    private ImageView markerImage;
    /**
     * Set by a gesture camera move; cleared when the camera goes idle and by moveToLocation. It
     * decides whether an idle event counts as a selection.
     */
    private boolean isDragging = false;

    public DragPlacePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface DragPlacePickerListener {
        void onMapReady(GoogleMap map);

        void onDragStarted();

        void onDragFinished();

        void onLocationSelected(LatLng latLng);
    }


    /**
     * Projects the marker's tip to coordinates. x is the marker's horizontal centre minus 12dp and
     * y its bottom edge, both taken from getLeft and getBottom relative to its parent. If 12dp
     * converts to 24px, a 48px-wide marker at left 500 and bottom 900 gives (500 + 24 - 24, 900) =
     * (500, 900). The window location only feeds the log line.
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
     * Observes touches without consuming them. A finger lift alone marks no drag: a tap moves no
     * camera, so no idle event would clear the flag.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.log("ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.log("ACTION_MOVE");
                break;
            case MotionEvent.ACTION_CANCEL:
                Logger.log("ACTION_CANCEL");
                break;
            case MotionEvent.ACTION_UP:
                Logger.log("ACTION_UP");
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void initMap(AppCompatActivity parentActivity, DragPlacePickerListener listener) {
        try {
            View layout = LayoutInflater.from(parentActivity).inflate(R.layout.drag_place_picker, this, false);
            addView(layout);

            markerImage = layout.findViewById(R.id.iv_marker);

            // The fragment with id map must already be in the activity's fragment manager;
            // otherwise the lookup yields null, getMapAsync throws, and the catch below prints the
            // trace and returns with no map.
            MapsInitializer.initialize(parentActivity);
            SupportMapFragment mapFragment = (SupportMapFragment) parentActivity.getSupportFragmentManager().findFragmentById(R.id.map);

            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    // Returning true consumes every marker click, so the map neither opens an info
                    // window nor recentres on the marker.
                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            return true;
                        }
                    });

                    map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                        @Override
                        public void onCameraMoveStarted(int reason) {
                            // Only user gestures count, and the flag check makes repeated gesture
                            // starts within one drag report onDragStarted a single time.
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
                            // Only an idle that ends a gesture move yields a selection. If the
                            // listener moves the camera in response, that starts a non-gesture
                            // move whose idle reports nothing further.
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
                    // With tilt and rotation off, the map stays flat and north-up.
                    uiSettings.setTiltGesturesEnabled(false);
                    uiSettings.setRotateGesturesEnabled(false);
                    uiSettings.setMapToolbarEnabled(false);
                    uiSettings.setRotateGesturesEnabled(false);
                    uiSettings.setCompassEnabled(false);

                    // Called last, so the listener receives a map whose listeners and settings are
                    // already in place.
                    listener.onMapReady(map);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the target and, once the map exists, animates there at zoom 16; before the map is
     * ready, or with a null location, only the stored value changes.
     */
    public void moveToLocation(LatLng location) {
        isDragging = false; // Stop tracking the touch event as a move attempt
        this.selectedLatLng = location;
        if (null != map && null != location) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
        }
    }

    /**
     * markerImage is assigned in initMap, so this must come after it; the marker is made visible
     * whatever its layout visibility.
     */
    public void setMarkerImageResource(int resource) {
        markerImage.setImageResource(resource);
        markerImage.setVisibility(VISIBLE);
    }
}
