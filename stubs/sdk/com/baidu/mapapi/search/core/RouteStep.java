// Stand-in for the Baidu Map SDK's RouteStep (com.baidu.mapapi.search.core); own code written from the app's callers.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** One leg of a route, in metres and seconds. */
public class RouteStep {
    protected int distance;
    protected int duration;
    protected List<LatLng> wayPoints;
    protected RouteNode entrance;
    protected RouteNode exit;

    protected void set(List<LatLng> wayPoints, int distance, int duration) {
        this.wayPoints = wayPoints;
        this.distance = distance;
        this.duration = duration;
        entrance = RouteNode.location(wayPoints.get(0));
        exit = RouteNode.location(wayPoints.get(wayPoints.size() - 1));
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public List<LatLng> getWayPoints() {
        return wayPoints;
    }

    public RouteNode getEntrance() {
        return entrance;
    }

    public RouteNode getExit() {
        return exit;
    }
}
