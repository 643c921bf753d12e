// Stand-in for maps-utils' Cluster (for the Maps SDK v3 beta): items grouped under one position.
// The app only names the type (in a renderer hook nothing calls), so it declares no members.
package com.google.maps.android.clustering;

public interface Cluster<T extends ClusterItem> {
}
