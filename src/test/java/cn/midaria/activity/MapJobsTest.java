/*
 * Exercises the map home and the screens it opens under Robolectric, using the sign-in and backend
 * from JobTestBase and device fixes from StandInGeo, whose system property can set them. Static
 * map caches and flags are cleared before each test so no test inherits an earlier location or
 * site list, and the location property and relogin flag are reset after it. Sites are found by
 * comparing marker positions as "lat,lng" strings built the same way by markers and at. Markers
 * are tapped through the map projection, and results go back between screens by hand with
 * receiveResult. Helpers such as mapHome, discountCars and costEstimate chain the navigation so
 * that each test starts on the screen it checks.
 */
package cn.midaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.midaria.JobTestBase;
import cn.midaria.R;
import cn.midaria.util.MapMarkerHelper;
import cn.midaria.util.map.MapCache;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.StandInGeo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs B: the map home, city switch, site list, ads, service page, navigation, discount cars, route, address picker. */
public class MapJobsTest extends JobTestBase {

    /**
     * The positions of the two rent sites; they are compared as text, so they must print exactly
     * as the backend's markers do.
     */
    private static final LatLng ZHONGSHAN = new LatLng(38.9155, 121.618);
    private static final LatLng XINGHAI = new LatLng(38.887, 121.587);

    @Before
    public void freshMapState() {
        // These statics outlive an activity, so without the reset a test could start from the
        // previous test's location, sites or navigation state.
        MapCache.cachedLocation = null;
        MapCache.siteResponse = null;
        MainActivity.locationAvailable = false;
        MapMarkerHelper.navigating = false;
    }

    @After
    public void homeAgain() {
        // Tests that set their own fixes change a JVM-wide property, so it is cleared for the next
        // test.
        System.clearProperty(StandInGeo.PROPERTY);
        // The flag is static on ResponseHandler, so it is set back to false for the next test.
        ReflectionHelpers.setStaticField(cn.midaria.net.ResponseHandler.class, "isReLoginShowing", false);
    }

    private static BaiduMap map(Activity activity, int id) {
        return ((TextureMapView) activity.findViewById(id)).getMap();
    }

    private static List<String> markers(BaiduMap map) {
        // Each position is joined as latitude + "," + longitude using Java's double printing, so
        // 38.9155 and 121.618 give "38.9155,121.618", the same form at() produces and the literal
        // coordinates use.
        List<String> at = new ArrayList<>();
        for (Marker m : map.getMarkersInBounds(null)) {
            at.add(m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        return at;
    }

    private static String at(LatLng p) {
        return p.latitude + "," + p.longitude;
    }

    /** A finger tap on the map view where the point is drawn. */
    private static void tap(Activity activity, int mapId, LatLng point) {
        TextureMapView view = (TextureMapView) activity.findViewById(mapId);
        Point p = view.getMap().getProjection().toScreenLocation(point);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next start of that screen for a result, or null (other starts in the shared queue are skipped). */
    private static ShadowActivity.IntentForResult nextForResult(Activity from, Class<?> screen) {
        // Drains the for-result queue without waiting: starts of other screens are consumed and
        // lost, and null means the queue ran out before a match.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (screen.getName().equals(r.intent.getComponent().getClassName())) {
                return r;
            }
        }
        return null;
    }

    private static Intent cityPicker(Activity from) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        // The array lets the lambda store the match; the wait polls until the city picker has been
        // started.
        waitUntil(() -> (found[0] = nextForResult(from, SwitchCityActivity.class)) != null);
        return found[0].intent;
    }

    /** Signs in and waits for the first tab's markers. */
    private static MainActivity mapHome() {
        // This account's sign-in leads to the map home, where the rent tab is shown first.
        MainActivity main = signIn("13800000001", "123456");
        BaiduMap map = map(main, R.id.bdMap);
        // past the location permission check at 200 ms and the zoom a second after the sites load
        idleFor(300);
        waitUntil(() -> markers(map).contains(at(ZHONGSHAN)));
        idleFor(1100);
        return main;
    }

