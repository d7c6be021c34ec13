/*
 * No-op implementation of every route-plan callback, so a caller of MapUtil.searchRoute overrides
 * only the result it asked for.
 */
package cn.midaria.util.map;

import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

/**
 * 路线检索监听的空实现，使用者只覆写需要的结果
 */
public class SimpleOnGetRoutePlanResultListener implements OnGetRoutePlanResultListener {

    /**
     * Receives the result of MapUtil's two-node searchRoute, which runs a walking search.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
    }

    /**
     * Receives the result of MapUtil's list-based searchRoute, which runs a driving search with
     * pass-by points.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult result) {
    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult result) {
    }
}
