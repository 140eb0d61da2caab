/*
 * Stand-in for the Baidu map SDK, a native renderer that no registry serves: it draws nothing and
 * keeps in plain objects what the app puts on the map.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /** The real SDK loads its native engine here; the stand-in has none to load. */
    public static void initialize(Context context) {
    }
}
