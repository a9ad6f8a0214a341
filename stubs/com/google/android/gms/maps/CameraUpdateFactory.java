// Stand-in for the Google Maps SDK class of the same name: makes CameraUpdates for the stand-in map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(latLng, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), current.tilt, current.bearing));
    }

    /** The highest zoom at which the bounds, with padding pixels on each side, fit the map, centred on them. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, width, height, density) -> {
            double west = Projection.worldX(bounds.southwest.longitude);
            double east = Projection.worldX(bounds.northeast.longitude);
            if (east < west) east += 1;
            double north = Projection.worldY(bounds.northeast.latitude);
            double south = Projection.worldY(bounds.southwest.latitude);
            double fitX = (width - 2.0 * padding) / ((east - west) * Projection.worldSize(0, density));
            double fitY = (height - 2.0 * padding) / ((south - north) * Projection.worldSize(0, density));
            double zoom = Math.log(Math.min(fitX, fitY)) / Math.log(2);
            float z = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Double.isNaN(zoom) ? MIN_ZOOM : zoom));
            double x = (west + east) / 2;
            LatLng target = new LatLng(Projection.latitude((north + south) / 2), (x % 1) * 360.0 - 180.0);
            return new CameraPosition(target, z, current.tilt, current.bearing);
        });
    }
}
