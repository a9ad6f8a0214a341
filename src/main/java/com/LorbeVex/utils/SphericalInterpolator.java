/*
 * Great-circle helpers for map points. distance converts two LatLngs to radians and passes them to
 * GeoMath. interpolate uses that result as the angle between the points and walks along the great
 * circle by spherical linear interpolation.
 */
package com.LorbeVex.utils;

import com.google.android.gms.maps.model.LatLng;

public class SphericalInterpolator {

    static double distance(LatLng a, LatLng b) {

        final double lat1 = Math.toRadians(a.latitude);
        final double lon1 = Math.toRadians(a.longitude);
        final double lat2 = Math.toRadians(b.latitude);
        final double lon2 = Math.toRadians(b.longitude);

        return centralAngle(lat1, lon1, lat2, lon2);
    }

    private static double centralAngle(double lat1, double lon1, double lat2, double lon2) {

        // 'Law of Haversines'
        double h = GeoMath.haversineDistance(lat1, lat2, lon1 - lon2);

        return GeoMath.angle(h);
    }

    /**
     * @param a        location 1
     * @param b        location 2
     * @param fraction fractional distance between the two locations
     * @return location along a spherical interpolation path between the fromLocation and toLocation.
     */
    public static LatLng interpolate(LatLng a, LatLng b,
                                     double fraction) {

        double lat1 = Math.toRadians(a.latitude);
        double lng1 = Math.toRadians(a.longitude);
        double lat2 = Math.toRadians(b.latitude);
        double lng2 = Math.toRadians(b.longitude);

        double cosLat1 = Math.cos(lat1), sinLat1 = Math.sin(lat1);
        double cosLng1 = Math.cos(lng1), sinLng1 = Math.sin(lng1);
        double cosLat2 = Math.cos(lat2), sinLat2 = Math.sin(lat2);
        double cosLng2 = Math.cos(lng2), sinLng2 = Math.sin(lng2);

        double angle = distance(a, b);

        double sinAngle = Math.sin(angle);

        // When the sine of the angle is below 1e-6, as for identical points, dividing by it below
        // would blow up, so a is returned unchanged.
        if (sinAngle < 1E-6) {
            return a;
        }

        // These are the slerp weights. Fraction 0 gives aa = 1 and bb = 0, which yields a;
        // fraction 1 yields b; 0.5 yields the great-circle midpoint. Values outside 0 to 1 go past
        // the endpoints.
        double aa = Math.sin((1 - fraction) * angle) / sinAngle;
        double bb = Math.sin(fraction * angle) / sinAngle;
        // Adds the two points as weighted unit vectors in 3D, then converts the sum back to
        // latitude and longitude with atan2.
        double x = aa * cosLat1 * cosLng1 + bb * cosLat2 * cosLng2;
        double y = aa * cosLat1 * sinLng1 + bb * cosLat2 * sinLng2;
        double z = aa * sinLat1 + bb * sinLat2;
        double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
        double lng = Math.atan2(y, x);
        return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
    }

}
