// Stand-in for maps-utils' GeoJsonLayer (for the Maps SDK v3 beta): reads a GeoJSON
// FeatureCollection (or a single Feature) and, once added to the map, shows each Point feature as
// a marker styled by its GeoJsonPointStyle, until the layer is taken off the map.
package com.google.maps.android.data.geojson;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.LatLng;
import com.google.maps.android.data.Geometry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonLayer {
    private final GoogleMap map;
    private final List<GeoJsonFeature> features = new ArrayList<>();

    public GeoJsonLayer(GoogleMap map, JSONObject geoJsonFile) {
        this.map = map;
        if ("FeatureCollection".equals(geoJsonFile.optString("type"))) {
            JSONArray array = geoJsonFile.optJSONArray("features");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject feature = array.optJSONObject(i);
                if (feature != null) {
                    features.add(parseFeature(feature));
                }
            }
        } else if ("Feature".equals(geoJsonFile.optString("type"))) {
            features.add(parseFeature(geoJsonFile));
        }
    }

    private static GeoJsonFeature parseFeature(JSONObject feature) {
        Geometry geometry = null;
        JSONObject shape = feature.optJSONObject("geometry");
        if (shape != null && "Point".equals(shape.optString("type"))) {
            JSONArray coordinates = shape.optJSONArray("coordinates");
            if (coordinates != null && coordinates.length() >= 2) {
                // GeoJSON gives longitude first
                geometry = new GeoJsonPoint(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)));
            }
        }
        return new GeoJsonFeature(geometry);
    }

    public Iterable<GeoJsonFeature> getFeatures() {
        return features;
    }

    public void addLayerToMap() {
        for (GeoJsonFeature feature : features) {
            feature.addToMap(map);
        }
    }

    public void removeLayerFromMap() {
        for (GeoJsonFeature feature : features) {
            feature.removeFromMap();
        }
    }
}
