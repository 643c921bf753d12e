// Stand-in for maps-utils' GeoJsonPoint (for the Maps SDK v3 beta): a GeoJSON Point geometry.
package com.google.maps.android.data.geojson;

import com.google.android.libraries.maps.model.LatLng;
import com.google.maps.android.data.Geometry;

public class GeoJsonPoint implements Geometry<LatLng> {
    private final LatLng coordinates;

    public GeoJsonPoint(LatLng coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public String getGeometryType() {
        return "Point";
    }

    @Override
    public LatLng getGeometryObject() {
        return coordinates;
    }
}
