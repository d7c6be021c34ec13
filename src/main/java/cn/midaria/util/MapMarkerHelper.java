/*
 * Draws car lease points, charging stations and parking points as markers on a Baidu map, and
 * shows an info window when one is selected. Each add method adds one overlay per list item, picks
 * its icon from the item's availability fields and stores the item's list index under "pos" in the
 * marker's extra bundle. The select methods set a selected icon, then post a delayed task that
 * binds the SiteResponse into a MapInfoWindow anchored at the marker. That task also wires the
 * window's buttons to open a list activity or to call startNavigation, which hands both
 * coordinates to MapAppLauncher unless the optional Guard vetoes it. The static navigating flag is
 * shared by every caller.
 */
package cn.midaria.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.midaria.R;
import cn.midaria.activity.Appoint4CarListActivity;
import cn.midaria.activity.Appoint4ChargeListActivity;
import cn.midaria.activity.Appoint4ParkListActivity;
import cn.midaria.activity.MainActivity;
import cn.midaria.model.SiteResponse;
import cn.midaria.util.navigtor.MapAppLauncher;
import cn.midaria.widget.MapInfoWindow;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.Map;

public class MapMarkerHelper {

    /**
     * Set to true when a launch starts; while it is true, further navigation requests only show a
     * toast. This class only ever sets it to true; it is public, so other code can clear it.
     */
    public static boolean navigating;

    /**
     * Each map must hold isNightGetCar and isNightReturnCar (compared via toString with "1"),
     * useable as an Integer, and lat and lng as Doubles. A missing key throws NullPointerException
     * and a different boxed type throws ClassCastException. An empty list adds nothing.
     */
    public static void addCarSiteMarkers(List<Map<String, Object>> 城市轮休点, BaiduMap 百度地图) {
        for (int i = 0; i < 城市轮休点.size(); i++) {
            boolean isNightGetCar = 城市轮休点.get(i).get("isNightGetCar").toString().equals("1");
            boolean isNightReturnCar = 城市轮休点.get(i).get("isNightReturnCar").toString().equals("1");
            boolean 车位网点有车 = (Integer) 城市轮休点.get(i).get("useable") > 0 ? true : false;
            LatLng 车位网点位置 = new LatLng((Double) 城市轮休点.get(i).get("lat"), (Double) 城市轮休点.get(i).get("lng"));
            Bundle bundle = new Bundle();
            // pos is the index into this list. selectChargeSite and selectParkSite read it back
            // for their bind calls, so the list they use must keep the same order as when the
            // markers were added.
            bundle.putInt("pos", i);
            MarkerOptions option;
            // The 24-hour icons are used only when both night flags are "1"; a single flag falls
            // through to the ordinary lease icons. Within each branch, useable > 0 picks the
            // has-car icon, so 0 or a negative count shows the no-car icon.
            if (isNightReturnCar && isNightGetCar) {
                if (车位网点有车) {
                    BitmapDescriptor 可用时间有车标志 = BitmapDescriptorFactory.fromResource(R.drawable.select_24hours_s);
                    option = new MarkerOptions().position(车位网点位置).icon(可用时间有车标志).extraInfo(bundle);
                } else {
                    BitmapDescriptor 可用时间无车标志 = BitmapDescriptorFactory.fromResource(R.drawable.select_24hours_u);
                    option = new MarkerOptions().position(车位网点位置).icon(可用时间无车标志).extraInfo(bundle);
                }
            } else {
                if (车位网点有车) {
                    BitmapDescriptor 有车标示 = BitmapDescriptorFactory.fromResource(R.drawable.icon_lease_point_has_car);
                    option = new MarkerOptions().position(车位网点位置).icon(有车标示).extraInfo(bundle);
                } else {
                    BitmapDescriptor 无车标示 = BitmapDescriptorFactory.fromResource(R.drawable.icon_lease_point_no_car);
                    option = new MarkerOptions().position(车位网点位置).icon(无车标示).extraInfo(bundle);
                }
            }
            百度地图.addOverlay(option);
        }
    }

