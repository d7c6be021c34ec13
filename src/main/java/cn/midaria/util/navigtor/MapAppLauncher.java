/*
 * Starts turn-by-turn navigation from one point to another. launch opens the in-app
 * NaviGuideActivity with a two-node route in BD09LL. The other two methods send a view intent
 * bound to an external map app's package and throw ActivityNotFoundException when that app is
 * missing. openAmap converts both points from BD09 to GCJ-02 first.
 */
package cn.midaria.util.navigtor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.midaria.activity.NaviGuideActivity;

import com.baidu.navisdk.adapter.BNRoutePlanNode;

import java.util.ArrayList;

/**
 * 启动导航：站内导航页，或已安装的百度地图、高德地图（可能抛出 ActivityNotFoundException）
 */
public class MapAppLauncher {

    /** 打开站内导航页，起点在前，终点在后 */
    public static void launch(Context context, double fromLat, double fromLng, double toLat, double toLng) {
        ArrayList<BNRoutePlanNode> nodes = new ArrayList<>();
        // BNRoutePlanNode takes longitude before latitude, the reverse of this method's
        // parameters.
        nodes.add(new BNRoutePlanNode(fromLng, fromLat, "我的位置", null, BNRoutePlanNode.CoordinateType.BD09LL));
        nodes.add(new BNRoutePlanNode(toLng, toLat, "目的地", null, BNRoutePlanNode.CoordinateType.BD09LL));
        Bundle bundle = new Bundle();
        // The node list goes into a Bundle under KEY_NODES, and that Bundle goes under KEY_DATA,
        // so the reader must unwrap both levels.
        bundle.putSerializable(NaviGuideActivity.KEY_NODES, nodes);
        Intent intent = new Intent(context, NaviGuideActivity.class);
        intent.putExtra(NaviGuideActivity.KEY_DATA, bundle);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 百度地图驾车导航，坐标为 bd09ll */
    public static void openBaiduMap(Activity activity, double fromLat, double fromLng, double toLat, double toLng) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=" + fromLat + "," + fromLng
                + "&destination=" + toLat + "," + toLng + "&coord_type=bd09ll&mode=driving"));
        // Binding the package stops other apps from answering the intent, which is why a missing
        // app throws instead of offering a chooser.
        intent.setPackage("com.baidu.BaiduMap");
        activity.startActivity(intent);
    }

    /** 高德地图驾车导航，坐标先由 bd09 转为 gcj02 */
    public static void openAmap(Activity activity, double fromLat, double fromLng, double toLat, double toLng) {
        double[] from = bd09ToGcj02(fromLat, fromLng);
        double[] to = bd09ToGcj02(toLat, toLng);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://route?sourceApplication=" + activity.getPackageName()
                + "&slat=" + from[0] + "&slon=" + from[1] + "&dlat=" + to[0] + "&dlon=" + to[1] + "&dev=0&t=0"));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.autonavi.minimap");
        activity.startActivity(intent);
    }

    /**
     * Returns latitude at index 0 and longitude at index 1, the order openAmap reads for slat/slon
     * and dlat/dlon.
     */
    private static double[] bd09ToGcj02(double lat, double lng) {
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }
}
