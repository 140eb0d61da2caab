/*
 * Stand-in for the Baidu map SDK, a native renderer that no registry serves: it draws nothing and
 * keeps in plain objects what the app puts on the map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Where the map looks: its centre and zoom level. A Builder leaves unset what it is not given. */
public class MapStatus {
    public final LatLng target;
    public final float zoom;
    final boolean hasZoom;

    MapStatus(LatLng target, float zoom, boolean hasZoom) {
        this.target = target;
        this.zoom = zoom;
        this.hasZoom = hasZoom;
    }

    public static class Builder {
        private LatLng target;
        private float zoom;
        private boolean hasZoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            this.hasZoom = true;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, hasZoom);
        }
    }
}
