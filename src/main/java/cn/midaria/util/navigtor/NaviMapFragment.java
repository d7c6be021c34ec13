/*
 * Hosts the navigation SDK's guidance view: onCreateView returns the view built by
 * BNRouteGuideManager and hands it a listener. When guidance ends, that listener finishes the host
 * activity. onDestroy and handleBack forward lifecycle and back presses to the same singleton.
 */
package cn.midaria.util.navigtor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.navisdk.adapter.BNRouteGuideManager;

/**
 * 承载导航引擎的诱导界面，返回键和销毁转交给引擎
 */
public class NaviMapFragment extends Fragment {

    public static NaviMapFragment newInstance() {
        return new NaviMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return BNRouteGuideManager.getInstance().onCreate(getActivity(), new BNRouteGuideManager.OnNavigationListener() {
            @Override
            public void onNaviGuideEnd() {
                // The activity can be null once the fragment has detached, so finish is skipped
                // then.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void notifyOtherAction(int actionType, int arg1, int arg2, Object obj) {
            }
        });
    }

    @Override
    public void onDestroy() {
        BNRouteGuideManager.getInstance().onDestroy();
        super.onDestroy();
    }

    /**
     * The host activity must call this from its own back handling; the fragment does not intercept
     * back presses itself.
     */
    public void handleBack() {
        BNRouteGuideManager.getInstance().onBackPressed(false);
    }
}
