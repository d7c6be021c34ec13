/*
 * Shows a progress alert while the navigation SDK starts up and plans a route through the nodes
 * given to newInstance. When navigation is ready, it swaps in a map fragment and goes full screen.
 * Control runs onCreate (reads the nodes and creates NaviRouteManager), then onViewCreated
 * (initNavi), then initListener.initSuccess (routePlan), then the NaviCallback methods the manager
 * calls back. The navigating flag, which only hideAlert sets to false, decides whether back exits
 * the activity or goes to the map fragment.
 */
package cn.midaria.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.midaria.R;
import cn.midaria.activity.NaviGuideActivity;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.navigtor.MapAppLauncher;
import cn.midaria.util.navigtor.NaviMapFragment;
import cn.midaria.util.navigtor.NaviRouteManager;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;

import java.io.Serializable;
import java.util.List;

public class NaviGuideFragment extends BaseFragment implements NaviGuideActivity.BackHandler, NaviRouteManager.NaviCallback {

    @BindView(R.id.navi_container)
    FrameLayout container;
    @BindView(R.id.alert_layout)
    LinearLayout alertLayout;
    @BindView(R.id.iv_progress)
    ImageView progressView;
    @BindView(R.id.tv_alert)
    TextView tvAlert;

    private AnimationDrawable progressAnimation;

    private NaviMapFragment mapFragment;
    NaviRouteManager navigator;
    List<BNRoutePlanNode> routePlanNodes;

    /**
     * Starts true, so back exits the page until hideAlert has run.
     */
    boolean navigating = true;

    public static NaviGuideFragment newInstance(List<BNRoutePlanNode> routePlanNodes) {
        NaviGuideFragment fragment = new NaviGuideFragment();
        Bundle bundle = new Bundle();
        // The list must be Serializable at runtime, or this cast throws ClassCastException.
        bundle.putSerializable("key_nodes", (Serializable) routePlanNodes);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only newInstance sets the arguments. A fragment created any other way has none, and this
        // line throws.
        routePlanNodes = (List<BNRoutePlanNode>) getArguments().getSerializable("key_nodes");

        navigator = new NaviRouteManager(getActivity(), this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_navi_guide;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The image's drawable must be an AnimationDrawable, or the cast fails. showAlert starts
        // it and hideAlert stops it.
        progressAnimation = (AnimationDrawable) progressView.getDrawable();
        // initListener is a field set at construction, so it already exists here. The bound views
        // the callbacks use exist because onCreateView ran first.
        navigator.initNavi(initListener);
    }

    @Override
    public void handleBack() {
        // Example: before navigation is ready, navigating is true and back finishes the activity.
        // After the fade-out has run hideAlert, navigating is false, and with the map fragment
        // attached, back goes to mapFragment.handleBack.
        if (navigating || mapFragment == null || mapFragment.isDetached()) {
            exitPage();
        } else {
            mapFragment.handleBack();
        }
    }

    private BaiduNaviManager.NaviInitListener initListener = new BaiduNaviManager.NaviInitListener() {
        @Override
        public void onAuthResult(int i, String s) {

        }

        @Override
        public void initStart() {

        }

        @Override
        public void initSuccess() {
            // Route planning starts only after a successful init. The auth, start and failure
            // callbacks do nothing.
            navigator.routePlan(routePlanNodes, null);
        }

        @Override
        public void initFailed() {

        }
    };

    @Override
    public void onNavigationStart() {
        showAlert();
    }

    @Override
    public void onNavigationStop() {
        hideAlert();
    }

    @Override
    public void onNavigationReady() {
        // The map is committed first. The alert then fades out over it and hides itself when the
        // animation ends.
        showMapFragment();
        fadeOutAlert();
        setFullScreen();
    }

    @Override
    public void onChooseClient() {
        showClientChooser();
    }

    private void showClientChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle("选择客户端启动导航");
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitPage();
            }
        });
        builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitPage();
            }
        });

        String[] items = {"百度地图","高德地图"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    // The first node is the start and the last is the destination. An empty list
                    // makes get(0) throw, which the outer catch turns into the general failure
                    // toast.
                    BNRoutePlanNode startNode = routePlanNodes.get(0);
                    BNRoutePlanNode endNode = routePlanNodes.get(routePlanNodes.size() - 1);
                    switch (which) {
                        case 0:
                            try {
                                MapAppLauncher.openBaiduMap(getActivity(), startNode.getLatitude(), startNode.getLongitude(), endNode
                                        .getLatitude(), endNode.getLongitude());
                            } catch (ActivityNotFoundException e) {
                                // ActivityNotFoundException means no installed app handles the
                                // launch. It is caught for each choice so that the matching
                                // not-installed message is shown.
                                ToastUtil.showError(getActivity(), "您还没有安装百度地图");
                            }
                            break;
                        case 1:
                            try {
                                MapAppLauncher.openAmap(getActivity(), startNode.getLatitude(), startNode.getLongitude(), endNode.getLatitude(),
                                        endNode.getLongitude());
                            } catch (ActivityNotFoundException e) {
                                ToastUtil.showError(getActivity(), "您还没有安装高德地图");
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e1) {
                    ToastUtil.showError(getActivity(), "导航失败，请稍后再试");
                }
                // Runs whichever branch above was taken, so the page closes once an item is
                // picked.
                exitPage();
            }
        });
        builder.show().setCanceledOnTouchOutside(true);
    }

    private void showAlert() {
        progressAnimation.start();
        alertLayout.setVisibility(View.VISIBLE);
    }

    private void hideAlert() {
        // Clearing navigating here is what hands later back presses to the map fragment.
        navigating = false;
        progressAnimation.stop();
        alertLayout.setVisibility(View.GONE);
    }

    private void fadeOutAlert() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation alone does not change visibility, so hideAlert makes the layout
                // GONE and stops the progress animation when the fade ends.
                hideAlert();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alertLayout.startAnimation(animation);
    }

    private void showMapFragment() {
        mapFragment = NaviMapFragment.newInstance();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.navi_container, mapFragment);
        transaction.setCustomAnimations(R.anim.fast_fade_in, 0);
        // commitAllowingStateLoss lets the transaction go through even after the activity's state
        // was saved, at the risk of it being dropped on restore.
        transaction.commitAllowingStateLoss();
    }

    private void setFullScreen() {
        // Applies to the host activity's window, so it stays full screen until that activity
        // clears the flag or finishes.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void exitPage() {
        // Finishes the whole host activity, not only this fragment.
        getActivity().finish();
    }

}
