/*
 * Turns a list of clusters into map overlays, keeping those it added so the next call can remove
 * them before drawing. A cluster accepted by shouldRenderAsCluster becomes one marker at its first
 * item's position with that item's icon; any other cluster becomes one marker per item, each
 * passed through onBeforeClusterItemRendered first. Subclasses change the threshold or the marker
 * options by overriding those two hooks.
 */
package mapapi.clusterutil.clustering.view;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;

import java.util.ArrayList;
import java.util.List;

import mapapi.clusterutil.clustering.Cluster;
import mapapi.clusterutil.clustering.ClusterItem;
import mapapi.clusterutil.clustering.ClusterManager;

/**
 * Draws clusters on the map: one marker for a cluster that shouldRenderAsCluster accepts, else one
 * marker per item. The markers drawn before are removed first.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {

    /** Clusters smaller than this are drawn item by item. */
    private static final int MIN_CLUSTER_SIZE = 4;

    private final BaiduMap map;
    /**
     * Every overlay added by the last onClustersChanged; it is the only record used to take them
     * off the map again.
     */
    private final List<Overlay> drawn = new ArrayList<Overlay>();

    public DefaultClusterRenderer(Context context, BaiduMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    public void onClustersChanged(List<Cluster<T>> clusters) {
        // Old markers go first, so a cluster that splits on zoom-in leaves no stale marker behind.
        for (Overlay overlay : drawn) {
            overlay.remove();
        }
        drawn.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                // Cluster markers skip onBeforeClusterItemRendered, so a title set by a subclass
                // appears on item markers only.
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition())
                        .icon(cluster.getItems().get(0).getBitmapDescriptor());
                drawn.add(map.addOverlay(options));
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition())
                            .icon(item.getBitmapDescriptor());
                    onBeforeClusterItemRendered(item, options);
                    drawn.add(map.addOverlay(options));
                }
            }
        }
    }

    /** Lets a subclass set the icon and title of an item's marker before it is added. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /**
     * With the default threshold a cluster of three items draws three markers and one of four
     * draws a single marker.
     */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }
}
