// Stand-in for maps-utils' ClusterManager (for the Maps SDK v3 beta): keeps the items and, on
// cluster() or when the camera comes to rest, groups them greedily (an item joins the first cluster
// whose first item lies within 100 dp of it on screen) and hands the clusters to its renderer, a
// DefaultClusterRenderer unless another is set.
package com.google.maps.android.clustering;

import android.content.Context;
import android.graphics.Point;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.Projection;
import com.google.android.libraries.maps.model.LatLng;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.MarkerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {
    private static final int MAX_DISTANCE_DP = 100;

    private final GoogleMap map;
    private final float density;
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    private final List<T> items = new ArrayList<>();
    private ClusterRenderer<T> renderer;

    public ClusterManager(Context context, GoogleMap map) {
        this(context, map, new MarkerManager(map));
    }

    public ClusterManager(Context context, GoogleMap map, MarkerManager markerManager) {
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
        this.markers = markerManager.newCollection();
        this.clusterMarkers = markerManager.newCollection();
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public boolean addItem(T item) {
        synchronized (items) {
            return items.add(item);
        }
    }

    public boolean addItems(Collection<T> newItems) {
        synchronized (items) {
            return items.addAll(newItems);
        }
    }

    public boolean removeItem(T item) {
        synchronized (items) {
            return items.remove(item);
        }
    }

    public void clearItems() {
        synchronized (items) {
            items.clear();
        }
    }

    public void cluster() {
        Projection projection = map.getProjection();
        double maxDistance = MAX_DISTANCE_DP * density;
        List<GreedyCluster<T>> clusters = new ArrayList<>();
        synchronized (items) {
            for (T item : items) {
                Point point = projection.toScreenLocation(item.getPosition());
                GreedyCluster<T> home = null;
                for (GreedyCluster<T> cluster : clusters) {
                    if (Math.abs(cluster.center.x - point.x) <= maxDistance
                            && Math.abs(cluster.center.y - point.y) <= maxDistance) {
                        home = cluster;
                        break;
                    }
                }
                if (home == null) {
                    home = new GreedyCluster<>(item.getPosition(), point);
                    clusters.add(home);
                }
                home.items.add(item);
            }
        }
        renderer.onClustersChanged(new LinkedHashSet<Cluster<T>>(clusters));
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    private static final class GreedyCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final Point center;
        private final Set<T> items = new LinkedHashSet<>();

        GreedyCluster(LatLng position, Point center) {
            this.position = position;
            this.center = center;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
