/*
 * Runs the home map screen: a Baidu map whose markers come from one of three tabs, each fetching
 * its own site list for the current city and turning the response into a list of maps that
 * MapMarkerHelper draws. The first location fix, or a geocoded city picked in SwitchCityActivity,
 * sets currentCity and currentLatLng, and refreshCityData then centers the map and calls the
 * loader for currentTab. A tapped marker's "pos" extra indexes that tab's list to request site
 * details, which are handed back to MapMarkerHelper. Location, the cached list responses and the
 * list type for PointListActivity are shared through static fields in MapCache and these classes.
 * The screen also shows a pop-up ad pager, a charging-port panel and a one-time guide step.
 */
package cn.midaria.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Size;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.adapter.AroundServiceAdapter;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.MessageListResponse;
import cn.midaria.model.ServiceListResult;
import cn.midaria.model.ServiceRecord;
import cn.midaria.model.SiteListResponse;
import cn.midaria.model.SiteListResult;
import cn.midaria.model.SiteListResult2;
import cn.midaria.model.SiteResponse;
import cn.midaria.net.ApiUrls;
import cn.midaria.net.RequestCallback;
import cn.midaria.prefs.PrefStore;
import cn.midaria.util.AnalyticsUtil;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.HandlerRegistry;
import cn.midaria.util.ImageUtils;
import cn.midaria.util.MapMarkerHelper;
import cn.midaria.util.PermissionUtils;
import cn.midaria.util.ScreenUtils;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.UpdateManager;
import cn.midaria.util.map.MapCache;
import cn.midaria.widget.ChargingPanel;
import cn.midaria.widget.ChargingPortController;
import cn.midaria.widget.Cling;
import cn.midaria.widget.viewpagerindicator.CirclePageIndicator;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * initBaiduMap registers this activity for marker clicks, map clicks and map touches; map status
 * changes are sent to an anonymous listener there that only tracks mapMoving.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        BaiduMap.OnMapClickListener, BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMapTouchListener,
        BaiduMap.OnMarkerClickListener {
    /**
     * Static and false until the first fix after the client starts; it then becomes true unless
     * the fix's location type is 62 or 63. The locate button refuses to move the map while it is
     * false, and onPermissionGranted restarts location only while it is false.
     */
    public static boolean locationAvailable;

    /**
     * Set to the newest created activity in onCreate.
     */
    public static MainActivity instance;
    /**
     * Holds 1, TAB_CHARGE (2) or TAB_STATION (3); it picks which loader refreshCityData calls,
     * which list showMarkerDetail indexes and which detail call handles the response.
     */
    private int currentTab = 1;

    /**
     * City sent with every site request and shown as the toolbar title; starts as defaultCity in
     * initAfterViews and is replaced by the located city on the first fix or by a
     * SwitchCityActivity result.
     */
    private String currentCity;
    private TextView titleView;
    private View discountButton;
    private ImageView relationServiceButton;
    /**
     * One map per site from the latest response of each tab, filled in server order; a marker's
     * "pos" extra is used as an index into the list of the tab current at tap time, so a list must
     * stay in step with the markers drawn from it.
     */
    private List<Map<String, Object>> appointmentList;
    private List<Map<String, Object>> chargeList;
    private List<Map<String, Object>> stationList;
    // 默认城市
    private String defaultCity = "大连市";
    /**
     * Created in initBaiduMap; destroyed and recreated when the requestCode 101 result re-runs
     * initBaiduMap, and destroyed in onDestroy.
     */
    private GeoCoder geoCoder;

    /**
     * Filled by MainActivity$$ViewBinder from R.id.charging_panel.
     */
    @BindView(R.id.charging_panel)
    ChargingPanel mCharginPanel;
    /**
     * Built around mCharginPanel in initAfterViews; onResume and switchTab call reset on it, so
     * both rely on initAfterViews having run first.
     */
    private ChargingPortController chargingHelper;
    private LinearLayout aroundLayout;
    private ImageView aroundToggle;
    private TextView aroundTitle;
    private RecyclerView aroundList;
    private TextView aroundHideText;
    /**
     * The same instance is registered on every LocationClient that initBaiduMap creates and is
     * unregistered before that client is stopped.
     */
    public MyLocationListenner locationListener = new MyLocationListenner();
    /**
     * Status bar height in pixels, measured after the first layout pass; getViewCenter subtracts
     * it so guide targets line up below the status bar.
     */
    private int statusBarOffset = 0;

    /**
     * 声明百度地图相关变量
     */
    private TextureMapView mapView;
    private BaiduMap baiduMap;
    /**
     * 定义定位相关的变量
     */
    LocationClient locationClient;
    /**
     * Only the first fix after start, or after onPermissionGranted sets this back to true, sets
     * the city, title and map center and loads markers; later fixes, about every 20 seconds, only
     * move the location dot and update the cached location.
     */
    boolean firstLocate = true;
    /**
     * 定义地图状态相关变量
     */
    private LatLng currentLatLng;
    /**
     * Last successful forward geocode result; currentLatLng is taken from it.
     */
    private GeoCodeResult lastGeoResult;
    /**
     * 弹出地图广告相关变量
     */
    private View popView;
    private FrameLayout popLayout;

    /**
     * Passed to MapMarkerHelper with each site detail; returns true when both location permissions
     * are held, otherwise starts a permission request and returns false at once, before the user
     * answers.
     */
    MapMarkerHelper.Guard permissionChecker = new MapMarkerHelper.Guard() {
        @Override
        public boolean check() {
            boolean granted = true;
            if (!PermissionUtils.hasPermissions(
                    MainActivity.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                granted = false;

                requestPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION);
            }
            return granted;
        }
    };
    /**
     * tab
     */
    private LinearLayout tab1Layout;

    private LinearLayout tab2Layout;
    private LinearLayout tab3Layout;
    private ImageView tab3Icon;
    private LinearLayout tab4Layout;
    private ImageView tab4Icon;

    private TextView tab3Label;
    private TextView tab1Label;
    private TextView tab2Label;
    private ImageView tab1Icon;
    private ImageView tab2Icon;
    /**
     * Marker last tapped and the icon it had at that moment; every deselect path (info window
     * hidden, map tap, drag, status change, pause) passes both to MapMarkerHelper.setMarkerIcon.
     */
    private Marker selectedMarker;
    private BitmapDescriptor selectedMarkerIcon;
    private boolean popShown;
    private ImageView locateButton;
    /**
     * Position of the last ACTION_DOWN on the map, compared with later ACTION_MOVE positions
     * against touchSlop.
     */
    float touchDownX;
    float touchDownY;
    /**
     * True from the start to the end of a map status change; the discount button ignores clicks
     * while it is true.
     */
    private boolean mapMoving = false;

    /**
     * Starts true; each tap on aroundToggle flips it between showing the title and hint text and
     * showing the horizontal list.
     */
    boolean aroundCollapsed = true;
    private static final int TAB_CHARGE = 2;
    private static final int TAB_STATION = 3;
    /**
     * Used both by the title tap and by a site-list server message; onActivityResult accepts the
     * result only when resultCode is 1 and data is present.
     */
    private static final int REQUEST_SWITCH_CITY = 0x1;
    /**
     * Distance in pixels a touch must move in one axis before onTouch treats it as a drag.
     */
    private int touchSlop;
    private SiteListResult stationInfo;
    private SiteListResult2 chargeStationInfo;
    /**
     * City name from the latest fix, possibly empty; refreshCityData compares it with currentCity
     * to choose between the live position and the geocoded one.
     */
    private String locatedCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Read from ViewConfiguration so the drag threshold scales with screen density.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // 百度地图相关设置
        mapView = (TextureMapView) findViewById(R.id.bdMap);
        // Zoom buttons are hidden; zoom is set in code, for example the zoomTo(14f) after car
        // sites load.
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();

        tab1Layout = (LinearLayout) findViewById(R.id.tab1);
        tab2Layout = (LinearLayout) findViewById(R.id.tab2);
        tab3Layout = (LinearLayout) findViewById(R.id.tab3);
        tab4Layout = (LinearLayout) findViewById(R.id.tab4);
        tab1Icon = (ImageView) findViewById(R.id.ivTab1);
        tab2Icon = (ImageView) findViewById(R.id.ivTab2);
        tab3Icon = (ImageView) findViewById(R.id.ivTab3);
        tab4Icon = (ImageView) findViewById(R.id.ivTab4);
        tab1Label = (TextView) findViewById(R.id.tvTab1);
        tab2Label = (TextView) findViewById(R.id.tvTab2);
        tab3Label = (TextView) findViewById(R.id.tvTab3);
        tab3Label = (TextView) findViewById(R.id.tvTab4);

        locateButton = (ImageView) findViewById(R.id.ivLoca);

        popLayout = (FrameLayout) findViewById(R.id.flActivityPop);
        discountButton = findViewById(R.id.iv_hui);
        relationServiceButton = (ImageView) findViewById(R.id.ivRelationServise);

        aroundLayout = (LinearLayout) findViewById(R.id.ll_around_servise_main);
        aroundToggle = (ImageView) findViewById(R.id.img_around_servise);
        aroundTitle = (TextView) findViewById(R.id.tv_around_servise_title);
        aroundList = (RecyclerView) findViewById(R.id.recy_around_servise);
        aroundHideText = (TextView) findViewById(R.id.tv_aroud_servise_hide);
    }

    /**
     * A null or empty list hides the whole section and returns. Otherwise each call builds a new
     * horizontal layout manager and adapter and sets a new toggle listener; aroundCollapsed is not
     * reset, so the expanded or collapsed state carries over between calls.
     */
    private void showAroundServices(ArrayList<ServiceRecord> list) {
        if (list == null || list.size() <= 0) {
            aroundLayout.setVisibility(View.GONE);
            return;
        }
        aroundLayout.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        aroundList.setLayoutManager(linearLayoutManager);

        AroundServiceAdapter adapter = new AroundServiceAdapter(this);
        aroundList.setAdapter(adapter);

        adapter.setItems(list);

        aroundToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aroundCollapsed) {
                    aroundHideText.setVisibility(View.GONE);
                    aroundTitle.setVisibility(View.GONE);
                    aroundList.setVisibility(View.VISIBLE);
                    aroundToggle.setImageResource(R.drawable.home_return);

                    aroundCollapsed = false;
                } else {
                    aroundToggle.setImageResource(R.drawable.home_arrow);
                    aroundList.setVisibility(View.GONE);
                    aroundTitle.setVisibility(View.VISIBLE);
                    aroundHideText.setVisibility(View.VISIBLE);

                    aroundCollapsed = true;
                }
            }
        });

    }

    @Override
    protected void onPause() {
        // Closes any site info window and hands the selected marker its saved icon before the map
        // pauses, so the screen shows no open selection when it comes back.
        baiduMap.hideInfoWindow();
        MapMarkerHelper.setMarkerIcon(selectedMarker, selectedMarkerIcon);

        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-applies the highlight for currentTab, which also clears MapMarkerHelper.navigating,
        // before resuming the map.
        updateTabSelection(currentTab);
        mapView.onResume();
        super.onResume();

        refreshState();

        // Clears any charging result left from before the pause.
        chargingHelper.reset();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: the listener is unregistered before the client stops so no new fixes
        // arrive, and mapView is set to null last so onReceiveLocation drops any fix already on
        // its way.
        geoCoder.destroy();

        locationClient.unRegisterLocationListener(locationListener); // 注销掉监听
        locationClient.stop(); // 停止定位服务
        baiduMap.setMyLocationEnabled(false); // 设置定位图层不可见
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    private void geocodeCity(String cityName) {
        // The city name serves as both city and address; the answer arrives in
        // MyOnGetGeoCoderResultListener.onGetGeoCodeResult, which moves currentLatLng and
        // refreshes markers for currentCity.
        geoCoder.geocode(new GeoCodeOption().city(cityName).address(cityName));
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        // The three permission requests are posted 200 ms later; the outcomes come back through
        // onPermissionGranted and onPermissionDenied.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }, 200);

        long startTime = System.currentTimeMillis();
        Log.d("时间", "homeActivityInitPush: " + (System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
        initBaiduMap();

        long mapInitTime = System.currentTimeMillis();
        Log.d("时间", "onViewCreated: " + (mapInitTime - startTime));

        // The default city stays in effect until the first fix supplies a city, or is geocoded
        // then if the fix has no city.
        currentCity = defaultCity;
        appointmentList = new ArrayList<Map<String, Object>>();
        chargeList = new ArrayList<Map<String, Object>>();
        stationList = new ArrayList<Map<String, Object>>();

        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        tab3Layout.setOnClickListener(this);
        tab4Layout.setOnClickListener(this);
        locateButton.setOnClickListener(this);
        findViewById(R.id.tv_order).setOnClickListener(this);

        relationServiceButton.setOnClickListener(this);
        // Tapping the toolbar title opens SwitchCityActivity with the current city; the chosen
        // city comes back in onActivityResult under REQUEST_SWITCH_CITY.
        toolbar.setCenterTitleOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,
                        SwitchCityActivity.class);
                intent.putExtra("currentLocationCity", currentCity);
                startActivityForResult(intent, REQUEST_SWITCH_CITY);

            }
        });

        toolbar.inflateMenu(R.menu.menu_toolbar_main);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {


            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The list action forwards the current tab's last response to PointListActivity
                // along with a static listType of 1, 2 or 3 and the cached location; if that
                // response or currentLatLng is still null it shows a toast and breaks before
                // startActivity.
                switch (item.getItemId()) {
                    case R.id.action_list:
                        Intent intent = new Intent(MainActivity.this,
                                PointListActivity.class);
                        // Tab 1 reads the static MapCache.siteResponse, while tabs 2 and 3 read
                        // this activity's chargeStationInfo and stationInfo fields.
                        if (currentTab == 1) {
                            if (MapCache.siteResponse == null || currentLatLng == null) {
                                showToast(MainActivity.this, "数据还未加载完成，请稍后再试");
                                break;
                            }
                            intent.putExtra("pointBean", MapCache.siteResponse);
                            PointListActivity.listType = 1;

                        } else if (currentTab == 2) {
                            if (chargeStationInfo == null || currentLatLng == null) {
                                showToast(MainActivity.this, "数据还未加载完成，请稍后再试");
                                break;
                            }
                            intent.putExtra("pointBean", chargeStationInfo);
                            PointListActivity.listType = 2;
                        } else if (currentTab == 3) {
                            if (stationInfo == null || currentLatLng == null) {
                                showToast(MainActivity.this, "数据还未加载完成，请稍后再试");
                                break;
                            }
                            intent.putExtra("pointBean", stationInfo);
                            PointListActivity.listType = 3;
                        }
                        intent.putExtra("LATLNG", MapCache.cachedLocation);
                        startActivity(intent);
                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        // 软件相关的初始化
        HandlerRegistry.getDefaultHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The update check runs 800 ms after setup on the default handler, with false
                // passed to checkUpdate.
                new UpdateManager(MainActivity.this).checkUpdate(false);
            }
        }, 800);


        // The ad request runs once per initAfterViews; its result decides in showPopAds whether
        // the pop-up is built.
        loadAdvertisements();

        discountButton.setOnClickListener(this);


        // The controller wraps the bound panel and starts hidden; it is shown again on the charge
        // tab through dismissChargeInfo.
        chargingHelper = new ChargingPortController(this, mCharginPanel);
        chargingHelper.hide();

        // Posting to the decor view defers this until after the first layout pass. The status bar
        // height is then ready before showHomeGuide uses it to place the guide.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                statusBarOffset = ScreenUtils.getStatusBarHeight(MainActivity.this);
                showHomeGuide();
            }
        });

        long endTime = System.currentTimeMillis();
        Log.d("时间", "onViewCreated: " + (endTime - mapInitTime));


    }

    /**
     * Server messages and network errors are ignored so the home screen raises no popup for them;
     * only a success reaches showPopAds.
     */
    private void loadAdvertisements() {
        MyApplication.getServiceManager().getAllShowActivities(this, null, new RequestCallback() {
            @Override
            public void showServerMessage(BaseResponse response) {
                //	  不主动提醒消息，首页不显示弹窗
            }

            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
            }

            @Override
            public void onSuccess(BaseResponse response) {
                MessageListResponse listResponse = (MessageListResponse) response;

                showPopAds(listResponse);
            }
        }, MessageListResponse.class);
    }

    /**
     * Called from initAfterViews and again when the requestCode 101 result arrives with resultCode
     * 102; each call creates a new LocationClient and GeoCoder and registers the listeners again.
     */
    private void initBaiduMap() {
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setMyLocationEnabled(true);

        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapClickListener(this);
        baiduMap.setOnMapTouchListener(this);
        // This anonymous listener replaces the activity as the status listener, so the activity's
        // own onMapStatusChange methods are not the ones registered here.
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                mapMoving = true;
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                mapMoving = false;
            }
        });

        // The location layer uses the index_gps drawable in NORMAL mode with direction shown; each
        // fix sets direction to 100.
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.index_gps);
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
        baiduMap.setMyLocationConfigeration(config);

        UiSettings uiSettings = baiduMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);

        // 定位初始化
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // bd09ll coordinates match what the Baidu map draws, so fixes can be placed without
        // conversion.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);
        // Requests a fix every 20000 ms; only the first one after start reloads data because of
        // firstLocate.
        option.setScanSpan(20000);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);
        locationClient.setLocOption(option);
        locationClient.start();

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new MyOnGetGeoCoderResultListener());
    }

    /**
     * 根据city移动地图并按需刷新对应的地图marker
     */
    private void refreshCityData(String city, boolean isCacheAllow) {
        // Clears every overlay before recentering; the tab loader clears again before drawing.
        baiduMap.clear();
        LatLng location;
        // Target choice: with no located city use currentLatLng; when the current city is the
        // located one use the newest fix in MapCache; otherwise use currentLatLng, which for a
        // switched city is the geocoded point. Example: located in city A, user picks city B,
        // geocode sets currentLatLng to B, and the map centers on B.
        if (TextUtils.isEmpty(locatedCity)) {
            location = (currentLatLng);
        } else {
            if (currentCity.equals(locatedCity)) {
                location = (MapCache.cachedLocation);
            } else {
                location = (currentLatLng);
            }
        }

        // With no target nothing is centered and nothing loads; when isCacheAllow is false only
        // the centering happens, and every shown caller passes true.
        if (location != null) {
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(location);
            baiduMap.animateMapStatus(mapStatusUpdate);

            // 刷新点
            if (isCacheAllow) {
                // 车点
                if (currentTab == 1) {
                    loadSites(city);
                } else if (currentTab == 2) {
                    loadChargeStations(city);
                } else {
                    loadStationItems(city);
                }
            }
        }
    }

    private void refreshState() {
    }

    /**
     * Clears the map and the car-site list before the request so markers from another tab or an
     * older load are gone while loading; lng and lat are sent only once a fix exists.
     */
    public void loadSites(String city) {
        baiduMap.clear();
        appointmentList.clear();
        Map<String, String> params = new HashMap<String, String>();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("city", city);
        if (MapCache.cachedLocation != null) {
            params.put("lng", "" + MapCache.cachedLocation.longitude);
            params.put("lat", "" + MapCache.cachedLocation.latitude);
        }

        showLoading();

        MyApplication.getServiceManager().findMiteSite(this, params, new RequestCallback() {
            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                showToast(MainActivity.this, response.getMsg().getMessage());
                // Any server message code other than 4 sends the user to SwitchCityActivity to
                // pick another city; code 4 only shows the toast.
                if (response.getMsg().getCode() != 4) {
                    Intent intent = new Intent(MainActivity.this,
                            SwitchCityActivity.class);
                    intent.putExtra("currentLocationCity", currentCity);
                    startActivityForResult(intent, REQUEST_SWITCH_CITY);
                }
            }

            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
                dismissLoading();
                MainActivity.this.showNetworkError(MainActivity.this);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                // The response is cached statically so the list action in the toolbar can hand it
                // to PointListActivity.
                MapCache.siteResponse = (SiteListResponse) response;
                addSiteItems(MapCache.siteResponse);
                MapMarkerHelper.addCarSiteMarkers(appointmentList, baiduMap);
                // Zooms to level 14 one second after the markers are drawn, skipped if the
                // activity is finishing or paused by then.
                HandlerRegistry.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isPaused) {
                            MapStatusUpdate status = MapStatusUpdateFactory.zoomTo(14f);
                            baiduMap.animateMapStatus(status);
                        }
                    }
                }, 1000);
            }
        }, SiteListResponse.class);
    }

    /**
     * Copies each site into a map under the keys the marker helper and showMarkerDetail read; "id"
     * is the value sent as miteSiteId for tab 1. An empty list adds nothing.
     */
    private void addSiteItems(SiteListResponse info) {
        List<SiteListResponse.SiteItem> sitesList = info.getList();
        SiteListResponse.SiteItem siteItem;
        Map<String, Object> map;
        for (int i = 0; i < sitesList.size(); i++) {
            map = new HashMap<String, Object>();
            siteItem = sitesList.get(i);
            map.put("lat", siteItem.getLat());
            map.put("lng", siteItem.getLng());
            map.put("site_name", siteItem.getSiteName());
            map.put("useable", siteItem.getUseable());
            map.put("id", siteItem.getId());
            map.put("address", siteItem.getAddress());
            map.put("isNightReturnCar", siteItem.getIsNightReturnCar());
            map.put("isNightGetCar", siteItem.getIsNightGetCar());
            map.put("startTimeForWork", siteItem.getStartTimeForWork());
            map.put("endTimeForWork", siteItem.getEndTimeForWork());
            appointmentList.add(map);
        }
    }

    /**
     * Same flow as loadSites for tab 2: clear, request, keep the response in chargeStationInfo,
     * then convert it and draw its markers; server messages only toast.
     */
    public void loadChargeStations(String city) {
        baiduMap.clear();
        chargeList.clear();
        Map<String, String> params = new HashMap<String, String>();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("city", city);
        if (MapCache.cachedLocation != null) {
            params.put("lng", "" + MapCache.cachedLocation.longitude);
            params.put("lat", "" + MapCache.cachedLocation.latitude);
        }

        showLoading();

        MyApplication.getServiceManager().findSiteChargeList(this, params,
                new RequestCallback() {

                    @Override
                    public void showServerMessage(BaseResponse response) {
                        dismissLoading();
                        showToast(MainActivity.this, response.getMsg().getMessage());
                    }

                    @Override
                    public void showNetworkError(String errorCode, String errorMessage) {
                        dismissLoading();
                        MainActivity.this.showNetworkError(MainActivity.this);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        dismissLoading();
                        chargeStationInfo = (SiteListResult2) response;
                        addChargeItems(chargeStationInfo);
                        MapMarkerHelper.addChargeSiteMarkers(chargeList, baiduMap);
                    }
                }, SiteListResult2.class);
    }

    /**
     * The charge list stores its identifier under "chargeId", not "id", and showMarkerDetail reads
     * that key on tab 2.
     */
    private void addChargeItems(SiteListResult2 info) {
        List<SiteListResult2.SiteItem> siteList = info.getSiteList();
        SiteListResult2.SiteItem siteItem;
        Map<String, Object> map;
        for (int i = 0; i < siteList.size(); i++) {
            map = new HashMap<String, Object>();
            siteItem = siteList.get(i);
            map.put("lng", siteItem.getLng());
            map.put("lat", siteItem.getLat());
            map.put("siteName", siteItem.getSiteName());
            map.put("address", siteItem.getAddress());
            map.put("freeCounts", siteItem.getFreeCounts());
            map.put("chargeId", siteItem.getId());
            chargeList.add(map);
        }
    }

    /**
     * Same flow for tab 3; the response is kept in stationInfo for the toolbar list action.
     */
    public void loadStationItems(String city) {
        baiduMap.clear();
        stationList.clear();
        Map<String, String> params = new HashMap<String, String>();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("city", city);
        if (MapCache.cachedLocation != null) {
            params.put("lng", "" + MapCache.cachedLocation.longitude);
            params.put("lat", "" + MapCache.cachedLocation.latitude);
        }

        showLoading();

        MyApplication.getServiceManager().findParkList(this, params,
                new RequestCallback() {

                    @Override
                    public void showServerMessage(BaseResponse response) {
                        dismissLoading();
                        showToast(MainActivity.this, response.getMsg().getMessage());
                    }

                    @Override
                    public void showNetworkError(String errorCode, String errorMessage) {
                        dismissLoading();
                        MainActivity.this.showNetworkError(MainActivity.this);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        dismissLoading();
                        stationInfo = (SiteListResult) response;
                        addStationItems(stationInfo);
                        MapMarkerHelper.addParkSiteMarkers(stationList, baiduMap);
                    }
                }, SiteListResult.class);
    }

    /**
     * Tab 3 rows are keyed by "site_code", which showMarkerDetail sends as miteSiteId.
     */
    private void addStationItems(SiteListResult info) {
        List<SiteListResult.SiteInfo> siteList = info.getSiteList();
        SiteListResult.SiteInfo siteInfo;
        Map<String, Object> map;
        for (int i = 0; i < siteList.size(); i++) {
            map = new HashMap<String, Object>();
            siteInfo = siteList.get(i);
            map.put("lat", siteInfo.getLat());
            map.put("lng", siteInfo.getLng());
            map.put("siteName", siteInfo.getSiteName());
            map.put("num", siteInfo.getNum());
            map.put("site_code", siteInfo.getSiteCode());
            map.put("address", siteInfo.getAddress());
            stationList.add(map);
        }
    }


    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onNavigationClick(View view) {
        // The navigation button opens MeActivity; shouldFinishOnNavigation returns false, so this
        // screen stays.
        super.onNavigationClick(view);
        startActivity(new Intent(this, MeActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scan result: the "result" extra must be JSON with a factoryNo field, which goes to
        // chargingHelper.loadStation; any parse or lookup exception inside the try shows a
        // type-mismatch toast instead.
        if (requestCode == 25) {
            if (resultCode == MipcaActivityCapture.RESULT_SCAN) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result");
                try {
                    JSONObject mJSONObject = new JSONObject(result);
                    String factoryNo = mJSONObject.get("factoryNo").toString();
                    // 回调处理
                    chargingHelper.loadStation(factoryNo);
                } catch (Exception e) {
                    showToast(MainActivity.this, "二维码类型不匹配");
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 101) {
            // With resultCode 102 the location client and geocoder are torn down and initBaiduMap
            // builds new ones with the listeners registered again.
            if (resultCode == 102) {
                locationClient.unRegisterLocationListener(locationListener);
                locationClient.stop();
                geoCoder.destroy();
                initBaiduMap();
                int goMainActivity = data.getIntExtra("goMainActivity", 0x4d);
                if (goMainActivity == 0x21) {
                }
            }
        } else if (requestCode == REQUEST_SWITCH_CITY && resultCode == 1 && data != null) {
            String cityName = data.getStringExtra("cityName");
            if (cityName != null) {
                currentCity = cityName;
                toolbar.setTitle(currentCity);
                MyApplication.getInstance().setCity(currentCity);
                // 城市变更根据城市定位到相应位置
                geocodeCity(currentCity);
            }
        }
    }

    @Override
    protected boolean shouldFinishOnNavigation() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Locate, tab and order buttons share this handler; tab4 and tv_order both open the order
        // list.
        switch (v.getId()) {
            case R.id.ivRelationServise:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", ApiUrls.INTELLIGENT_SERVICE_URL);

                startActivity(intent);
                break;
            case R.id.ivLoca:
                // Without a usable first fix the cached location may be missing, so the button
                // shows a long toast instead of animating.
                if (!locationAvailable) {
                    Toast.makeText(this,
                            "为给您提供最好的服务，请开启定位权限", Toast.LENGTH_LONG).show();
                    return;
                }
                MapStatusUpdate update = MapStatusUpdateFactory
                        .newLatLng(MapCache.cachedLocation);
                baiduMap.animateMapStatus(update);

                break;
            case R.id.tab1:
                switchTab(1);
                AnalyticsUtil.onEvent(this, "evt_appointment_home");
                break;
            case R.id.tab2:
                switchTab(2);
                AnalyticsUtil.onEvent(this, "evt_charge_battery");
                break;
            case R.id.tab3:
                switchTab(3);
                break;
            case R.id.tab4:
            case R.id.tv_order:
                startActivity(new Intent(MainActivity.this, OrderListTabActivity.class));
                break;
            case R.id.iv_hui:
                // A tap that arrives while the map is still moving is dropped.
                if (!mapMoving) {
                    startActivity(new Intent(MainActivity.this, DiscountListActivity.class));
                }
                break;
        }
    }

    private void showPopAds(MessageListResponse listResponse) {
        // The pop-up is built only when isShowTop is 1 and no popView exists yet, so later
        // responses with the flag set do not rebuild it.
        if (1 == listResponse.getIsShowTop()) {
            if (popView == null) {
                // The layout stays invisible until AdPagerAdapter reports the first image loaded,
                // so a pop-up whose images all fail is never seen.
                popLayout.setVisibility(View.INVISIBLE);
                int screenWidth = ScreenUtils.getScreenWidth(this);
                int width = (int) (screenWidth * 0.6);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) (width * 1.4));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                popView = View.inflate(this, R.layout.view_main_pop, null);
                ViewPager adsViewPager = (ViewPager) popView.findViewById(R.id.avr_viewpager);
                ImageView closeView = (ImageView) popView.findViewById(R.id.ivClose);
                CirclePageIndicator circlePageIndicator = (CirclePageIndicator) popView
                        .findViewById(R.id.indicator);

                ArrayList<MessageListResponse.MessageItem> list = listResponse.getList();
                if (list.size() > 0) {
                    AdPagerAdapter adPagerAdapter = new AdPagerAdapter(this, list);
                    adsViewPager.setAdapter(adPagerAdapter);
                    adPagerAdapter.notifyDataSetChanged();
                    circlePageIndicator.setViewPager(adsViewPager);
                } else {
                    AdPagerAdapter adPagerAdapter = new AdPagerAdapter(this, list);
                    adsViewPager.setAdapter(adPagerAdapter);
                    adPagerAdapter.notifyDataSetChanged();
                    CirclePageIndicator indicator = (CirclePageIndicator) popView.findViewById(R.id.indicator);
                    indicator.setViewPager(adsViewPager);
                }

                // popView is added to popLayout here, and the close button, a tap on the view and
                // a tap on any ad image each hide the layout and remove it.
                popLayout.addView(popView);

                // 为子View设置响应
                closeView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AnalyticsUtil.onEvent(MainActivity.this, "evt_advertisement_close");
                        popLayout.setVisibility(View.GONE);
                        popLayout.removeView(popView);
                    }
                });

                popView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.onEvent(MainActivity.this, "evt_advertisement_home");
                        popLayout.setVisibility(View.GONE);
                        popLayout.removeView(popView);
                    }
                });
            }
        } else {
            // When the flag is not 1, an existing pop-up is hidden and detached.
            if (popView != null) {
                popLayout.setVisibility(View.GONE);
                popLayout.removeView(popView);
            }


        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Location callback: ignores null fixes and fixes after onDestroy cleared mapView, then
         * does all work on the UI thread because it touches the map, toolbar and fields that the
         * UI thread also uses.
         */
        @Override
        public void onReceiveLocation(final BDLocation bdLocation) {
            // map view 销毁后不在处理新接收的位置
            if (bdLocation == null || mapView == null)
                return;

            runOnUiThread(new Runnable() {
                public void run() {

                    // Recorded on every fix, even an empty city, so refreshCityData and the app
                    // city follow the latest fix.
                    locatedCity = bdLocation.getCity();

                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(bdLocation.getRadius()).direction(100)
                            .latitude(bdLocation.getLatitude())
                            .longitude(bdLocation.getLongitude()).build();

                    baiduMap.setMyLocationData(locData);
                    // Every fix refreshes the cached location used by requests, the locate button,
                    // marker details and PointListActivity.
                    MapCache.cachedLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                    MyApplication.getInstance().setCity(locatedCity);
                    MyApplication.getInstance().setLocation(MapCache.cachedLocation);

                    // The block below runs once per start because firstLocate is cleared first; it
                    // fixes currentLatLng at the first position.
                    if (firstLocate) {
                        firstLocate = false;
                        currentLatLng = MapCache.cachedLocation;
                        // A location type of 62 or 63 leaves locationAvailable false; any other
                        // type sets it true.
                        if (bdLocation.getLocType() != 62 && bdLocation.getLocType() != 63) {

                            locationAvailable = true;
                        } else {

                            locationAvailable = false;
                        }

                        // With no city in the fix the default city is kept and geocoded, so the
                        // markers load once the geocode answers; otherwise the located city
                        // becomes current, its markers load at once and the position is reported
                        // through addCustomerLocate.
                        if (TextUtils.isEmpty(locatedCity)) {
                            toolbar.setTitle(currentCity);
                            MyApplication.getInstance().setCity(currentCity);
                            geocodeCity(currentCity);
                        } else {
                            currentCity = locatedCity;
                            toolbar.setTitle(locatedCity);
                            refreshCityData(locatedCity, true);
                            MyApplication.getServiceManager().addCustomerLocate(MainActivity.this, locatedCity, currentLatLng.latitude
                                    + "", currentLatLng.longitude + "", null);

                        }

                    }
                }
            });
        }

        /**
         * Required by the listener type; hotspot messages are ignored.
         */
        public void onConnectHotSpotMessage(String s, int i) {
        }


    }

    /**
     * Receives answers to geocodeCity; reverse geocoding is not requested.
     */
    public class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

        /**
         * A null result or any error shows a not-found toast and leaves the map and markers as
         * they were.
         */
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                showToast(MainActivity.this, "抱歉,没有找到结果");
            } else {
                lastGeoResult = result;

                // The geocoded point becomes the target refreshCityData uses whenever currentCity
                // differs from locatedCity or no city was located.
                currentLatLng = (result.getLocation());

                refreshCityData(currentCity, true);
            }
        }

        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        }

    }

    /**
     * Pages one ad image per item in the list passed from showPopAds and shows the hidden
     * popLayout once the first image loads.
     */
    class AdPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private List<MessageListResponse.MessageItem> adList;
        private Context context;
        private int screenWidth = 1080;
        private int imageWidth = 120;
        /**
         * Makes sure the layout is shown only once, however many pages finish loading.
         */
        private boolean imageShown = false;

        public AdPagerAdapter(Context context, List<MessageListResponse.MessageItem> adList) {
            inflater = LayoutInflater.from(context);
            this.adList = adList;
            this.context = context;

            screenWidth = ScreenUtils.getScreenWidth(context);
            imageWidth = DensityUtil.dp2px(context, 120.0F);
        }

        /**
         * instantiateItem returns the page view itself as its key, so an identity check matches
         * page to view.
         */
        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == arg1;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Inflates one page, loads the item's image with the default placeholder for loading and
         * failure, and opens the item's link and subject in WebActivity when tapped.
         */
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = inflater.inflate(R.layout.item_pop_activity, null);
            ImageView iv = (ImageView) view.findViewById(R.id.ivr_Image1);
            ImageUtils.displayImageWithListener(adList.get(position).getImgUrlExt1(), iv,
                    R.drawable.iv_default_placeholder, R.drawable.iv_default_placeholder, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1,
                                                      Bitmap arg2) {
                            // Only a completed load reveals the pop-up; failed or cancelled loads
                            // leave it invisible.
                            if (!imageShown) {
                                popLayout.setVisibility(View.VISIBLE);
                                imageShown = true;
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }
                    });

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 进入URL
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", adList.get(position).getLinkUrl());
                    intent.putExtra("title", adList.get(position).getSubject());
                    context.startActivity(intent);

                    // The pop-up is closed after starting WebActivity so it is gone when the user
                    // returns.
                    popLayout.setVisibility(View.GONE);
                    popLayout.removeView(popView);
                }
            });

            container.addView(view);
            return view;
        }

        /**
         * An empty list gives no pages, no image ever completes, and popLayout stays invisible.
         */
        public int getCount() {
            return adList.size();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        baiduMap.hideInfoWindow();
        // Deselect the previous marker before recording the new one, otherwise its icon would be
        // lost when selectedMarkerIcon is overwritten.
        MapMarkerHelper.setMarkerIcon(selectedMarker, selectedMarkerIcon);

        selectedMarker = marker;
        // The icon is saved before showMarkerDetail hands the marker to MapMarkerHelper, so later
        // deselects can pass it back.
        selectedMarkerIcon = marker.getIcon();
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(marker.getPosition());
        baiduMap.animateMapStatus(update);
        showMarkerDetail(marker);

        // Returning true consumes the tap.
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        baiduMap.hideInfoWindow();
        MapMarkerHelper.setMarkerIcon(selectedMarker, selectedMarkerIcon);
    }

    /**
     * Returning false leaves POI taps unhandled by this activity.
     */
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public void onTouch(MotionEvent event) {
        // Deselects once a touch moves more than touchSlop from its down point in either axis.
        // Example: slop 24, down at (100, 100), move to (110, 130): dx 10, dy 30 > 24, so the info
        // window closes and the charge tab shows its panel again.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                if (Math.abs(moveX - touchDownX) > touchSlop
                        || Math.abs(moveY - touchDownY) > touchSlop) {
                    baiduMap.hideInfoWindow();
                    dismissChargeInfo();

                    MapMarkerHelper.setMarkerIcon(selectedMarker, selectedMarkerIcon);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        // Every map status change, including the animation started by a marker tap, closes the
        // info window and deselects.
        baiduMap.hideInfoWindow();

        MapMarkerHelper.setMarkerIcon(selectedMarker, selectedMarkerIcon);
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    /**
     * 在tab间切换
     */
    private void switchTab(int tab) {
        // Tapping the current tab does nothing, so its markers are not reloaded.
        if (tab == currentTab) {
            return;
        }

        // clear charge result
        chargingHelper.reset();
        // The charging result is cleared and the panel hidden on every tab change; the charge tab
        // shows the panel again below.
        chargingHelper.hide();

        if (tab == 1) {
            updateTabSelection(1);
            // currentTab must be set before refreshCityData, which picks the loader from it.
            currentTab = 1;

            refreshCityData(currentCity, true);
        } else if (tab == TAB_CHARGE) {
            updateTabSelection(TAB_CHARGE);
            currentTab = TAB_CHARGE;

            // Runs after currentTab becomes TAB_CHARGE, so its check passes and the charging panel
            // is shown.
            dismissChargeInfo();
            refreshCityData(currentCity, true);

            // The charge tab hides the nearby-services section.
            aroundLayout.setVisibility(View.GONE);
        } else if (tab == TAB_STATION) {
            updateTabSelection(TAB_STATION);
            currentTab = TAB_STATION;

            refreshCityData(currentCity, true);

        }
    }

    private void updateTabSelection(int index) {
        // Clears MapMarkerHelper.navigating on every tab highlight change, including each
        // onResume.
        MapMarkerHelper.navigating = false;
        // All three tabs are cleared first so exactly one is selected for indices 1 to 3 and none
        // for any other value; tab4 is never selected.
        clearTabSelection();
        switch (index) {
            case 1:
                // 上下车
                tab1Layout.setSelected(true);
                break;
            case 2:
                // 充电
                tab2Layout.setSelected(true);
                break;
            case 3:
                // 停车
                tab3Layout.setSelected(true);
                break;
            default:
                break;
        }
    }

    private void clearTabSelection() {
        tab1Layout.setSelected(false);
        tab2Layout.setSelected(false);
        tab3Layout.setSelected(false);
    }

    /**
     * Builds the detail request from the tapped marker: type "1", "2" or "3" from currentTab,
     * miteSiteId read from the matching list row, and the cached position when known.
     */
    private void showMarkerDetail(final Marker marker) {
        Map<String, String> params = new HashMap<String, String>();

        // "pos" is the row index in the current tab's list; tapping marker 3 on tab 2 sends
        // chargeList.get(3).get("chargeId").
        final int index = marker.getExtraInfo().getInt("pos");
        if (currentTab == 1) {
            params.put("type", "1");
            params.put("miteSiteId", appointmentList.get(index).get("id").toString());
            if (MapCache.cachedLocation != null) {
                params.put("lat", "" + MapCache.cachedLocation.latitude);
                params.put("lng", "" + MapCache.cachedLocation.longitude);
            }
        } else if (currentTab == 2) {
            params.put("type", "2");
            params.put("miteSiteId", chargeList.get(index).get("chargeId").toString());
            if (MapCache.cachedLocation != null) {
                params.put("lat", "" + MapCache.cachedLocation.latitude);
                params.put("lng", "" + MapCache.cachedLocation.longitude);
            }
        } else {
            params.put("type", "3");
            params.put("miteSiteId", stationList.get(index).get("site_code").toString());
            if (MapCache.cachedLocation != null) {
                params.put("lat", "" + MapCache.cachedLocation.latitude);
                params.put("lng", "" + MapCache.cachedLocation.longitude);
            }
        }

        showLoading();
        MyApplication.getServiceManager().findMiteSiteById(this, params, new RequestCallback() {
            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                showToast(MainActivity.this, response.getMsg().getMessage());
            }

            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
                dismissLoading();
                MainActivity.this.showNetworkError(MainActivity.this);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                SiteResponse info = (SiteResponse) response;
                // currentTab is read again when the response arrives, so a tab switched during the
                // request decides which detail handler runs.
                if (currentTab == 1) {
                    // 取车点详情
                    MapMarkerHelper.selectLeaseSite(MainActivity.this, info, marker, baiduMap, mapView,
                            MapCache.cachedLocation, permissionChecker);

                } else if (currentTab == 2) {
                    // The charging panel is hidden before the charge site detail is shown.
                    chargingHelper.hide();
                    // 充电桩详情
                    MapMarkerHelper.selectChargeSite(MainActivity.this, info, marker, baiduMap, mapView,
                            MapCache.cachedLocation, permissionChecker);

                } else if (currentTab == 3) {
                    // 停车场详情
                    MapMarkerHelper.selectParkSite(MainActivity.this, info, marker, baiduMap, mapView,
                            MapCache.cachedLocation, permissionChecker);

                }
            }
        }, SiteResponse.class);
    }

    @Override
    public void onPermissionGranted(String permission) {
        if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            // Acts only on a location permission while the client exists and no usable fix has
            // arrived; setting firstLocate again lets the next fix set the city and load markers.
            if (locationClient != null && !locationAvailable) {
                firstLocate = true;
                // A running client is asked for a fix at once; a stopped one gets the listener
                // registered and is started.
                if (locationClient.isStarted()) {
                    locationClient.requestLocation();
                } else {
                    locationClient.registerLocationListener(locationListener);
                    locationClient.start();
                }
            }
        }
    }

    @Override
    public void onPermissionDenied(String permission) {
        super.onPermissionDenied(permission);

        // Only a storage denial adds a toast; other denials go no further than the base handling.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            ToastUtil.show(this, "存储权限申请拒绝");
        }
    }

    @Override
    public void onPermissionRecheck() {
        super.onPermissionRecheck();
        // A recheck asks again for the same three permissions as the first request in
        // initAfterViews.
        requestPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base handler runs first; back presses then go to handleBackPress and the method
        // returns false for every key.
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress(this);
        }
        return false;
    }

    private void dismissChargeInfo() {
        // Shows the charging panel on the charge tab; on other tabs it does nothing.
        if (currentTab == TAB_CHARGE) {
            chargingHelper.show();
        }
    }

    public void showHomeGuide() {
        PrefStore prefStore = new PrefStore(MyApplication.getInstance()
                .getApplicationContext(), "midaria_sp");

        // With isClingShown returning false the guide branch is skipped and the step-one view is
        // removed.
        if (isClingShown()) {
            // The guide shows while the stored version is below 1; tapping next stores 1 so it
            // does not show again.
            if (prefStore.getInt("key_home_cling_version", 0) < 1) {

                int[] target = new int[2];
                // The guide focuses on the center of the relation-service button, corrected by the
                // status bar offset.
                getViewCenter(relationServiceButton, target);
                showClingAt(R.id.c_step_1, target, false, 0)
                        .findViewById(R.id.tv_cling_next_1)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideCling((Cling) findViewById(R.id.c_step_1),
                                        null, 0);
                                // Removal is posted, so the view leaves its parent after the
                                // current click dispatch ends.
                                removeClingView(R.id.c_step_1);

                                new PrefStore(MyApplication.getInstance()
                                        .getApplicationContext(), "midaria_sp").putInt(
                                        "key_home_cling_version", 1);
                            }
                        });

                return;
            }
        }
        // Reached when the guide is not shown or was already seen; the step-one view is removed
        // from the layout.
        removeClingView(R.id.c_step_1);
    }

    private boolean isClingShown() {
        return false;
    }

    /**
     * Finds the Cling by id, moves its focus to target and makes it visible; returns null if no
     * view has that id.
     */
    private Cling showClingAt(final int id, final int[] target,
                              final boolean hint, final int type) {
        final Cling cling = (Cling) findViewById(id);
        if (cling != null) {
            cling.setFocusPosition(target);
            cling.setVisibility(View.VISIBLE);
        }
        return cling;
    }

    /**
     * Null-safe; hides the cling and calls its cleanup.
     */
    private void hideCling(Cling cling, String commitId, int dismissType) {
        if (cling != null) {
            cling.setVisibility(View.GONE);
            cling.cleanup();
        }
    }

    /**
     * Posts the removal to the parent so a view can be removed from inside a click handler running
     * on it; an id not in the layout is ignored.
     */
    private void removeClingView(int id) {
        final View parent = findViewById(id);
        if (parent != null) {
            final ViewGroup parentViewGroup = (ViewGroup) parent.getParent();
            parentViewGroup.post(new Runnable() {
                @Override
                public void run() {
                    parentViewGroup.removeView(parent);
                }
            });
        }
    }

    /**
     * Fills centerXY with the view's center in window coordinates minus the status bar height.
     * Example: top-left at (900, 1600), size 120 by 120, status bar 72: x = 900 + 60 = 960, y =
     * 1600 + 60 − 72 = 1588.
     */
    private void getViewCenter(View view, @Size(2) int[] centerXY) {
        view.getLocationInWindow(centerXY);
        centerXY[0] += view.getWidth() / 2;
        centerXY[1] += view.getHeight() / 2;
        centerXY[1] -= statusBarOffset;
    }

    /**
     * Requests services for currentCity behind the loading dialog; errors only dismiss the dialog
     * and leave the section as it was.
     */
    private void loadAroundServices() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cityName", currentCity);
        showLoading();

        MyApplication.getServiceManager().getCityService(MainActivity.this, params, new RequestCallback() {
            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
            }

            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
                dismissLoading();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                ServiceListResult listResult = (ServiceListResult) response;
                // A null result hides the section; a null or empty list is hidden by
                // showAroundServices itself.
                if (listResult != null) {
                    showAroundServices(listResult.getList());
                } else {
                    aroundLayout.setVisibility(View.GONE);
                }
            }
        }, ServiceListResult.class);
    }
}
