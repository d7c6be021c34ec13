// Stand-in for the Baidu Navi SDK's BaiduNaviManager (com.baidu.navisdk.adapter); own code written from the app's callers.
package com.baidu.navisdk.adapter;

import android.app.Activity;

import com.baidu.mapapi.utils.StandInGeo;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation engine: init reports through NaviInitListener, and launchNavigator accepts a
 * route of two or more nodes for BNRouteGuideManager and reports through RoutePlanListener.
 * Answers come on the main looper.
 */
public class BaiduNaviManager {
    private static BaiduNaviManager instance;
    private boolean inited;
    private List<BNRoutePlanNode> route;

    public static synchronized BaiduNaviManager getInstance() {
        if (instance == null) {
            instance = new BaiduNaviManager();
        }
        return instance;
    }

    public void init(Activity activity, String sdcardRootPath, String appFolderName, final NaviInitListener listener) {
        StandInGeo.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.initStart();
                }
                inited = true;
                if (listener != null) {
                    listener.initSuccess();
                }
            }
        });
    }

    public boolean isNaviInited() {
        return inited;
    }

    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGPSNav,
                                   final RoutePlanListener listener) {
        if (!inited || nodes == null) {
            return false;
        }
        final List<BNRoutePlanNode> copy = new ArrayList<BNRoutePlanNode>(nodes);
        StandInGeo.post(new Runnable() {
            @Override
            public void run() {
                boolean ok = copy.size() >= 2 && !copy.contains(null);
                route = ok ? copy : null;
                if (listener != null) {
                    if (ok) {
                        listener.onJumpToNavigator();
                    } else {
                        listener.onRoutePlanFailed();
                    }
                }
            }
        });
        return true;
    }

    /** The route accepted by the last successful launchNavigator, or null. */
    List<BNRoutePlanNode> getRoute() {
        return route;
    }

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    public interface RoutePlanPreference {
        int ROUTE_PLAN_MOD_RECOMMEND = 1;
    }
}
