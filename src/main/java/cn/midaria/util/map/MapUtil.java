/*
 * Starts Baidu route searches and moves the map. Driving and walking searches each create a fresh
 * RoutePlanSearch, and the result arrives later through the listener's matching callback rather
 * than as a return value. moveTo animates the map to one point and ignores null arguments.
 */
package cn.midaria.util.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;

import java.util.ArrayList;
import java.util.List;

public class MapUtil {

    /** 每次检索用一个新的检索对象，不留静态引用，页面关闭后监听随之释放 */
    private static RoutePlanSearch getRouteSearch(OnGetRoutePlanResultListener listener) {
        RoutePlanSearch routeSearch = RoutePlanSearch.newInstance();
        routeSearch.setOnGetRoutePlanResultListener(listener);
        return routeSearch;
    }

    /**
     * 驾车路线：第一个点为起点，最后一个点为终点，中间的点为途经点；不足两个点时不检索
     */
    public static void searchRoute(List<PlanNode> nodes, OnGetRoutePlanResultListener listener) {
        if (nodes == null || nodes.size() < 2) {
            return;
        }
        // With four nodes, node 0 is the start, node 3 is the end, and nodes 1 and 2 become
        // pass-by points.
        DrivingRoutePlanOption option = new DrivingRoutePlanOption()
                .from(nodes.get(0))
                .to(nodes.get(nodes.size() - 1));
        if (nodes.size() > 2) {
            // The subList is copied because it is only a view of the caller's list.
            option.passBy(new ArrayList<>(nodes.subList(1, nodes.size() - 1)));
        }
        getRouteSearch(listener).drivingSearch(option);
    }

    /**
     * 步行路线，结果回到 onGetWalkingRouteResult
     */
    public static void searchRoute(PlanNode from, PlanNode to, OnGetRoutePlanResultListener listener) {
        getRouteSearch(listener).walkingSearch(new WalkingRoutePlanOption().from(from).to(to));
    }

    /** 地图移动到指定位置 */
    public static void moveTo(BaiduMap baiduMap, LatLng latLng) {
        if (baiduMap != null && latLng != null) {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
        }
    }
}
