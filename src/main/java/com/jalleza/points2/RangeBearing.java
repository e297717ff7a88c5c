/*
 * Holds a range in metres and a bearing in degrees, fills them from two latitude/longitude pairs
 * through Android's Location.distanceBetween, and offers helpers to reverse or normalise a
 * bearing.
 */
package com.jalleza.points2;

import android.location.Location;

/**
 * Range (metres) and bearing (degrees) from one position to another.
 */
class RangeBearing {

    double range;
    double bearing; // degrees

    RangeBearing() {
        range = 0.0;
        bearing = 0.0;
    }

    RangeBearing(double range, double bearing) {
        this.range = range;
        this.bearing = bearing;
    }

    void calcRangeAndBearing(
            double fromLat,
            double fromLon,
            double toLat,
            double toLon) {
        // Points whose latitude and longitude differences both count as zero within tolerance
        // (1e-5 degrees) skip the library call and get zero range and bearing.
        if (Maths.doubleIsZero(fromLat-toLat, tolerance) && Maths.doubleIsZero(fromLon-toLon, tolerance))
        {
            // zero-length range
            range = 0.0;
            bearing = 0.0;
        } else {
            try {
                float []resultArr = new float[3]; // gets range, initial, and final bearings (only first 2 used)
                Location.distanceBetween(fromLat, fromLon, toLat, toLon, resultArr);
                range = resultArr[0];
                bearing = resultArr[1];
                // distanceBetween reports the initial bearing in -180..180, so negative values are
                // moved into 0..360; for example -90 becomes 270.
                if (bearing < 0.0)
                    bearing += 360.0;
            } catch (Exception e) {
                // Any exception from the call leaves both values at zero instead of stale ones.
                range = 0.0;
                bearing = 0.0;
            }
        }
    }

    void calcRangeAndBearing (GeogPosition fromPos, GeogPosition toPos) {
        calcRangeAndBearing(fromPos.latitude, fromPos.longitude, toPos.latitude, toPos.longitude);
    }

    double getReverseBearing() {
        // Adds half a turn and wraps once past 360: 90 gives 270, and 200 gives 380, then 20.
        double reverseBearing = bearing + 180;
        if (reverseBearing > 360)
            reverseBearing -= 360;
        return reverseBearing;
    }

    /**
     * Whole turns are added or removed until the value lies in range, so -30 gives 330 and 725
     * gives 5; exactly 360 is left unchanged.
     */
    static double normalizeBearing(double bearing) {
        while (bearing < 0)
            bearing += 360;
        while (bearing > 360)
            bearing -= 360;
        return bearing;
    }

    private static double tolerance = 1e-5;
}
