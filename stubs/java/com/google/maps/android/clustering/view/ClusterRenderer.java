// Stand-in for maps-utils' ClusterRenderer (for the Maps SDK v3 beta): draws the clusters a
// ClusterManager computed.
package com.google.maps.android.clustering.view;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {
    void onClustersChanged(Set<? extends Cluster<T>> clusters);
}