    /** Taps a marker and waits for its info window. */
    private static void openInfoWindow(MainActivity main, LatLng site) {
        tap(main, R.id.bdMap, site);
        // The info window appears only after the tap is handled, so each round idles 50 ms before
        // looking for its reserve button.
        waitUntil(() -> {
            idleFor(50);
            return main.findViewById(R.id.BtMakeAppoint) != null;
        });
    }

    @Test
    public void mapHomeShowsTheLocatedCitysRentSitesAndATappedSiteOpensItsCars() {
        MainActivity main = mapHome();
        BaiduMap map = map(main, R.id.bdMap);
        assertEquals("大连市", main.toolbar.getTitle().toString());
        assertTrue(markers(map).contains(at(XINGHAI)));
        assertFalse(markers(map).contains("41.803,123.431"));
        // the first fix was reported once for the user
        Object store = ReflectionHelpers.getField(backend, "store");
        com.google.gson.JsonObject user = ReflectionHelpers.callInstanceMethod(store, "user",
                ReflectionHelpers.ClassParameter.from(String.class, "10001"));
        assertEquals("大连市", user.get("city").getAsString());
        assertEquals("38.914", user.get("lat").getAsString());

        openInfoWindow(main, ZHONGSHAN);
        assertEquals("大连市中山区示例路1号", text(main, R.id.tvAddress));
        assertEquals("营业：07:00-22:00", text(main, R.id.tvBusinessHours));
        // The distance is from the device fix to the tapped site, shown in kilometres to two
        // places.
        assertEquals("距离0.33km", text(main, R.id.tvDistance));
        assertEquals("2  可租", text(main, R.id.tvCanRentCar));

        // the locate button brings the camera back to the device
        click(main, R.id.ivLoca);
        // After the locate button, the camera target must equal the device position that
        // StandInGeo gives.
        assertEquals(at(StandInGeo.position()), at(map.getMapStatus().target));

        main.findViewById(R.id.BtMakeAppoint).performClick();
        Intent cars = shadowOf(main).getNextStartedActivity();
        assertEquals(Appoint4CarListActivity.class.getName(), cars.getComponent().getClassName());
        // Rent sites pass an integer siteId; stations and lots below pass a string id instead.
        assertEquals(1, cars.getIntExtra("siteId", -1));
        assertEquals("中山广场站", cars.getStringExtra("siteName"));
    }

    @Test
    public void chargeTabShowsStationsWithTheScanPanelAndParkTabShowsLots() {
        MainActivity main = mapHome();
        BaiduMap map = map(main, R.id.bdMap);

        click(main, R.id.tab2);
        LatLng station = new LatLng(38.913, 121.615);
        waitUntil(() -> markers(map).contains(at(station)));
        // Switching tabs replaces the marker set, so rent-site markers must be gone once station
        // markers show.
        assertFalse(markers(map).contains(at(ZHONGSHAN)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.charging_panel).getVisibility());
        openInfoWindow(main, station);
        assertEquals("3 可充电", text(main, R.id.tvCanRentCar));
        // Station info windows hide the business-hours line that rent sites show.
        assertEquals(View.GONE, main.findViewById(R.id.tvBusinessHours).getVisibility());
        main.findViewById(R.id.BtMakeAppoint).performClick();
        Intent stakes = shadowOf(main).getNextStartedActivity();
        assertEquals(Appoint4ChargeListActivity.class.getName(), stakes.getComponent().getClassName());
        assertEquals("C1", stakes.getStringExtra("id"));

        click(main, R.id.tab3);
        LatLng lot = new LatLng(38.917, 121.62);
        waitUntil(() -> markers(map).contains(at(lot)));
        // The lot tab likewise drops the station markers.
        assertFalse(markers(map).contains(at(station)));
        openInfoWindow(main, lot);
        assertEquals("2 可停车", text(main, R.id.tvCanRentCar));
        main.findViewById(R.id.BtMakeAppoint).performClick();
        Intent spaces = shadowOf(main).getNextStartedActivity();
        assertEquals(Appoint4ParkListActivity.class.getName(), spaces.getComponent().getClassName());
        assertEquals("K1", spaces.getStringExtra("id"));
    }

