/*
 * Groups items that were clustered together; the cluster's position is its first item's position,
 * and its items are exposed as a read-only view with their count.
 */
package mapapi.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

/**
 * Items that lie close together at the current zoom, placed at their first item's position.
 */
public class Cluster<T extends ClusterItem> {

    private final List<T> items;

    public Cluster(List<T> items) {
        this.items = items;
    }

    public LatLng getPosition() {
        // An empty list makes this throw, but ClusterManager never builds a cluster without its
        // first item.
        return items.get(0).getPosition();
    }

    public List<T> getItems() {
        return Collections.unmodifiableList(items);
    }

    public int getSize() {
        return items.size();
    }
}
