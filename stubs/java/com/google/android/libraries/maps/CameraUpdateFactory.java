// Stand-in for the Maps SDK v3 beta's CameraUpdateFactory: the camera moves the app asks for.
package com.google.android.libraries.maps;

import com.google.android.libraries.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
