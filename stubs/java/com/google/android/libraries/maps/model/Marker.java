// Stand-in for the Maps SDK v3 beta's Marker: a marker's state on the (undrawn) map. Showing its
// info window asks the map's InfoWindowAdapter for the window or its contents, as the SDK does;
// its visibility is changed on the main thread only.
package com.google.android.libraries.maps.model;

import android.os.Looper;
import android.view.View;

import com.google.android.libraries.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private boolean visible;
    private float zIndex;
    private Object tag;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
        visible = options.visible;
        zIndex = options.zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("a marker is shown or hidden on the main thread only");
        }
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        if (!visible) {
            return;
        }
        View window = null;
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null) {
            window = adapter.getInfoWindow(this);
            if (window == null) {
                window = adapter.getInfoContents(this);
            }
        }
        // without a view of the app's own, the default window shows the title, if there is one
        infoWindowShown = window != null || title != null;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        map.removeMarker(this);
    }
}
