/*
 * Keeps one shared instance that turns route data into map polylines and animates markers.
 * decodePolyline yields points that drawGradientRoute or drawPolyline then draw. Both drawing
 * methods call clearRoute first, so the lines list, the only state kept between calls, holds just
 * the current route. Marker moves and fades each run on their own ValueAnimator.
 */
package com.LorbeVex.utils;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws routes on a map and animates markers. One route is shown at a time: drawing a new one
 * removes the lines drawn before.
 */
public class MapManager {

    private static final long MARKER_MOVE_DURATION = 1000;
    private static final long FADE_DURATION = 500;
    private static final float ROUTE_WIDTH = 10f;
    private static final int ROUTE_COLOR = Color.parseColor("#1E3A5F");
    private static final int ROUTE_START_COLOR = Color.parseColor("#2E7D32");
    private static final int ROUTE_END_COLOR = Color.parseColor("#C62828");

    private static MapManager instance;

    private final List<Polyline> lines = new ArrayList<>();

    public static synchronized MapManager getInstance() {
        if (instance == null) {
            instance = new MapManager();
        }
        return instance;
    }

    /**
     * Decodes a Google encoded polyline ("overview_polyline.points") into its points.
     */
    public List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        // lat and lng carry over from point to point, because each pair after the first is stored
        // as a difference from the previous point.
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int shift = 0, result = 0, b;
            do {
                // Each character gives five bits once 63 is subtracted. A value of 0x20 or more
                // sets the continuation bit, so the loop reads on, lowest five bits first.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit holds the sign: result 4 gives +2, and result 3 gives ~1, which is
            // -2.
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            // Coordinates arrive as integers in units of 1e-5 degree, so 3850000 becomes 38.5.
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }

    /**
     * Draws the route as segments whose colour runs from the start colour to the end colour.
     */
    public void drawGradientRoute(GoogleMap map, List<LatLng> points) {
        clearRoute();
        // clearRoute has already run, so a null map or fewer than two points still removes the old
        // route and draws nothing new.
        if (map == null || points.size() < 2) return;
        ArgbEvaluator evaluator = new ArgbEvaluator();
        int segments = points.size() - 1;
        for (int i = 0; i < segments; i++) {
            // Segment i takes fraction i/segments. With 4 points there are 3 segments at 0, 1/3
            // and 2/3, so the last segment stops short of the end colour.
            int color = (Integer) evaluator.evaluate((float) i / segments, ROUTE_START_COLOR, ROUTE_END_COLOR);
            lines.add(map.addPolyline(new PolylineOptions()
                    .add(points.get(i))
                    .add(points.get(i + 1))
                    .color(color)
                    .width(ROUTE_WIDTH)));
        }
    }

    /**
     * Draws one line from origin through the points to destination, with the given end caps.
     */
    public void drawPolyline(GoogleMap map, LatLng origin, LatLng destination, List<LatLng> points,
                             Cap startCap, Cap endCap) {
        clearRoute();
        if (map == null) return;
        // origin and destination frame the intermediate points, so an empty points list still
        // draws a straight line between the two ends.
        PolylineOptions options = new PolylineOptions()
                .add(origin)
                .addAll(points)
                .add(destination)
                .color(ROUTE_COLOR)
                .width(ROUTE_WIDTH)
                .startCap(startCap)
                .endCap(endCap);
        lines.add(map.addPolyline(options));
    }

    public void clearRoute() {
        for (Polyline line : lines) {
            line.remove();
        }
        lines.clear();
    }

    /**
     * Moves the marker along the great circle to its new place and turns it to the bearing.
     */
    public void animateMarkerTo(final Marker marker, final LatLng to, float bearing) {
        // The start is read once, so every frame interpolates between the same two ends even if
        // the marker is moved during the animation.
        final LatLng from = marker.getPosition();
        // The rotation jumps to the bearing at once; only the position is animated.
        marker.setRotation(bearing);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(MARKER_MOVE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction runs from 0 to 1 over MARKER_MOVE_DURATION and is passed to
                // SphericalInterpolator together with the fixed ends.
                marker.setPosition(SphericalInterpolator.interpolate(from, to, animation.getAnimatedFraction()));
            }
        });
        animator.start();
    }

    public void fadeInMarker(Marker marker) {
        fadeMarker(marker, 0f, 1f);
    }

    public void fadeOutMarker(Marker marker) {
        fadeMarker(marker, 1f, 0f);
    }

    private void fadeMarker(final Marker marker, float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(FADE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a Float because the animator was built with ofFloat,
                // running from the start alpha to the end alpha.
                marker.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
