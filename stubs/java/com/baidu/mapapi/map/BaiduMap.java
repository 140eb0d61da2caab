/*
 * Stand-in for the Baidu map SDK, a native renderer that no registry serves: it draws nothing and
 * keeps in plain objects what the app puts on the map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: its status, the overlays put on it and the listeners. tapMarker and tapMap let a run
 * tap the map as a user would.
 */
public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeFinish(MapStatus status);
    }

    final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12, true);
    private boolean loaded;
    private OnMapLoadedCallback loadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /** The real map draws the device's position; the stand-in draws nothing. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** Moves the map at once; what the update leaves unset stays as it was. */
    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus next = update.status;
        if (next == null) return;
        status = new MapStatus(next.target != null ? next.target : status.target,
                next.hasZoom ? next.zoom : status.zoom, true);
        // The listener is called at once, inside this call and on the caller's thread. The SDK
        // instead reports a finished change after its animation ends.
        if (statusChangeListener != null) statusChangeListener.onMapStatusChangeFinish(status);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay(this);
        overlays.add(overlay);
        return overlay;
    }

    public void clear() {
        overlays.clear();
    }

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) markers.add((Marker) overlay);
        }
        return markers;
    }

    /** A user's tap on a marker that is on the map. */
    public boolean tapMarker(Marker marker) {
        if (!overlays.contains(marker)) throw new IllegalArgumentException("marker is not on the map");
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** A user's tap on an empty point of the map. */
    public void tapMap(LatLng point) {
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    void onLaidOut() {
        if (loaded) return;
        loaded = true;
        if (loadedCallback != null) loadedCallback.onMapLoaded();
    }
}
