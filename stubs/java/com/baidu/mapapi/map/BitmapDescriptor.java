/*
 * Stand-in for the Baidu map SDK, a native renderer that no registry serves: it draws nothing and
 * keeps in plain objects what the app puts on the map.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
