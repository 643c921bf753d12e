// Stand-in for maps-utils' data.Geometry (for the Maps SDK v3 beta): a feature's shape.
package com.google.maps.android.data;

public interface Geometry<T> {
    String getGeometryType();

    T getGeometryObject();
}
