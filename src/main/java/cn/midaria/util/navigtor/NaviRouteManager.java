/*
 * Wraps the navigation SDK for one navigation page. initNavi starts the engine, forwards every
 * init event to the caller's listener, and also asks NaviCallback for an external map when init
 * fails. routePlan always reports onNavigationStart first, then launches route planning. Without a
 * custom listener, its outcome becomes onNavigationReady, or onNavigationStop followed by
 * onChooseClient.
 */
package cn.midaria.util.navigtor;

import android.app.Activity;
import android.os.Environment;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;

import java.util.List;

/**
 * 导航引擎的初始化和算路，结果通过 NaviCallback 通知导航页
 */
public class NaviRouteManager {

    private static final String APP_FOLDER_NAME = "midaria";

    private final Activity activity;
    private final NaviCallback callback;

    public NaviRouteManager(Activity activity, NaviCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** 初始化导航引擎；初始化失败时让用户改用外部地图 */
    public void initNavi(final BaiduNaviManager.NaviInitListener listener) {
        // The SDK gets the external storage root and the app folder name for its data.
        BaiduNaviManager.getInstance().init(activity, Environment.getExternalStorageDirectory().getPath(), APP_FOLDER_NAME,
                new BaiduNaviManager.NaviInitListener() {
                    @Override
                    public void onAuthResult(int status, String msg) {
                        listener.onAuthResult(status, msg);
                    }

                    @Override
                    public void initStart() {
                        listener.initStart();
                    }

                    @Override
                    public void initSuccess() {
                        listener.initSuccess();
                    }

                    @Override
                    public void initFailed() {
                        listener.initFailed();
                        // Runs after the caller's listener, so the page learns about the failure
                        // before it is asked to pick a client.
                        callback.onChooseClient();
                    }
                });
    }

    /**
     * 按节点算路（第一个为起点，最后一个为终点）；listener 为 null 时结果交给 NaviCallback
     */
    public void routePlan(List<BNRoutePlanNode> nodes, BaiduNaviManager.RoutePlanListener listener) {
        // A caller-supplied listener fully replaces the default one, so onNavigationReady,
        // onNavigationStop and onChooseClient then fire only if that listener calls them;
        // onNavigationStart still fires.
        BaiduNaviManager.RoutePlanListener planListener = listener != null ? listener : routePlanListener;
        callback.onNavigationStart();
        // The || short-circuit skips launchNavigator when there are fewer than two nodes. The
        // failure callback then runs synchronously, inside this call.
        if (nodes == null || nodes.size() < 2
                || !BaiduNaviManager.getInstance().launchNavigator(activity, nodes, BaiduNaviManager.RoutePlanPreference.ROUTE_PLAN_MOD_RECOMMEND, true, planListener)) {
            planListener.onRoutePlanFailed();
        }
    }

    private final BaiduNaviManager.RoutePlanListener routePlanListener = new BaiduNaviManager.RoutePlanListener() {
        @Override
        public void onJumpToNavigator() {
            callback.onNavigationReady();
        }

        @Override
        public void onRoutePlanFailed() {
            // Stop is reported before the choice of an external map is offered.
            callback.onNavigationStop();
            callback.onChooseClient();
        }
    };

    public interface NaviCallback {
        /** 开始算路 */
        void onNavigationStart();

        /** 算路结束（失败） */
        void onNavigationStop();

        /** 算路成功，可以显示导航界面 */
        void onNavigationReady();

        /** 站内导航不可用，选择外部地图 */
        void onChooseClient();
    }
}
