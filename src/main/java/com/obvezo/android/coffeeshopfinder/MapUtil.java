package com.obvezo.android.coffeeshopfinder;

import android.location.Location;

/**
 * Distances in km and the degree offsets of a search box.
 */
public class MapUtil {

    /** Length of one degree of latitude, in km. */
    private static final double KM_PER_DEGREE = 111.32;

    public static double getLatDiff(float km) {
        return km / KM_PER_DEGREE;
    }

    /** A degree of longitude shortens with the cosine of the latitude. */
    public static double getLongDiff(double lat, float km) {
        return km / (KM_PER_DEGREE * Math.cos(Math.toRadians(lat)));
    }

    public static float getDistance(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0] / 1000;
    }
}
