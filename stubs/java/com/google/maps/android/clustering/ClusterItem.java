// Stand-in for maps-utils' ClusterItem (for the Maps SDK v3 beta): an item the ClusterManager
// places on the map.
package com.google.maps.android.clustering;

import com.google.android.libraries.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
