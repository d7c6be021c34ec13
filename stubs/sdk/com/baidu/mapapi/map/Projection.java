// Stand-in for the Baidu Map SDK's Projection (com.baidu.mapapi.map); own code written from the app's callers.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/** Web Mercator between the map view's pixels and coordinates, for the map's current status. */
public final class Projection {
    private final MapStatus status;
    private final int width;
    private final int height;

    /**
     * The SDK's MapStatus also carries rotate and overlook; this stub's has only target and zoom,
     * so these conversions ignore rotation and tilt.
     */
    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    static double worldX(double lng, float zoom) {
        return (lng + 180) / 360 * worldSize(zoom);
    }

    static double worldY(double lat, float zoom) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    public LatLng fromScreenLocation(Point p) {
        double size = worldSize(status.zoom);
        double x = worldX(status.target.longitude, status.zoom) + p.x - width / 2.0;
        double y = worldY(status.target.latitude, status.zoom) + p.y - height / 2.0;
        double lng = x / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lng);
    }

    public Point toScreenLocation(LatLng p) {
        double x = worldX(p.longitude, status.zoom) - worldX(status.target.longitude, status.zoom) + width / 2.0;
        double y = worldY(p.latitude, status.zoom) - worldY(status.target.latitude, status.zoom) + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }
}
