/*
 * Keeps the items to be mapped and, on each finished map move whose zoom differs from the last
 * one, regroups them and hands the clusters to the renderer, which redraws every marker. Grouping
 * projects each item once for the zoom, then repeatedly takes the first ungrouped item and gathers
 * every ungrouped item within 100 units of it, so the order of addItem calls decides which item
 * anchors each cluster. Adding an item draws nothing by itself; it appears at the next zoom
 * change.
 */
package mapapi.clusterutil.clustering;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import mapapi.clusterutil.clustering.view.DefaultClusterRenderer;
import mapapi.clusterutil.projection.Point;
import mapapi.clusterutil.projection.SphericalMercatorProjection;

/**
 * Groups its items into clusters whenever the map's zoom changes, and hands them to the renderer.
 * Items whose points at the current zoom lie within MAX_DISTANCE_PX of a cluster's first item
 * join that cluster.
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener {

    /** Distance on screen, in pixels, within which items are grouped. */
    static final double MAX_DISTANCE_PX = 100;
    /** Width of the whole world in pixels at zoom 0. */
    static final double WORLD_WIDTH_PX = 256;

    private final List<T> items = new ArrayList<T>();
    private DefaultClusterRenderer<T> renderer;
    private Float lastZoom;

    public ClusterManager(Context context, BaiduMap map) {
        renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void addItem(T item) {
        items.add(item);
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        // Pans and rotations that keep the zoom stop here, so the markers drawn for that zoom
        // stay; the Float is unboxed for the comparison.
        if (lastZoom != null && lastZoom == status.zoom) return;
        lastZoom = status.zoom;
        renderer.onClustersChanged(cluster(status.zoom));
    }

    /** The clusters of the items at the given zoom level. */
    List<Cluster<T>> cluster(float zoom) {
        // The world width doubles with each zoom step: zoom 4 gives 256 × 16 = 4096 and zoom 18
        // gives 67,108,864, so the fixed 100-unit radius covers ever less of the earth.
        SphericalMercatorProjection projection =
                new SphericalMercatorProjection(WORLD_WIDTH_PX * Math.pow(2, zoom));
        // Keyed by identity, so each item's point is found even if items override equals.
        Map<T, Point> points = new IdentityHashMap<T, Point>();
        for (T item : items) points.put(item, projection.toPoint(item.getPosition()));
        List<Cluster<T>> clusters = new ArrayList<Cluster<T>>();
        List<T> left = new ArrayList<T>(items);
        // Each pass removes at least its first item, whose distance to itself is zero, so the loop
        // ends and no cluster is empty.
        while (!left.isEmpty()) {
            Point first = points.get(left.get(0));
            List<T> near = new ArrayList<T>();
            for (T item : left) {
                Point point = points.get(item);
                if (Math.hypot(point.x - first.x, point.y - first.y) <= MAX_DISTANCE_PX) {
                    near.add(item);
                }
            }
            left.removeAll(near);
            clusters.add(new Cluster<T>(near));
        }
        return clusters;
    }
}