    @Test
    public void switchingCityShowsThePickedCitysSitesAndKeepsThemThere() {
        // The property lists fixes separated by semicolons, each giving latitude, longitude and
        // city.
        System.setProperty(StandInGeo.PROPERTY, "38.9140,121.6147,大连市;41.8057,123.4315,沈阳市");
        MainActivity main = mapHome();
        ((View) ReflectionHelpers.getField(main.toolbar, "titleView")).performClick();
        Intent pick = cityPicker(main);
        SwitchCityActivity cities = start(SwitchCityActivity.class, pick);
        assertEquals("大连市", text(cities, R.id.tvCurrentCity));
        AdapterView<?> grid = (AdapterView<?>) cities.findViewById(R.id.gvCities);
        waitUntil(() -> grid.getCount() >= 2);
        // Shenyang is found by name, so the test does not depend on the order of the grid.
        int shenyang = -1;
        for (int i = 0; i < grid.getCount(); i++) {
            if ("沈阳市".equals(((cn.midaria.model.CityListResult.CityItem) grid.getItemAtPosition(i)).getCity())) {
                shenyang = i;
            }
        }
        grid.performItemClick(null, shenyang, shenyang);
        assertTrue(cities.isFinishing());
        // Result code 1 is the code this picker sets, and it is passed on unchanged to the map
        // home below.
        assertEquals(1, shadowOf(cities).getResultCode());

        shadowOf(main).receiveResult(pick, 1, shadowOf(cities).getResultIntent());
        assertEquals("沈阳市", main.toolbar.getTitle().toString());
        BaiduMap map = map(main, R.id.bdMap);
        waitUntil(() -> markers(map).contains("41.803,123.431"));
        assertFalse(markers(map).contains(at(ZHONGSHAN)));

        // a later periodic fix in Dalian leaves the map on the picked city when the tab changes
        idleFor(21000);
        click(main, R.id.tab3);
        assertEquals("41.8057,123.4315", at(map.getMapStatus().target));
    }

