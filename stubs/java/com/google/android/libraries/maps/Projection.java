// Stand-in for the Maps SDK v3 beta's Projection: converts between screen pixels of the map view
// and LatLng with the Web Mercator projection of the camera position at the time it was taken
// (256 dp world at zoom 0, camera target at the view's centre; tilt and bearing are not modelled).
package com.google.android.libraries.maps;

import android.graphics.Point;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;

public final class Projection {
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final double halfWidth;
    private final double halfHeight;

    Projection(CameraPosition camera, int width, int height, float density) {
        worldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
        centerX = toWorldX(camera.target.longitude);
        centerY = toWorldY(camera.target.latitude);
        halfWidth = width / 2.0;
        halfHeight = height / 2.0;
    }

    private double toWorldX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double toWorldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    public LatLng fromScreenLocation(Point point) {
        double x = centerX + (point.x - halfWidth);
        double y = centerY + (point.y - halfHeight);
        double longitude = x / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = toWorldX(location.longitude) - centerX;
        // the shorter way round the world
        if (dx > worldSize / 2) {
            dx -= worldSize;
        } else if (dx < -worldSize / 2) {
            dx += worldSize;
        }
        double dy = toWorldY(location.latitude) - centerY;
        return new Point((int) Math.round(halfWidth + dx), (int) Math.round(halfHeight + dy));
    }
}
