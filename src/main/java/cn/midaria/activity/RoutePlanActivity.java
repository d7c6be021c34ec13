/*
 * Shows a driving route between two sites on a map. initData copies the start and end Site extras
 * into SiteInfo objects and finishes the screen if either lacks coordinates. initAfterViews sets
 * up the map and route search, then after a delay asks for a driving route. The result listener
 * draws the route with a RouteOverlay whose start and end markers carry the site data. Tapping
 * such a marker fetches the site's distance from the server and passes it to
 * MapMarkerHelper.selectCar, and onDestroy releases the map view and the search.
 */
package cn.midaria.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import butterknife.BindView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.Site;
import cn.midaria.model.SiteResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.MapMarkerHelper;
import cn.midaria.util.PermissionUtils;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.map.DrivingRouteOverlay;
import cn.midaria.util.map.MapUtil;
import cn.midaria.util.map.SimpleOnGetRoutePlanResultListener;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;

import java.util.HashMap;

/**
 * 显示路径的界面
 */

public class RoutePlanActivity extends BaseActivity implements BaiduMap.OnMapTouchListener {
    /**
     * Intent extra keys read in initData: the two site extras must hold Serializable Site objects
     * and the location extra a Parcelable LatLng.
     */
    public static final String KEY_START_POSITION = "key_start_position";
    public static final String KEY_END_POSITION = "key_end_position";
    public static final String KEY_MY_LOCATION = "key_my_location";

    @BindView(R.id.mapview)
    TextureMapView mMapView;
    private BaiduMap baiduMap;

    /**
     * Built in initData from the intent's sites; their lat and lng strings feed the delayed route
     * search, and the overlay's start and end bundles wrap them.
     */
    private SiteResponse.SiteInfo startInfo;
    private SiteResponse.SiteInfo endInfo;
    /**
     * Taken from the intent or, failing that, from MyApplication; it may still be null, in which
     * case the map is not moved and the distance request omits lat and lng.
     */
    private LatLng myLocation;

    private RoutePlanSearch routeSearch = null;

    /**
     * Scaled touch slop and the down-point coordinates, which onTouch compares to tell a drag from
     * a tap.
     */
    private int touchSlop;
    float touchDownX, touchDownY;

    private boolean destroyed = false;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_route_plan;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        Site start=null, end=null;
        Intent intent = getIntent();
        if (intent != null) {
            start = (Site) getIntent().getSerializableExtra(KEY_START_POSITION);
            end = (Site) getIntent().getSerializableExtra(KEY_END_POSITION);
            myLocation = getIntent().getParcelableExtra(KEY_MY_LOCATION);
        }

        // Fallback when the intent is missing or carries no location extra.
        if (myLocation == null) {
            myLocation = MyApplication.getInstance().getLocation();
        }

        // Both SiteInfo objects are always created, even when the extras are absent, so
        // hasCoordinates can be called on them without null checks; fillSiteInfo leaves one
        // unfilled when its Site is null.
        startInfo = new SiteResponse.SiteInfo();
        fillSiteInfo(startInfo, start);
        endInfo = new SiteResponse.SiteInfo();
        fillSiteInfo(endInfo, end);

