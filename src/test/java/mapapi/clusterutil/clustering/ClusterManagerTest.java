/*
 * Checks ClusterManager and DefaultClusterRenderer together on a BaiduMap: items are added, zoom
 * changes are sent through animateMapStatus and the markers on the map are inspected. Four items
 * near 30° N 120° E and one far away make the grouping depend on zoom, and a renderer subclass
 * titles item markers with their names to tell them from the untitled cluster marker.
 */
package mapapi.clusterutil.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import mapapi.clusterutil.clustering.view.DefaultClusterRenderer;

import org.junit.Test;

public class ClusterManagerTest {

    static class Item implements ClusterItem {
        final LatLng position;
        final String name;

        Item(String name, double lat, double lng) {
            this.name = name;
            this.position = new LatLng(lat, lng);
        }

        public LatLng getPosition() {
            return position;
        }

        public BitmapDescriptor getBitmapDescriptor() {
            return BitmapDescriptorFactory.fromResource(1);
        }
    }

    /**
     * Titles come only from onBeforeClusterItemRendered, which the base renderer calls for item
     * markers, so a cluster marker's title stays null.
     */
    static class TitledRenderer extends DefaultClusterRenderer<Item> {
        final boolean clusters;

        TitledRenderer(BaiduMap map, ClusterManager<Item> manager, boolean clusters) {
            super(null, map, manager);
            this.clusters = clusters;
        }

        @Override
        protected void onBeforeClusterItemRendered(Item item, MarkerOptions options) {
            options.title(item.name);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<Item> cluster) {
            // With clusters true this keeps the default threshold of four items; with false every
            // cluster is drawn item by item.
            return clusters && cluster.getSize() > 3;
        }
    }

    private static void zoom(BaiduMap map, float zoom) {
        // Relies on the map reporting the finished status change to the listener registered in
        // managerOn, which starts the clustering.
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoom).build()));
    }

    private static List<String> titles(BaiduMap map) {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    /**
     * Items a to d lie within 0.02° of each other and a is added first, so a anchors their cluster
     * and gives it the position 30.0, 120.0.
     */
    private static ClusterManager<Item> managerOn(BaiduMap map, boolean clusters) {
        ClusterManager<Item> manager = new ClusterManager<Item>(null, map);
        manager.setRenderer(new TitledRenderer(map, manager, clusters));
        map.setOnMapStatusChangeListener(manager);
        manager.addItem(new Item("a", 30.0, 120.0));
        manager.addItem(new Item("b", 30.01, 120.01));
        manager.addItem(new Item("c", 30.02, 120.0));
        manager.addItem(new Item("d", 30.0, 120.02));
        manager.addItem(new Item("far", 10.0, 10.0));
        return manager;
    }

    @Test
    public void nearItemsClusterWhenZoomedOutAndSplitWhenZoomedIn() {
        BaiduMap map = new BaiduMap();
        managerOn(map, true);

        // At zoom 4 the world is 4096 units wide, so 0.02° spans well under one unit and the four
        // near items form one cluster while far forms its own.
        zoom(map, 4);
        List<Marker> zoomedOut = map.getMarkers();
        assertEquals(2, zoomedOut.size());
        assertNull("one marker stands for the four near items", zoomedOut.get(0).getTitle());
        assertEquals(new LatLng(30.0, 120.0), zoomedOut.get(0).getPosition());
        assertEquals("far", zoomedOut.get(1).getTitle());

        zoom(map, 4);
        // A second zoom to 4 returns early in onMapStatusChangeFinish, so the very same marker
        // object remains.
        assertSame("the same zoom draws nothing anew", zoomedOut.get(0), map.getMarkers().get(0));

        // At zoom 18 the width is 67,108,864 units and 0.01° of longitude spans about 1,864, far
        // over 100, so every item stands alone.
        zoom(map, 18);
        assertEquals(List.of("a", "b", "c", "d", "far"), titles(map));
        // Every zoomed-out marker, the far one included, was removed before the redraw.
        for (Marker before : zoomedOut) assertFalse(map.getMarkers().contains(before));
    }

    @Test
    public void renderingAsClusterIsTheRenderersChoice() {
        BaiduMap map = new BaiduMap();
        managerOn(map, false);
        zoom(map, 4);
        // With the renderer declining clusters, the zoom-4 grouping still draws five titled
        // markers.
        assertEquals(List.of("a", "b", "c", "d", "far"), titles(map));
    }
}
