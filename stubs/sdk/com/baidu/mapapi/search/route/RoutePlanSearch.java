// Stand-in for the Baidu Map SDK's RoutePlanSearch (com.baidu.mapapi.search.route); own code written from the app's callers.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.StandInGeo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Driving and walking routes over the given nodes, answered on the main looper. */
public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final DrivingRouteResult result = new DrivingRouteResult();
        // Routes are built here, offline, as straight legs through these nodes. The SDK instead
        // sends the request to Baidu's route service over the network, and its results follow the
        // road network.
        List<LatLng> nodes = nodes(option.from, option.passBy, option.to);
        if (nodes == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.routeLines = Collections.singletonList(new DrivingRouteLine(nodes));
        }
        StandInGeo.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final WalkingRouteResult result = new WalkingRouteResult();
        List<LatLng> nodes = nodes(option.from, null, option.to);
        if (nodes == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.routeLines = Collections.singletonList(new WalkingRouteLine(nodes));
        }
        StandInGeo.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }

    /** The nodes' positions in order, or null when any is missing. */
    private static List<LatLng> nodes(PlanNode from, List<PlanNode> passBy, PlanNode to) {
        List<PlanNode> all = new ArrayList<PlanNode>();
        all.add(from);
        if (passBy != null) {
            all.addAll(passBy);
        }
        all.add(to);
        List<LatLng> points = new ArrayList<LatLng>();
        for (PlanNode node : all) {
            if (node == null || node.getLocation() == null) {
                return null;
            }
            points.add(node.getLocation());
        }
        return points;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