    public static void addChargeSiteMarkers(List<Map<String, Object>> 城市充电站, BaiduMap 百度地图) {
        for (int i = 0; i < 城市充电站.size(); i++) {
            // freeCounts goes through toString and parseDouble, so either a String or a Number is
            // accepted. For example, "0" or 0.0 gives the no-free icon, and a non-numeric string
            // throws NumberFormatException.
            boolean 充电站有空闲 = Double.parseDouble(城市充电站.get(i).get("freeCounts").toString()) > 0 ? true : false;
            LatLng 充电站位置 = new LatLng((Double) 城市充电站.get(i).get("lat"), (Double) 城市充电站.get(i).get("lng"));
            Bundle bundle = new Bundle();
            bundle.putInt("pos", i);
            MarkerOptions option;
            if (充电站有空闲) {
                BitmapDescriptor markerIconHasNet = BitmapDescriptorFactory.fromResource(R.drawable.charge_has_net);
                option = new MarkerOptions().position(充电站位置).icon(markerIconHasNet).extraInfo(bundle);
            } else {
                BitmapDescriptor markerIconNoNet = BitmapDescriptorFactory.fromResource(R.drawable.charge_no_net);
                option = new MarkerOptions().position(充电站位置).icon(markerIconNoNet).extraInfo(bundle);
            }
            百度地图.addOverlay(option);
        }
    }

