// Stand-in for maps-utils' MarkerManager (for the Maps SDK v3 beta): groups the map's markers in
// collections, each with its own marker-click listener; it becomes the map's marker-click listener
// and passes each tap to the collection that owns the marker.
package com.google.maps.android.collections;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MarkerManager implements GoogleMap.OnMarkerClickListener {
    private final GoogleMap map;
    private final Map<String, Collection> namedCollections = new HashMap<>();
    private final Map<Marker, Collection> owners = new HashMap<>();

    public MarkerManager(GoogleMap map) {
        this.map = map;
        // This stub takes over the click listener at once; maps-utils posts this to the main
        // looper and also takes over the map's drag and info-window listeners.
        map.setOnMarkerClickListener(this);
    }

    /** A new, empty collection under the name; a name can be given out once only. */
    public Collection newCollection(String id) {
        Collection created = new Collection();
        synchronized (namedCollections) {
            if (namedCollections.putIfAbsent(id, created) != null) {
                throw new IllegalArgumentException("a marker collection named " + id + " exists already");
            }
        }
        return created;
    }

    public Collection getCollection(String id) {
        synchronized (namedCollections) {
            return namedCollections.get(id);
        }
    }

    public boolean remove(Marker marker) {
        Collection collection;
        synchronized (owners) {
            collection = owners.get(marker);
        }
        return collection != null && collection.remove(marker);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Collection collection;
        synchronized (owners) {
            collection = owners.get(marker);
        }
        return collection != null && collection.markerClickListener != null
                && collection.markerClickListener.onMarkerClick(marker);
    }

    public class Collection {
        private final Set<Marker> markers = new LinkedHashSet<>();
        private GoogleMap.OnMarkerClickListener markerClickListener;

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            synchronized (markers) {
                markers.add(marker);
            }
            synchronized (owners) {
                owners.put(marker, this);
            }
            return marker;
        }

        public boolean remove(Marker marker) {
            synchronized (markers) {
                if (!markers.remove(marker)) {
                    return false;
                }
            }
            synchronized (owners) {
                owners.remove(marker);
            }
            marker.remove();
            return true;
        }

        public void clear() {
            for (Marker marker : getMarkers()) {
                remove(marker);
            }
        }

        /**
         * A snapshot copy, which clear iterates while removing; maps-utils returns an unmodifiable
         * live view instead.
         */
        public java.util.Collection<Marker> getMarkers() {
            synchronized (markers) {
                return new ArrayList<>(markers);
            }
        }

        public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
            markerClickListener = listener;
        }
    }
}
