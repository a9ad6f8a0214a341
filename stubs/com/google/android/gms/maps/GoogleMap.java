// Stand-in for the Google Maps SDK class of the same name: a plain view that keeps camera, markers, polylines,
// map type and UiSettings, draws markers and lines over a flat background, pans with a finger drag, and calls
// the camera, marker and map-click listeners as a real map would.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        /** true: the click is consumed; false: the map centres on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final MapSurface view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Runnable redraw;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    GoogleMap(Context context) {
        view = new MapSurface(context);
        redraw = view::invalidate;
    }

    View getView() {
        return view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, redraw);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /** The camera jumps; the listeners hear of it on the main thread afterwards. */
    public void moveCamera(CameraUpdate update) {
        changeCamera(update);
    }

    /** No frames in between: the camera ends where it would, and the listeners hear start, move and idle. */
    public void animateCamera(CameraUpdate update) {
        changeCamera(update);
    }

    private void changeCamera(CameraUpdate update) {
        camera = update.change.apply(camera, width() - paddingLeft - paddingRight, height() - paddingTop - paddingBottom,
                view.getResources().getDisplayMetrics().density);
        view.invalidate();
        handler.post(() -> {
            if (onCameraMoveStartedListener != null)
                onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
            if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        });
    }

    public Projection getProjection() {
        return new Projection(camera, paddingLeft + (width() - paddingLeft - paddingRight) / 2.0,
                paddingTop + (height() - paddingTop - paddingBottom) / 2.0, view.getResources().getDisplayMetrics().density);
    }

    /** Before layout the map is taken to fill the screen. */
    private int width() {
        // Before layout the real map throws IllegalStateException for a newLatLngBounds update, as
        // it has no size yet; here the screen's size is used instead, so such an update succeeds.
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    /** The stand-in has no location layer to show; the setting is kept. */
    public void setMyLocationEnabled(boolean enabled) {
        // The real call needs a location permission; this stub makes no permission check.
        myLocationEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        view.invalidate();
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    @Override
    public String toString() {
        return "GoogleMap{" + camera + ", type=" + mapType + ", markers=" + markers + ", polylines=" + polylines.size()
                + ", myLocation=" + myLocationEnabled + "}";
    }

    /** A finger drag pans the camera (when scroll gestures are on); a tap clicks the marker under it, else the map. */
    private void onTouch(MotionEvent event, MapSurface surface) {
        // Only one-finger panning and taps are handled: pinch or double-tap zoom, rotation and
        // tilt do nothing here even when UiSettings enables them, unlike the real map.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                surface.downX = surface.lastX = event.getX();
                surface.downY = surface.lastY = event.getY();
                surface.panning = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!surface.panning && uiSettings.scrollGesturesEnabled
                        && Math.hypot(event.getX() - surface.downX, event.getY() - surface.downY) > surface.touchSlop) {
                    surface.panning = true;
                    if (onCameraMoveStartedListener != null)
                        onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                }
                if (surface.panning) {
                    Projection projection = getProjection();
                    Point centre = projection.toScreenLocation(camera.target);
                    centre.offset(Math.round(surface.lastX - event.getX()), Math.round(surface.lastY - event.getY()));
                    camera = new CameraPosition(projection.fromScreenLocation(centre), camera.zoom, camera.tilt, camera.bearing);
                    surface.lastX = event.getX();
                    surface.lastY = event.getY();
                    surface.invalidate();
                    if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (surface.panning) {
                    surface.panning = false;
                    handler.post(() -> {
                        if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
                    });
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    onTap((int) event.getX(), (int) event.getY());
                }
                break;
        }
    }

    private void onTap(int x, int y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getScreenBounds(projection).contains(x, y)) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    LatLng target = marker.getPosition();
                    // The real map, when the click is not consumed, also opens the marker's info
                    // window; this stub only recentres, with no info window at all.
                    changeCamera(new CameraUpdate((current, w, h, d) -> new CameraPosition(target, current.zoom, current.tilt, current.bearing)));
                }
                return;
            }
        }
        if (onMapClickListener != null) onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
    }

    /** The plain view the map fragment shows. */
    private final class MapSurface extends View {
        final int touchSlop;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float downX, downY, lastX, lastY;
        boolean panning;

        MapSurface(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF3E5641 : 0xFFE8E4D8);
            Projection projection = getProjection();
            for (Polyline polyline : new ArrayList<>(polylines)) polyline.draw(canvas, projection, paint);
            for (Marker marker : new ArrayList<>(markers)) marker.draw(canvas, projection, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            onTouch(event, this);
            return true;
        }
    }
}
