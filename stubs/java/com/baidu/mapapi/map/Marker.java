/*
 * Stand-in for the Baidu map SDK, a native renderer that no registry serves: it draws nothing and
 * keeps in plain objects what the app puts on the map.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/** A marker as the options gave it when it was added. */
public class Marker extends Overlay {
    private final LatLng position;
    final BitmapDescriptor icon;
    private final String title;
    private final Bundle extraInfo;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map);
        position = options.position;
        icon = options.icon;
        title = options.title;
        extraInfo = options.extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
