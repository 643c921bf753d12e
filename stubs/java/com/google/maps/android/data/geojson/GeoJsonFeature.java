// Stand-in for maps-utils' GeoJsonFeature (for the Maps SDK v3 beta): one feature of a GeoJSON
// layer: its geometry (Points only; other shapes are kept as null) and point style, and the
// marker it has while its layer is on the map.
package com.google.maps.android.data.geojson;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.google.maps.android.data.Geometry;

public class GeoJsonFeature {
    private final Geometry geometry;
    private GeoJsonPointStyle pointStyle;
    private Marker marker;

    public GeoJsonFeature(Geometry geometry) {
        this.geometry = geometry;
        setPointStyle(new GeoJsonPointStyle());
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public GeoJsonPointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStyle(GeoJsonPointStyle pointStyle) {
        if (pointStyle == null) {
            throw new IllegalArgumentException("Point style cannot be null");
        }
        this.pointStyle = pointStyle;
        pointStyle.attachTo(this);
        styleChanged(pointStyle);
    }

    void styleChanged(GeoJsonPointStyle style) {
        if (marker != null && style == pointStyle) {
            marker.setVisible(style.isVisible());
        }
    }

    void addToMap(GoogleMap map) {
        if (marker == null && geometry instanceof GeoJsonPoint) {
            marker = map.addMarker(pointStyle.toMarkerOptions()
                    .position((LatLng) geometry.getGeometryObject()));
        }
    }

    void removeFromMap() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }
}