        //check if the params is valid
        if (!startInfo.hasCoordinates() || !endInfo.hasCoordinates()) {
            // The delayed search runnable repeats this check before it parses any coordinates.
            finish();
            ToastUtil.show(this, R.string.warning_illegal_site);
        }
    }

    /**
     * Copies a Site into a SiteInfo as text and does nothing when either argument is null. Numbers
     * go through String.valueOf, so a latitude of 34.26 is stored as "34.26", which the delayed
     * search later reads back with Double.parseDouble.
     */
    private void fillSiteInfo(SiteResponse.SiteInfo startInfo, Site start) {
        if (startInfo != null) {
            if (start != null) {
                startInfo.setId("" + start.getId());
                startInfo.setAddress(StringUtil.nullToEmpty(start.getAddress()));
                startInfo.setDistance(StringUtil.nullToEmpty(String.valueOf(start.getDistance())));
                startInfo.setSiteName(StringUtil.nullToEmpty(start.getSiteName()));
                startInfo.setStartTimeForWork(StringUtil.nullToEmpty(start.getStartTimeForWork()));
                startInfo.setEndTimeForWork(StringUtil.nullToEmpty(start.getEndTimeForWork()));
                startInfo.setLat(StringUtil.nullToEmpty(String.valueOf(start.getLat())));
                startInfo.setLng(StringUtil.nullToEmpty(String.valueOf(start.getLng())));
            }
        }
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        setUpMap();

        if (myLocation != null) {
            // Centres the map on the user first; a successful route result later zooms to the
            // route's span instead.
            MapUtil.moveTo(baiduMap, myLocation);
        }

        // The route search starts one second after the views are set up. routeSearch is created in
        // setUpMap just above, so it exists by then. The destroyed flag stops a search from
        // running on a RoutePlanSearch that onDestroy has already destroyed.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!startInfo.hasCoordinates() || !endInfo.hasCoordinates()) {
                    return;
                }

                if (destroyed) {
                    return;
                }

                // Turns the stored lat and lng strings back into numbers; a string that is not a
                // valid number would throw here.
                LatLng start = new LatLng(Double.parseDouble(startInfo.getLat()), Double.parseDouble(startInfo.getLng()));
                LatLng end = new LatLng(Double.parseDouble(endInfo.getLat()), Double.parseDouble(endInfo.getLng()));

                PlanNode stNode = PlanNode.withLocation(start);
                PlanNode enNode = PlanNode.withLocation(end);

                // The result arrives later through routeResultListener, set on routeSearch in
                // setUpMap.
                routeSearch.drivingSearch((new DrivingRoutePlanOption())
                        .from(stNode)
                        .to(enNode));

            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the map view's pause and resume in step with the activity's.
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        routeSearch.destroy();
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float moveX = event.getX();
                float moveY = event.getY();
                boolean hasMovedX = Math.abs(moveX - touchDownX) > touchSlop;
                boolean hasMovedY = Math.abs(moveY - touchDownY) > touchSlop;
                if (hasMovedX || hasMovedY) {
                    baiduMap.hideInfoWindow();
                }
                break;
            }
            default:
                break;
        }
    }

    private void setUpMap() {
        // This assigns baiduMap and routeSearch. It must run before moveTo,
        // the delayed search and onDestroy, because they all use these fields. Rotation and
        // overlook gestures are turned off, so the map stays flat and north-up.
        baiduMap = mMapView.getMap();
        UiSettings uiSettings = baiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);

        routeSearch = RoutePlanSearch.newInstance();
        routeSearch.setOnGetRoutePlanResultListener(routeResultListener);
        baiduMap.setOnMapTouchListener(this);

    }

    /**
     * Guard passed to MapMarkerHelper.selectCar. check returns true only when both coarse and fine
     * location permissions are granted; otherwise it asks for both and returns false.
     */
    MapMarkerHelper.Guard locationPermissionRequest = new MapMarkerHelper.Guard() {
        @Override
        public boolean check() {
            boolean isPermitted = PermissionUtils.hasPermissions(RoutePlanActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            if (!isPermitted) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
            }
            return isPermitted;
        }
    };

    /**
     * Receives the driving search result. A null result or any error other than NO_ERROR shows a
     * not-found toast and returns; with no error the route is drawn and the map zoomed to fit it.
     */
    OnGetRoutePlanResultListener routeResultListener = new SimpleOnGetRoutePlanResultListener() {

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            //获取驾车线路规划结果

            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                //起终点或途经点地址有岐义
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {

                // A new overlay is made for each result and set as the map's marker click
                // listener, so taps on its start and end markers reach RouteOverlay.onMarkerClick.
                RouteOverlay overlay = new RouteOverlay(baiduMap);
                baiduMap.setOnMarkerClickListener(overlay);
                // Only the first returned route line is drawn.
                overlay.setRouteLine(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            }
        }

    };

    /**
     * Fetches a site's details from the server to refresh its distance before showing it. The
     * request sends type 1 and the site id, plus the user's position when known. On success only
     * the distance from the response is copied into the tapped site's own SiteInfo, which then
     * goes with the marker to MapMarkerHelper.selectCar. Every outcome dismisses the loading
     * indicator shown first.
     */
    private void requestRouteInfo(final Marker marker, final SiteResponse site) {

        showLoading();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        params.put("miteSiteId", site.getData().getId());
        if (myLocation != null) {
            params.put("lat", "" + myLocation.latitude);
            params.put("lng", "" + myLocation.longitude);
        }

        MyApplication.getServiceManager().findMiteSiteById(this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse msgObject) {
                dismissLoading();

                // The cast relies on SiteResponse.class passed below as the response type.
                SiteResponse response = (SiteResponse) msgObject;
                SiteResponse.SiteInfo info = site.getData();
                info.setDistance(response.getData().getDistance());
                site.setMsg(info);
                MapMarkerHelper.selectCar(RoutePlanActivity.this, site, marker, baiduMap, mMapView, myLocation,
                        locationPermissionRequest);
            }

            @Override
            public void showNetworkError(String errorCode, String errorMsg) {
                dismissLoading();
                RoutePlanActivity.this.showNetworkError(RoutePlanActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse resp) {
                dismissLoading();
                showToast(RoutePlanActivity.this, resp.getMsg().getText());
            }
        }, SiteResponse.class);
    }


    // 定制RouteOverlay
    private class RouteOverlay extends DrivingRouteOverlay {
        /**
         * The width starts as 7 dp and the constructor converts it to pixels; the constructor also
         * replaces the color's initial value with the color_route_plan_line resource.
         */
        int lineWidth = 7;

        @ColorInt
        int lineColor = 0xB2F94F84;

        public RouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
            lineWidth = DensityUtil.dpToPx(RoutePlanActivity.this, lineWidth);
            lineColor = getResources().getColor(R.color.color_route_plan_line);
        }

        @Override
        public BitmapDescriptor getStartIcon() {
            return BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_pin_get_car);
        }

        @Override
        public BitmapDescriptor getEndIcon() {
            return BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_pin_return_car);
        }

        /**
         * Wraps startInfo in a SiteResponse under the key "data", the same key onMarkerClick reads
         * from a marker's extra info; getEndBundle does the same for endInfo.
         */
        @Override
        public Bundle getStartBundle() {
            SiteResponse siteResponse = new SiteResponse();
            siteResponse.setMsg(startInfo);
            Bundle extra = new Bundle();
            extra.putSerializable("data", siteResponse);
            return extra;
        }

        @Override
        public Bundle getEndBundle() {
            SiteResponse siteResponse = new SiteResponse();
            siteResponse.setMsg(endInfo);
            Bundle extra = new Bundle();
            extra.putSerializable("data", siteResponse);
            return extra;
        }

        @Override
        public int getLineColor() {
            return lineColor;
        }

        @Override
        public int getLineWidth() {
            return lineWidth;
        }

        @Override
        public boolean onMarkerClick(final Marker marker) {
            Bundle extra = marker.getExtraInfo();
            if (extra != null) {
                SiteResponse data = (SiteResponse) extra.getSerializable("data");
                if (data != null) {
                    requestRouteInfo(marker, data);
                }

                MapUtil.moveTo(baiduMap, marker.getPosition());
            }
            return true;
        }
    }
}
