// Stand-in for the Baidu Map SDK's RouteLine (com.baidu.mapapi.search.core); own code written from the app's callers.
package com.baidu.mapapi.search.core;

import java.util.List;

/** A planned route: its steps, whole distance (metres) and duration (seconds). */
public class RouteLine<T extends RouteStep> {
    private List<T> steps;
    private RouteNode starting;
    private RouteNode terminal;
    private int distance;
    private int duration;

    protected void setSteps(List<T> steps) {
        this.steps = steps;
        starting = steps.get(0).getEntrance();
        terminal = steps.get(steps.size() - 1).getExit();
        distance = 0;
        duration = 0;
        for (T step : steps) {
            distance += step.getDistance();
            duration += step.getDuration();
        }
    }

    public List<T> getAllStep() {
        return steps;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
