// Stand-in for the Baidu Map SDK's InfoWindow (com.baidu.mapapi.map); own code written from the app's callers.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/** A view shown above a map position; yOffset is in pixels, negative upwards. */
public class InfoWindow {
    final View view;
    final LatLng position;
    final int yOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        if (view == null || position == null) {
            throw new IllegalArgumentException("view and position must not be null");
        }
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }
}