    @Test
    public void aCityWithoutSitesOpensTheCityPickerAndRefusesTheSiteList() {
        System.setProperty(StandInGeo.PROPERTY, "31.2304,121.4737,上海市");
        MainActivity main = signIn("13800000001", "123456");
        Intent pick = cityPicker(main);
        // With no sites in the located city, the map home shows a toast and opens the city picker
        // with that city as current.
        assertEquals("当前城市暂未开通服务", ShadowToast.getTextOfLatestToast());
        assertEquals("上海市", main.toolbar.getTitle().toString());
        assertEquals("上海市", pick.getStringExtra(SwitchCityActivity.EXTRA_CURRENT_CITY));
        // the location permission check at 200 ms finds the fix made and loads nothing again
        idleFor(300);
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof cn.midaria.widget.LoadingDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        // A null here means the later permission check did not open a second picker.
        assertNull(nextForResult(main, SwitchCityActivity.class));

        // Clearing the queue makes the null check below reflect only the list action.
        shadowOf(main).clearNextStartedActivities();
        main.toolbar.getMenu().performIdentifierAction(R.id.action_list, 0);
        assertEquals("数据还未加载完成，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void anExpiredSessionWhileLoadingSitesAsksToSignInAgainRatherThanForACity() throws Exception {
        MainActivity main = mapHome();
        java.net.HttpURLConnection http = (java.net.HttpURLConnection)
                new java.net.URL(backend.url() + "/user-api/api/user/logout").openConnection();
        http.setRequestProperty("user_token", cn.midaria.UserSession.getInstance().getToken());
        http.setRequestMethod("POST");
        assertEquals(200, http.getResponseCode());
        http.disconnect();

        // Each tab change reloads sites; waiting for the loading dialog to clear between them
        // means the second load finishes before the checks.
        click(main, R.id.tab3);
        waitUntil(() -> main.loadingDialog == null);
        click(main, R.id.tab1);
        waitUntil(() -> main.loadingDialog == null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(nextForResult(main, SwitchCityActivity.class));
        // With the session rejected, no markers are drawn and no city picker is offered.
        assertTrue(markers(map(main, R.id.bdMap)).isEmpty());
    }

    @Test
    public void withoutLocationPermissionTheDefaultCityLoadsAndLocateAsksForIt() {
        Activity signIn = follow(launch(), SignInActivity.class);
        // Permissions are denied before signing in, so the map home's first check finds them
        // missing and falls back to the default city.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = signInOn(signIn, "13800000001", "123456");
        BaiduMap map = map(main, R.id.bdMap);
        waitUntil(() -> markers(map).contains(at(ZHONGSHAN)));
        assertEquals("大连市", main.toolbar.getTitle().toString());

        click(main, R.id.ivLoca);
        assertEquals("为给您提供最好的服务，请开启定位权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void siteListFiltersTheLoadedSitesByNameAndOpensOne() {
        MainActivity main = mapHome();
        main.toolbar.getMenu().performIdentifierAction(R.id.action_list, 0);
        PointListActivity list = follow(main, PointListActivity.class);
        assertEquals("租赁点列表", list.toolbar.getTitle().toString());
        ListView rows = (ListView) list.findViewById(R.id.lv_point_list);
        // Only the two rent sites count, since rows() leaves out header and footer views.
        assertEquals(2, rows(rows));

        // Typing filters the rows already loaded: one match for the partial name, none for an
        // unknown name, and the filter is set back so the click below opens the Xinghai site.
        type(list, R.id.et_earch_car, "星海");
        assertEquals(1, rows(rows));
        type(list, R.id.et_earch_car, "无此网点");
        assertEquals(0, rows(rows));
        type(list, R.id.et_earch_car, "星海");

        // The first data row sits after the header views, so its position is the header count.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent cars = shadowOf(list).getNextStartedActivity();
        assertEquals(Appoint4CarListActivity.class.getName(), cars.getComponent().getClassName());
        assertEquals(2, cars.getIntExtra("siteId", -1));
        assertEquals("星海湾站", cars.getStringExtra("siteName"));
    }

    @Test
    public void homeAdPopupOpensTheAdPage() {
        MainActivity main = mapHome();
        View pop = main.findViewById(R.id.flActivityPop);
        waitUntil(() -> pop.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.ivr_Image1).performClick();
        // Tapping the ad image hides the popup and opens the ad page at the backend's URL.
        assertEquals(View.GONE, pop.getVisibility());
        WebActivity page = follow(main, WebActivity.class);
        assertEquals("夏日租车季", page.toolbar.getTitle().toString());
        assertEquals(backend.url() + "/h5/ad1.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void serviceIconOpensTheSmartServicePage() {
        MainActivity main = mapHome();
        click(main, R.id.ivRelationServise);
        WebActivity page = follow(main, WebActivity.class);
        assertEquals(cn.midaria.net.ApiUrls.INTELLIGENT_SERVICE_URL,
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void navigateFromTheInfoWindowGuidesToTheSite() {
        MainActivity main = mapHome();
        openInfoWindow(main, ZHONGSHAN);
        main.findViewById(R.id.BtNav).performClick();
        // a second tap while the guidance starts only asks to wait
        main.findViewById(R.id.BtNav).performClick();
        assertEquals("正在启动导航，请稍等", ShadowToast.getTextOfLatestToast());

        Intent next = shadowOf(main).getNextStartedActivity();
        assertNull(shadowOf(main).getNextStartedActivity());
        NaviGuideActivity guide = start(NaviGuideActivity.class, next);
        // Guidance builds its route view after a delay, so the scheduler is idled before reading
        // the first child of the container.
        idleFor(1000);
        TextView route = (TextView) ((android.view.ViewGroup) guide.findViewById(R.id.navi_container)).getChildAt(0);
        assertEquals("目的地 0.3 km", route.getText().toString());
        guide.onBackPressed();
        // The back press finishes the screen only after a short delay, hence the idle before the
        // check.
        idleFor(100);
        assertTrue(guide.isFinishing());
    }

    /** The toolbar list of the tab shown, its first row tapped. */
    private static Intent firstRowOfTheList(MainActivity main, String title) {
        main.toolbar.getMenu().performIdentifierAction(R.id.action_list, 0);
        PointListActivity list = follow(main, PointListActivity.class);
        assertEquals(title, list.toolbar.getTitle().toString());
        ListView rows = (ListView) list.findViewById(R.id.lv_point_list);
        // As in the other lists, the first data row comes right after the header views.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void chargeAndParkListsOpenTheirSites() {
        MainActivity main = mapHome();
        BaiduMap map = map(main, R.id.bdMap);
        click(main, R.id.tab2);
        waitUntil(() -> markers(map).contains("38.913,121.615"));
        Intent stakes = firstRowOfTheList(main, "充电点列表");
        assertEquals(Appoint4ChargeListActivity.class.getName(), stakes.getComponent().getClassName());
        assertEquals("C1", stakes.getStringExtra("id"));

        click(main, R.id.tab3);
        waitUntil(() -> markers(map).contains("38.917,121.62"));
        Intent spaces = firstRowOfTheList(main, "停车点列表");
        assertEquals(Appoint4ParkListActivity.class.getName(), spaces.getComponent().getClassName());
        assertEquals("K1", spaces.getStringExtra("id"));
        assertEquals("中山广场停车场", spaces.getStringExtra("siteName"));
    }

    /** Main's discount icon: the discount cars, once loaded. */
    private static DiscountListActivity discountCars() {
        MainActivity main = mapHome();
        click(main, R.id.iv_hui);
        DiscountListActivity list = follow(main, DiscountListActivity.class);
        // The plate text view exists only once the first discount car has been bound, so its
        // presence marks the end of loading.
        waitUntil(() -> list.findViewById(R.id.tvPlateNumber) != null);
        return list;
    }

    @Test
    public void discountCarsShowTheirRouteOfferAndOpenTheReservation() {
        DiscountListActivity list = discountCars();
        assertEquals("指定车辆还至指定网点，享受优惠价", text(list, R.id.tv_activity_rules));
        assertEquals("辽B34567", text(list, R.id.tvPlateNumber));
        assertEquals("¥9.90", text(list, R.id.tvModel));
        assertEquals("星海湾站", text(list, R.id.tvTake));
        assertEquals("中山广场站", text(list, R.id.tvReture));
        assertEquals("请于租车后8分钟内还车", text(list, R.id.tvTime));

        list.findViewById(R.id.llPreferentialCarInfo).performClick();
        Intent order = shadowOf(list).getNextStartedActivity();
        assertEquals(RentCarPlaceAnOrderActivity.class.getName(), order.getComponent().getClassName());
        // The reservation receives the car, the pick-up site's id and that site's coordinates,
        // which must match Xinghai to 1e-9.
        assertEquals("503", ((cn.midaria.model.CarInfo) order.getSerializableExtra("bean")).getCarId());
        assertEquals(2, order.getIntExtra("siteId", -1));
        assertEquals(XINGHAI.latitude, order.getDoubleExtra("siteLat", 0), 1e-9);
        assertEquals(XINGHAI.longitude, order.getDoubleExtra("siteLng", 0), 1e-9);
    }

    @Test
    public void routePlanDrawsTheDriveBetweenTheSitesAndShowsASitesDistance() {
        DiscountListActivity list = discountCars();
        list.findViewById(R.id.llPreferentialRouteInfo).performClick();
        RoutePlanActivity route = follow(list, RoutePlanActivity.class);
        BaiduMap map = map(route, R.id.mapview);
        // Idling past the map's delayed zoom lets both site markers, pick-up and return, be drawn
        // before they are counted.
        idleFor(1100);
        waitUntil(() -> markers(map).size() == 2);
        assertTrue(markers(map).contains(at(XINGHAI)));
        assertTrue(markers(map).contains(at(ZHONGSHAN)));

        tap(route, R.id.mapview, XINGHAI);
        waitUntil(() -> {
            idleFor(50);
            return route.findViewById(R.id.BtNav) != null;
        });
        // The tapped Xinghai marker's window shows its distance, but on this screen the reserve
        // button is hidden.
        assertEquals("距离3.84km", text(route, R.id.tvDistance));
        assertEquals(View.GONE, route.findViewById(R.id.BtMakeAppoint).getVisibility());
    }

    /** Map home -> site -> first car -> reservation -> cost estimate, where the address picker and the site list pick places. */
    private static RentCostEstimatingActivity costEstimate() {
        MainActivity main = mapHome();
        openInfoWindow(main, ZHONGSHAN);
        main.findViewById(R.id.BtMakeAppoint).performClick();
        Appoint4CarListActivity cars = follow(main, Appoint4CarListActivity.class);
        ListView carRows = (ListView) cars.findViewById(R.id.lv_vehicle_list);
        // The adapter can still be null before the cars load, so it is checked before rows() reads
        // it.
        waitUntil(() -> carRows.getAdapter() != null && rows(carRows) > 0);
        carRows.performItemClick(null, carRows.getHeaderViewsCount(), 0);
        RentCarPlaceAnOrderActivity reserve = follow(cars, RentCarPlaceAnOrderActivity.class);
        // The reservation screen fills its rent info after a load; the count button then opens the
        // cost estimate.
        waitUntil(() -> text(reserve, R.id.tv_rent_info1).length() > 0);
        click(reserve, R.id.tv_place_an_order_count);
        return follow(reserve, RentCostEstimatingActivity.class);
    }

    private static String row(RentCostEstimatingActivity estimate, int position) {
        ListView rows = (ListView) estimate.findViewById(R.id.lv_cost_estimate);
        // Robolectric lays out no list items by itself, so populateItems creates the child views
        // that getChildAt reads.
        shadowOf(rows).populateItems();
        return ((TextView) rows.getChildAt(position).findViewById(R.id.tv_estimate)).getText().toString();
    }

    private static ShadowActivity.IntentForResult pickFrom(RentCostEstimatingActivity estimate, int position) {
        AdapterView<?> rows = (AdapterView<?>) estimate.findViewById(R.id.lv_cost_estimate);
        rows.performItemClick(null, position, position);
        // Row 1 opens the address picker; any other row opens the site list, which tests reach
        // with row 2.
        return nextForResult(estimate, position == 1 ? AddrsSuggestionWithMapActivity.class : PointListActivity.class);
    }

    @Test
    public void addressPickerReturnsTheChosenSuggestionOrTheDraggedMapCentre() {
        RentCostEstimatingActivity estimate = costEstimate();
        ShadowActivity.IntentForResult open = pickFrom(estimate, 1);
        AddrsSuggestionWithMapActivity picker = start(AddrsSuggestionWithMapActivity.class, open.intent);
        // located at the device first
        waitUntil(() -> "中心".equals(text(picker, R.id.tv_map_bubbleText)));

        View suggestions = picker.findViewById(R.id.lv_suggestions);
        type(picker, R.id.etv_addrs, "万达广场");
        waitUntil(() -> suggestions.getVisibility() == View.VISIBLE);
        AdapterView<?> list = (AdapterView<?>) suggestions;
        // The suggestion list for this query has five entries; the first is chosen, and its name
        // fills the map bubble.
        assertEquals(5, list.getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("万达广场", text(picker, R.id.tv_map_bubbleText));
        assertEquals(View.GONE, suggestions.getVisibility());

        click(picker, R.id.btn_confirm_location);
        assertTrue(picker.isFinishing());
        Intent chosen = shadowOf(picker).getResultIntent();
        // The chosen place's coordinates come from StandInGeo under the query and index key, and
        // the result must match them to 1e-4.
        LatLng poi = StandInGeo.placeOf("万达广场#0");
        assertEquals("万达广场", chosen.getStringExtra(AddrsSuggestionWithMapActivity.KEY_ADDRS_NAME));
        assertEquals("大连市", chosen.getStringExtra(AddrsSuggestionWithMapActivity.KEY_CITY));
        assertEquals(poi.latitude, chosen.getDoubleExtra(AddrsSuggestionWithMapActivity.KEY_LATITUDE, 0), 1e-4);
        assertEquals(poi.longitude, chosen.getDoubleExtra(AddrsSuggestionWithMapActivity.KEY_LONGITUDE, 0), 1e-4);
        // The picker's result is passed back by hand, and row 1 of the estimate then shows the
        // picked name.
        shadowOf(estimate).receiveResult(open.intent, Activity.RESULT_OK, chosen);
        assertEquals("万达广场", row(estimate, 1));

        // opened again it starts at the chosen place; a drag picks the address under the map centre
        open = pickFrom(estimate, 1);
        AddrsSuggestionWithMapActivity again = start(AddrsSuggestionWithMapActivity.class, open.intent);
        assertEquals("万达广场", text(again, R.id.tv_map_bubbleText));
        TextureMapView mapView = (TextureMapView) again.findViewById(R.id.mv_map);
        // The drag starts from the centre of the map view and moves 100 pixels up and left, which
        // pans the map and moves its target.
        int x = mapView.getWidth() / 2, y = mapView.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 100, y - 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 100, y - 100, 0));
        LatLng centre = mapView.getMap().getMapStatus().target;
        // The expected bubble text is the street plus the number at the new centre; it appears
        // once the reverse lookup for that point returns.
        String name = StandInGeo.street(centre) + StandInGeo.streetNumber(centre);
        waitUntil(() -> name.equals(text(again, R.id.tv_map_bubbleText)));
        click(again, R.id.btn_confirm_location);
        assertEquals(name, shadowOf(again).getResultIntent().getStringExtra(AddrsSuggestionWithMapActivity.KEY_ADDRS_NAME));
        assertEquals(centre.latitude, shadowOf(again).getResultIntent().getDoubleExtra(AddrsSuggestionWithMapActivity.KEY_LATITUDE, 0), 1e-4);
    }

    @Test
    public void addressPickerWithTheChoiceClearedDoesNotConfirm() {
        RentCostEstimatingActivity estimate = costEstimate();
        AddrsSuggestionWithMapActivity picker = start(AddrsSuggestionWithMapActivity.class, pickFrom(estimate, 1).intent);
        waitUntil(() -> "中心".equals(text(picker, R.id.tv_map_bubbleText)));
        click(picker, R.id.iv_clear_addrs);
        // Clearing the address hides the point info layout, and confirm then neither finishes the
        // picker nor sets a result.
        assertEquals(View.GONE, picker.findViewById(R.id.rl_point_info_layout).getVisibility());
        click(picker, R.id.btn_confirm_location);
        assertFalse(picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void returnSiteIsPickedFromTheSiteList() {
        RentCostEstimatingActivity estimate = costEstimate();
        ShadowActivity.IntentForResult open = pickFrom(estimate, 2);
        PointListActivity list = start(PointListActivity.class, open.intent);
        assertEquals("租赁点列表", list.toolbar.getTitle().toString());
        ListView rows = (ListView) list.findViewById(R.id.lv_point_list);
        shadowOf(rows).populateItems();
        // Opened for a result, the site list hides each row's navigation button.
        assertEquals(View.GONE, rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.btNavi).getVisibility());
        type(list, R.id.et_earch_car, "星海");
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        // Picking a row ends the list with RESULT_OK, and after the hand-off row 2 of the estimate
        // shows the site's name.
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(estimate).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("星海湾站", row(estimate, 2));
    }

    private static int rows(ListView list) {
        // Counts data rows only: an adapter of 3 with one header and no footer gives 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
