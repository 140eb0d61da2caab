/*
 * Renders merchant markers on a Baidu map through the cluster utility: each single merchant gets
 * one shared marker icon and its business name as the marker title. Groups are drawn as a cluster
 * only above seven members. The icon is decoded once in the constructor and reused for every item.
 */
package melvero.app;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;

import mapapi.clusterutil.clustering.Cluster;
import mapapi.clusterutil.clustering.ClusterManager;
import mapapi.clusterutil.clustering.view.DefaultClusterRenderer;

class ClusterMarkerRenderer extends DefaultClusterRenderer<MerchantMapFragment.MerchantMarker> {

    /** Icon for single merchant markers */
    BitmapDescriptor markerIcon = null;

    public ClusterMarkerRenderer(Context context, BaiduMap map,
             ClusterManager<MerchantMapFragment.MerchantMarker> clusterManager) {
        super(context, map, clusterManager);

         // Loaded once per renderer, so every single-merchant marker shares this descriptor
         // instead of decoding the drawable per item.
         markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker);

    }

    @Override
    protected void onBeforeClusterItemRendered(
            MerchantMapFragment.MerchantMarker item, MarkerOptions markerOptions) {
        // Draw a single merchant.
        // Set the marker title to the business name.
        applyMarkerOptions(item, markerOptions);
        // The icon and title are set before the base class handles the item.
        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    private void applyMarkerOptions(MerchantMapFragment.MerchantMarker item, MarkerOptions markerOptions) {
        markerOptions.icon(markerIcon);
        markerOptions.title(item.getBusinessName());
    }

    /**
     * Worked case: a group of 8 merchants becomes one cluster marker, while a group of 7 is drawn
     * as 7 separate pins.
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster<MerchantMapFragment.MerchantMarker> cluster) {
        // Only groups of more than 7 merchants are drawn as a cluster.
        return cluster.getSize() > 7;
    }


}
