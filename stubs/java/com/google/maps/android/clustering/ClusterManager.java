// Stand-in for maps-utils' ClusterManager (for the Maps SDK v3 beta). The app names the type only
// (as CustomClusterRenderer's constructor parameter) and never makes one, so nothing is clustered
// here and the class declares no members.
package com.google.maps.android.clustering;

public class ClusterManager<T extends ClusterItem> {
}
