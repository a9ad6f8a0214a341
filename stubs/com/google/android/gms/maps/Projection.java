// Stand-in for the Google Maps SDK class of the same name: screen pixels <-> LatLng on the stand-in map (Web Mercator, 256 dp tiles, no tilt or bearing).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final double scale;
    private final double centreX;
    private final double centreY;
    private final double targetX;
    private final double targetY;

    /** centreX/centreY: the screen point the camera target sits on (the middle of the padded map). */
    Projection(CameraPosition camera, double centreX, double centreY, float density) {
        this.scale = worldSize(camera.zoom, density);
        this.centreX = centreX;
        this.centreY = centreY;
        this.targetX = worldX(camera.target.longitude);
        this.targetY = worldY(camera.target.latitude);
    }

    public LatLng fromScreenLocation(Point point) {
        double x = targetX + (point.x - centreX) / scale;
        double y = targetY + (point.y - centreY) / scale;
        return new LatLng(latitude(y), x * 360.0 - 180.0);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - targetX;
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        double dy = worldY(location.latitude) - targetY;
        return new Point((int) Math.round(centreX + dx * scale), (int) Math.round(centreY + dy * scale));
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2, zoom);
    }

    /** 0..1 from the antimeridian eastwards. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0..1 from the top (about 85 degrees north) southwards. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double worldY) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - worldY) * 2 * Math.PI)) - Math.PI / 2);
    }
}
