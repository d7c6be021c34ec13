// Stand-in for the Baidu Map SDK's DrivingRouteLine (com.baidu.mapapi.search.route); own code written from the app's callers.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Straight legs between the nodes; distance is 1.3 times the great-circle distance, at 30 km/h. */
public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
    static final double FACTOR = 1.3;
    static final double SPEED = 30 / 3.6;

    DrivingRouteLine(List<LatLng> nodes) {
        List<DrivingStep> steps = new ArrayList<DrivingStep>();
        for (int i = 1; i < nodes.size(); i++) {
            steps.add(new DrivingStep(nodes.get(i - 1), nodes.get(i)));
        }
        setSteps(steps);
    }

    public static class DrivingStep extends RouteStep {
        DrivingStep(LatLng from, LatLng to) {
            int d = (int) Math.round(DistanceUtil.getDistance(from, to) * FACTOR);
            set(Arrays.asList(from, to), d, (int) Math.round(d / SPEED));
        }
    }
}
