/*
 * Stand-in for the Baidu map SDK, a native renderer that no registry serves: it draws nothing and
 * keeps in plain objects what the app puts on the map.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
