// Stand-in for maps-utils' GeoJsonPointStyle (for the Maps SDK v3 beta): how a point feature's
// marker looks; a change shows at once on the marker of a layer already on the map.
package com.google.maps.android.data.geojson;

import com.google.android.libraries.maps.model.MarkerOptions;

public class GeoJsonPointStyle {
    private boolean visible = true;
    private GeoJsonFeature feature;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (feature != null) {
            feature.styleChanged(this);
        }
    }

    void attachTo(GeoJsonFeature feature) {
        this.feature = feature;
    }

    MarkerOptions toMarkerOptions() {
        return new MarkerOptions().visible(visible);
    }
}
