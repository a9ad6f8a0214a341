package com.LorbeVex.utils;

/**
 * Spherical helpers; every angle is in radians.
 */
public class GeoMath {

    private static double hav(double x) {
        double sinHalf = Math.sin(x * 0.5);
        return sinHalf * sinHalf;
    }

    /**
     * Haversine of the central angle between two points, from their latitudes and the difference
     * of their longitudes.
     */
    public static double haversineDistance(double lat1, double lat2, double dLng) {
        return hav(lat1 - lat2) + hav(dLng) * Math.cos(lat1) * Math.cos(lat2);
    }

    /**
     * Central angle from its haversine.
     */
    public static double angle(double h) {
        return 2 * Math.asin(Math.sqrt(h));
    }
}
