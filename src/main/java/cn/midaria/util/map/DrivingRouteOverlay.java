/*
 * Draws one driving route on a BaiduMap and then frames it. setRouteLine stores the route.
 * addToMap places start and end markers and one polyline built from every step's way points,
 * recording all of those positions in points. zoomToSpan fits the camera to those recorded points,
 * so it only has an effect after addToMap. Subclasses change icons, extra data, width and colour
 * by overriding the getters.
 */
package cn.midaria.util.map;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层：起终点标注和路线折线，子类可定制图标、附加信息、线宽和颜色
 */
public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {

    protected BaiduMap baiduMap;
    private DrivingRouteLine routeLine;
    /**
     * Filled by addToMap and read by zoomToSpan; it is cleared at the start of each addToMap call.
     */
    private final List<LatLng> points = new ArrayList<>();

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setRouteLine(DrivingRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    public void addToMap() {
        if (baiduMap == null || routeLine == null) {
            return;
        }
        points.clear();
        if (routeLine.getStarting() != null) {
            // The start location is recorded for zooming even when no start icon is supplied.
            addMarker(routeLine.getStarting().getLocation(), getStartIcon(), getStartBundle());
        }
        if (routeLine.getTerminal() != null) {
            addMarker(routeLine.getTerminal().getLocation(), getEndIcon(), getEndBundle());
        }
        List<LatLng> line = new ArrayList<>();
        if (routeLine.getAllStep() != null) {
            for (DrivingRouteLine.DrivingStep step : routeLine.getAllStep()) {
                if (step.getWayPoints() != null) {
                    line.addAll(step.getWayPoints());
                }
            }
        }
        // A polyline needs at least two points. A lone way point is still added to points, so the
        // zoom includes it.
        if (line.size() >= 2) {
            baiduMap.addOverlay(new PolylineOptions().points(line).width(getLineWidth()).color(getLineColor()));
        }
        points.addAll(line);
    }

    private void addMarker(LatLng position, BitmapDescriptor icon, Bundle extra) {
        if (position == null) {
            return;
        }
        // The position is counted before the icon check, so a null icon drops the marker but not
        // its effect on zoomToSpan.
        points.add(position);
        if (icon != null) {
            MarkerOptions options = new MarkerOptions().position(position).icon(icon);
            if (extra != null) {
                options.extraInfo(extra);
            }
            baiduMap.addOverlay(options);
        }
    }

    /** 缩放地图使整条路线可见 */
    public void zoomToSpan() {
        if (baiduMap == null || points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        // The camera is animated to the bounds of every recorded point, so the whole route stays
        // in view.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    /**
     * A null icon means no start marker is drawn; the same holds for getEndIcon.
     */
    public BitmapDescriptor getStartIcon() {
        return null;
    }

    public BitmapDescriptor getEndIcon() {
        return null;
    }

    public Bundle getStartBundle() {
        return null;
    }

    public Bundle getEndBundle() {
        return null;
    }

    public int getLineColor() {
        // Colour as an ARGB int, passed straight to PolylineOptions.color.
        return 0xB23A7BF2;
    }

    public int getLineWidth() {
        return 10;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
