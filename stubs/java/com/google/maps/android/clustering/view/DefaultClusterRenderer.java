// Stand-in for maps-utils' DefaultClusterRenderer (for the Maps SDK v3 beta): the base class with
// the two hooks a renderer overrides. Nothing in the app makes a ClusterManager, so no clusters are
// drawn and the hooks are not called here.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

public class DefaultClusterRenderer<T extends ClusterItem> {

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
    }

    /** No clustering takes place, so by default each item is drawn on its own. */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return false;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }
}
