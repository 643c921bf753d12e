// Stand-in for maps-utils' PolyUtil (com.google.maps.android, the build for the Maps SDK v3 beta):
// containsLocation, computed by ray casting (a ray due south from the point) with the polygon's
// edges taken as straight lines on the Mercator map (the geodesic flag is not modelled).
package com.google.maps.android;

import com.google.android.libraries.maps.model.LatLng;

import java.util.List;

public final class PolyUtil {
    private PolyUtil() {
    }

    private static double mercatorY(double latitude) {
        double lat = Math.max(-89.999, Math.min(89.999, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    /** A longitude difference taken the short way round, in (-180, 180]. */
    private static double wrap(double degrees) {
        double d = degrees % 360.0;
        if (d <= -180.0) {
            d += 360.0;
        } else if (d > 180.0) {
            d -= 360.0;
        }
        return d;
    }

    /**
     * Counts the edges that cross the point's meridian south of it; each edge runs the short way
     * round in longitude and straight in Mercator y.
     */
    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        int size = polygon.size();
        if (size == 0) {
            return false;
        }
        double y = mercatorY(point.latitude);
        boolean inside = false;
        LatLng previous = polygon.get(size - 1);
        for (LatLng current : polygon) {
            double span = wrap(current.longitude - previous.longitude);
            double offset = wrap(point.longitude - previous.longitude);
            boolean crosses = span > 0 ? (0 < offset && offset <= span) : (span < offset && offset <= 0);
            if (span != 0 && crosses) {
                double y1 = mercatorY(previous.latitude);
                double y2 = mercatorY(current.latitude);
                if (y1 + (y2 - y1) * offset / span < y) {
                    inside = !inside;
                }
            }
            previous = current;
        }
        return inside;
    }
}
