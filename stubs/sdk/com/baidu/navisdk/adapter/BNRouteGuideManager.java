// Stand-in for the Baidu Navi SDK's BNRouteGuideManager (com.baidu.navisdk.adapter); own code written from the app's callers.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.StandInGeo;

import java.util.List;
import java.util.Locale;

/** Guidance over the route BaiduNaviManager accepted: a plain view naming the route, ended by back. */
public class BNRouteGuideManager {
    private static BNRouteGuideManager instance;
    private OnNavigationListener listener;
    private boolean guiding;

    public static synchronized BNRouteGuideManager getInstance() {
        if (instance == null) {
            instance = new BNRouteGuideManager();
        }
        return instance;
    }

    /** The guidance view, or null when no route was accepted. */
    public View onCreate(Activity activity, OnNavigationListener listener) {
        List<BNRoutePlanNode> route = BaiduNaviManager.getInstance().getRoute();
        if (route == null) {
            return null;
        }
        this.listener = listener;
        guiding = true;
        double meters = 0;
        for (int i = 1; i < route.size(); i++) {
            meters += DistanceUtil.getDistance(point(route.get(i - 1)), point(route.get(i)));
        }
        BNRoutePlanNode end = route.get(route.size() - 1);
        TextView view = new TextView(activity);
        view.setText(String.format(Locale.US, "%s %.1f km", end.getName() == null ? "" : end.getName(), meters / 1000));
        return view;
    }

    private static LatLng point(BNRoutePlanNode node) {
        return new LatLng(node.getLatitude(), node.getLongitude());
    }

    public void onDestroy() {
        guiding = false;
        listener = null;
    }

    /** Ends the guidance and reports it through onNaviGuideEnd. */
    public void onBackPressed(boolean isNeedDialog) {
        if (!guiding) {
            return;
        }
        guiding = false;
        final OnNavigationListener l = listener;
        StandInGeo.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onNaviGuideEnd();
                }
            }
        });
    }

    public interface OnNavigationListener {
        void onNaviGuideEnd();

        void notifyOtherAction(int actionType, int arg1, int arg2, Object obj);
    }
}
