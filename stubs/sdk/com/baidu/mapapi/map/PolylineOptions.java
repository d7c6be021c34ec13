// Stand-in for the Baidu Map SDK's PolylineOptions (com.baidu.mapapi.map); own code written from the app's callers.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only points, colour, width and extra info; the SDK's PolylineOptions also takes settings
 * such as z-index and dotted lines, absent here.
 */
public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;
    private int color = 0xff000000;
    private int width = 5;
    private Bundle extraInfo;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (points == null || points.size() < 2) {
            throw new IllegalArgumentException("when you add a polyline, you must at least supply 2 points");
        }
        Polyline line = new Polyline();
        line.points = new ArrayList<LatLng>(points);
        line.color = color;
        line.width = width;
        line.extraInfo = extraInfo;
        return line;
    }
}
