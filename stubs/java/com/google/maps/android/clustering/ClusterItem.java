// Stand-in for maps-utils' ClusterItem (for the Maps SDK v3 beta): an item with a position, title
// and snippet; the app's map items implement it.
package com.google.maps.android.clustering;

import com.google.android.libraries.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
