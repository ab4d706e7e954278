package com.selvanor.studentsapp.customclass;

import com.google.android.gms.maps.model.LatLng;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

/**
 * Gives the position a fraction (0 to 1) of the way from one point to another.
 */
public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Follows the great circle between the two points.
     */
    class Spherical implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            double fromLat = toRadians(from.latitude);
            double fromLng = toRadians(from.longitude);
            double toLat = toRadians(to.latitude);
            double toLng = toRadians(to.longitude);
            // The central angle between the points (haversine).
            double angle = 2 * asin(sqrt(Math.pow(sin((fromLat - toLat) / 2), 2)
                    + cos(fromLat) * cos(toLat) * Math.pow(sin((fromLng - toLng) / 2), 2)));
            double sinAngle = sin(angle);
            if (sinAngle < 1E-9) {
                // The points (nearly) coincide, so a straight line is exact enough.
                return new LatLng(from.latitude + fraction * (to.latitude - from.latitude),
                        from.longitude + fraction * (to.longitude - from.longitude));
            }
            double a = sin((1 - fraction) * angle) / sinAngle;
            double b = sin(fraction * angle) / sinAngle;
            double x = a * cos(fromLat) * cos(fromLng) + b * cos(toLat) * cos(toLng);
            double y = a * cos(fromLat) * sin(fromLng) + b * cos(toLat) * sin(toLng);
            double z = a * sin(fromLat) + b * sin(toLat);
            return new LatLng(toDegrees(atan2(z, sqrt(x * x + y * y))), toDegrees(atan2(y, x)));
        }
    }
}
