// Stand-in for the Baidu Map SDK's WalkingRouteLine (com.baidu.mapapi.search.route); own code written from the app's callers.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Straight legs between the nodes; distance is 1.2 times the great-circle distance, at 4.5 km/h. */
public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {
    static final double FACTOR = 1.2;
    static final double SPEED = 4.5 / 3.6;

    WalkingRouteLine(List<LatLng> nodes) {
        List<WalkingStep> steps = new ArrayList<WalkingStep>();
        for (int i = 1; i < nodes.size(); i++) {
            steps.add(new WalkingStep(nodes.get(i - 1), nodes.get(i)));
        }
        setSteps(steps);
    }

    public static class WalkingStep extends RouteStep {
        WalkingStep(LatLng from, LatLng to) {
            int d = (int) Math.round(DistanceUtil.getDistance(from, to) * FACTOR);
            set(Arrays.asList(from, to), d, (int) Math.round(d / SPEED));
        }
    }
}
