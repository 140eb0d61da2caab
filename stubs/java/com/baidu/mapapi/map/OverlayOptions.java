/*
 * Stand-in for the Baidu map SDK, a native renderer that no registry serves: it draws nothing and
 * keeps in plain objects what the app puts on the map.
 */
package com.baidu.mapapi.map;

/** What addOverlay turns into an overlay on the map. */
public abstract class OverlayOptions {
    abstract Overlay newOverlay(BaiduMap map);
}