    public static void addParkSiteMarkers(List<Map<String, Object>> 停车点集合, BaiduMap 百度地图) {
        for (int i = 0; i < 停车点集合.size(); i++) {
            // num must be stored as an Integer; any value above 0 selects the has-free icon.
            boolean 停车点有空位 = (Integer) 停车点集合.get(i).get("num") > 0 ? true : false;
            LatLng 停车点位置 = new LatLng((Double) 停车点集合.get(i).get("lat"), (Double) 停车点集合.get(i).get("lng"));
            Bundle bundle = new Bundle();
            bundle.putInt("pos", i);
            MarkerOptions option;
            if (停车点有空位) {
                BitmapDescriptor 有空位bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_park_point_has_free);
                option = new MarkerOptions().position(停车点位置).icon(有空位bd).extraInfo(bundle);
            } else {
                BitmapDescriptor 无空位bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_park_point_no_free);
                option = new MarkerOptions().position(停车点位置).icon(无空位bd).extraInfo(bundle);
            }
            百度地图.addOverlay(option);
        }
    }

    /**
     * Only delegates; unlike selectLeaseSite, it leaves the marker's icon unchanged.
     */
    public static void selectCar(final Context context, SiteResponse 详情响应, Marker 标注, BaiduMap 地图, View anchor, LatLng 当前地点, Guard guard) {
        showCarWindow(context, 标注, 详情响应, 地图, anchor, 当前地点, guard);
    }

    private static void showCarWindow(final Context context, Marker marker, SiteResponse response, BaiduMap 百度地图, View anchor, LatLng 当前地点, Guard guard) {
        // The current window is hidden at once, before the delay. A null anchor therefore still
        // clears any open window, even though no new one is shown.
        百度地图.hideInfoWindow();
        HandlerRegistry.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (null != anchor) {
                    final MapInfoWindow mapInfoWindow = new MapInfoWindow(context);
                    LinearLayout view = new LinearLayout(context);
                    View inflate = mapInfoWindow.getView();
                    // bindRentInfo fills the window from the response and returns the site
                    // position. That position is captured here as the navigation destination.
                    final LatLng 网点位置 = mapInfoWindow.bindRentInfo(response, 当前地点);
                    inflate.measure(anchor.getWidth(), anchor.getHeight());
                    // The window is 85% of the anchor's width with wrapped height; for example, a
                    // 1080 px anchor gives 918 px.
                    view.addView(inflate, new LinearLayout.LayoutParams((int) (anchor.getWidth() * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT));
                    LatLng 初始定位 = marker.getPosition();

                    // In the car variant the appoint button is removed. The nav button's right
                    // margin is zeroed so that no gap is left where the button stood.
                    mapInfoWindow.getAppointButton().setVisibility(View.GONE);
                    View navButton = mapInfoWindow.getNavButton();
                    LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) navButton.getLayoutParams();
                    ll.rightMargin = 0;
                    navButton.setLayoutParams(ll);
                    navButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startNavigation(context, 当前地点, 网点位置, guard);
                        }
                    });

                    // INVISIBLE rather than GONE, so the view keeps its space in the layout.
                    mapInfoWindow.getCanRentView().setVisibility(View.INVISIBLE);

                    // The window is placed at the marker's position with a y offset of -94, the
                    // same offset every window in this class uses.
                    InfoWindow infoWindow = new InfoWindow(view, 初始定位, -94);
                    百度地图.showInfoWindow(infoWindow);
                    // View.setAlpha exists only from API 11, hence the version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        view.setAlpha(1.0f);
                    }
                }
            }
        }, 100);
    }

    public static void selectLeaseSite(final Context context, final SiteResponse response, final Marker 标注, final BaiduMap 百度地图, final View anchor, final LatLng 当前地点, final Guard guard) {
        // The nightReturnCar and nightGetCar fields must be non-null strings. As with the list
        // icons, only both being "1" selects the 24-hour selected icon.
        boolean isNightReturnCar = response.getData().getNightReturnCar().equals("1");
        boolean isNightGetCar = response.getData().getNightGetCar().equals("1");
        if (isNightReturnCar && isNightGetCar) {
            标注.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.select_24hours_s2));
        } else {
            标注.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_lease_point_selected_car));
        }
        showLeaseWindow(context, 标注, response, 百度地图, anchor, 当前地点, guard);
    }

    private static void showLeaseWindow(final Context context, final Marker marker, final SiteResponse response, final BaiduMap 百度地图, final View anchor, final LatLng 当前地点, final Guard guard) {
        百度地图.hideInfoWindow();
        HandlerRegistry.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (null != anchor) {
                    MapInfoWindow mapInfoWindow = new MapInfoWindow(context);
                    LinearLayout view = new LinearLayout(context);
                    View inflate = mapInfoWindow.getView();
                    final LatLng 网点位置 = mapInfoWindow.bindRentInfo(response, 当前地点);
                    inflate.measure(anchor.getWidth(), anchor.getHeight());
                    view.addView(inflate, new LinearLayout.LayoutParams((int) (anchor.getWidth() * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT));
                    LatLng 初始定位 = marker.getPosition();
                    InfoWindow infoWindow = new InfoWindow(view, 初始定位, -94);
                    百度地图.showInfoWindow(infoWindow);
                    // Each button logs its own analytics event before acting; the appoint button
                    // opens the car list for this site.
                    mapInfoWindow.getAppointButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsUtil.logEvent(context, "evt_rent_appointment");
                            openCarList(context, response, 当前地点);
                        }
                    });
                    mapInfoWindow.getNavButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsUtil.logEvent(context, "evt_navigate_route");
                            startNavigation(context, 当前地点, 网点位置, guard);
                        }
                    });
                }
            }
        }, 100);
    }

    /**
     * Unlike the car and lease variants, this does not hide the existing window first, and it
     * waits 300 ms instead of 100 ms.
     */
    public static void selectChargeSite(final Context context, final SiteResponse response, final Marker 标注, final BaiduMap 百度地图, final View anchor, final LatLng 当前地点, final Guard guard) {
        标注.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_charge_selected));
        // Reads the list index stored by addChargeSiteMarkers; a marker without an extra bundle
        // throws NullPointerException here.
        final int pos = 标注.getExtraInfo().getInt("pos");
        HandlerRegistry.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (null != anchor) {
                    MapInfoWindow mapInfoWindow = new MapInfoWindow(context);
                    LinearLayout view = new LinearLayout(context);
                    View inflate = mapInfoWindow.getView();
                    // The bind call receives the marker and its index as well as the response; it
                    // returns the navigation destination.
                    final LatLng 网点位置 = mapInfoWindow.bindChargeInfo(response, pos, 标注, 当前地点);
                    inflate.measure(anchor.getWidth(), anchor.getHeight());
                    view.addView(inflate, new LinearLayout.LayoutParams((int) (anchor.getWidth() * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT));
                    // The content is measured a second time, now that it sits inside the sized
                    // container.
                    inflate.measure(anchor.getWidth(), anchor.getHeight());
                    LatLng 初始定位 = 标注.getPosition();
                    InfoWindow infoWindow = new InfoWindow(view, 初始定位, -94);
                    百度地图.showInfoWindow(infoWindow);
                    mapInfoWindow.getAppointButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openChargeList(context, response, 当前地点);
                        }
                    });
                    mapInfoWindow.getNavButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startNavigation(context, 当前地点, 网点位置, guard);
                        }
                    });
                }
            }
        }, 300);
    }

    public static void selectParkSite(final Context context, final SiteResponse response, final Marker 标注, final BaiduMap 百度地图, final View anchor, final LatLng 当前地点, final Guard guard) {
        标注.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_park_point_select));
        // The index comes from addParkSiteMarkers and is passed to bindParkingInfo along with the
        // marker.
        final int pos = 标注.getExtraInfo().getInt("pos");
        HandlerRegistry.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (null != anchor) {
                    MapInfoWindow mapInfoWindow = new MapInfoWindow(context);
                    LinearLayout view = new LinearLayout(context);
                    View inflate = mapInfoWindow.getView();
                    final LatLng 网点位置 = mapInfoWindow.bindParkingInfo(response, pos, 标注, 当前地点);
                    inflate.measure(anchor.getWidth(), anchor.getHeight());
                    view.addView(inflate, new LinearLayout.LayoutParams((int) (anchor.getWidth() * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT));
                    LatLng 初始定位 = 标注.getPosition();
                    InfoWindow infoWindow = new InfoWindow(view, 初始定位, -94);
                    百度地图.showInfoWindow(infoWindow);
                    mapInfoWindow.getAppointButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openParkList(context, response, 当前地点);
                        }
                    });
                    mapInfoWindow.getNavButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startNavigation(context, 当前地点, 网点位置, guard);
                        }
                    });
                }
            }
        }, 300);
    }

    private static void openCarList(Context context, SiteResponse siteResponse, LatLng 当前位置) {
        Intent intent = new Intent(context, Appoint4CarListActivity.class);
        // The car list receives the id as an int under "siteId", so a non-numeric id throws
        // NumberFormatException. The charge and park lists instead receive the id string under
        // "id".
        intent.putExtra("siteId", Integer.parseInt(siteResponse.getData().getId()));
        intent.putExtra("siteName", siteResponse.getData().getSiteName());
        // lat and lng arrive as strings and are parsed here; an empty or non-numeric value throws
        // NumberFormatException.
        intent.putExtra("siteLat", Double.parseDouble(siteResponse.getData().getLat()));
        intent.putExtra("siteLng", Double.parseDouble(siteResponse.getData().getLng()));
        context.startActivity(intent);
    }

    private static void openChargeList(Context context, SiteResponse siteResponse, LatLng 当前位置) {
        Intent intent = new Intent(context, Appoint4ChargeListActivity.class);
        intent.putExtra("id", siteResponse.getData().getId());
        intent.putExtra("siteName", siteResponse.getData().getSiteName());
        intent.putExtra("siteLat", Double.parseDouble(siteResponse.getData().getLat()));
        intent.putExtra("siteLng", Double.parseDouble(siteResponse.getData().getLng()));
        context.startActivity(intent);
    }

    private static void openParkList(Context context, SiteResponse siteResponse, LatLng 当前位置) {
        Intent intent = new Intent(context, Appoint4ParkListActivity.class);
        // Empty id or site name is replaced by "". Latitude and longitude get no such fallback and
        // still throw when they are empty.
        intent.putExtra("id", TextUtils.isEmpty(siteResponse.getData().getId()) ? "" : siteResponse.getData().getId());
        intent.putExtra("siteName", TextUtils.isEmpty(siteResponse.getData().getSiteName()) ? "" : siteResponse.getData().getSiteName());
        intent.putExtra("siteLat", Double.parseDouble(siteResponse.getData().getLat()));
        intent.putExtra("siteLng", Double.parseDouble(siteResponse.getData().getLng()));
        context.startActivity(intent);
    }

    /**
     * Checks run in this order: the guard, then null positions, then location availability, then
     * the navigating flag. Only when all of them pass is MapAppLauncher called, with origin then
     * destination latitude and longitude.
     */
    public static void startNavigation(Context context, LatLng 当前位置, LatLng 网点位置, Guard guard) {
        // A null guard means no veto; a guard returning false makes the call return without any
        // message.
        if (guard == null || guard.check()) {
            // A missing origin or destination also returns silently, without a toast.
            if (当前位置 == null || 网点位置 == null) return;

            // When MainActivity reports that location is unavailable, a long toast asks the user
            // to enable location permission instead of navigating.
            if (MainActivity.locationAvailable && 当前位置 != null) {
                // Blocks a second launch while one is already flagged, showing a short "please
                // wait" toast instead.
                if (navigating) {
                    Toast.makeText(context, "正在启动导航，请稍等", Toast.LENGTH_SHORT).show();
                } else {
                    navigating = true;
                    MapAppLauncher.launch(context,
                            当前位置.latitude, 当前位置.longitude,
                            网点位置.latitude, 网点位置.longitude);
                }
            } else {
                Toast.makeText(context, "为给您提供最好的服务，请开启定位权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Does nothing if either the marker or the icon is null.
     */
    public static void setMarkerIcon(Marker m, BitmapDescriptor 头像) {
        if (m != null && 头像 != null) {
            m.setIcon(头像);
        }
    }

    /**
     * Lets callers veto navigation; check() runs before any other test in startNavigation.
     */
    public static interface Guard {
        boolean check();
    }
}
