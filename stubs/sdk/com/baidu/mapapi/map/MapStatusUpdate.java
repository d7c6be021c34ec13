// Stand-in for the Baidu Map SDK's MapStatusUpdate (com.baidu.mapapi.map); own code written from the app's callers.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** A change of camera: a new target, a new zoom (NaN keeps it), or a span to fit. */
public final class MapStatusUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
