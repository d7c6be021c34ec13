/*
 * Lets the user pick an address by typing a keyword with city-scoped POI suggestions or by
 * dragging the map, then returns city, name and the map-centre coordinates as the activity result.
 * Typed text drives PoiSearch, whose results fill a suggestion list; tapping a suggestion or
 * getting a location fix sets selectedAddr and animates the map there. Releasing a drag
 * reverse-geocodes the view's centre point and replaces the selection without moving the map. The
 * locating and reverseGeocoding flags gate the location button and the confirm button while their
 * requests are pending.
 */
package cn.midaria.activity;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ViewUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 带查询建议地址与地图选点功能的输入地址界面
 * Use this Activity with
 * startActivityForResult
 * See {@link android.app.Activity#onActivityResult(int, int, android.content.Intent)}
 * click confirm button to return the following data
 * "key_city" O-->String
 * "key_addrs_name" O-->String
 * "key_longitude" O-->double
 * "key_latitude" O-->double
 */
public class AddrsSuggestionWithMapActivity extends BaseActivity implements BDLocationListener, BaiduMap.OnMapTouchListener, OnGetGeoCoderResultListener, OnGetPoiSearchResultListener {

    @BindView(R.id.mv_map)
    TextureMapView mMapView;
    @BindView(R.id.iv_clear_addrs)
    ImageView mBtnClearAddrs;
    @BindView(R.id.etv_addrs)
    EditText mEtvAddrs;
    @BindView(R.id.lv_suggestions)
    ListView mLvSuggestions;
    @BindView(R.id.tv_map_bubbleText)
    TextView mTvBubble;
    @BindView(R.id.rl_point_info_layout)
    RelativeLayout mPointInfoLayout;
    @BindView(R.id.iv_addrs_location)
    ImageView mIvLocationBtn;


    /**
     * Shown in the location button while a location request is running and stopped once a fix or
     * failure arrives.
     */
    private AnimationDrawable loadingAnimation;
    private String city;
    /**
     * One option object is reused for every keystroke; each search overwrites its city, keyword
     * and paging.
     */
    private PoiCitySearchOption citySearchOption = new PoiCitySearchOption();
    private PoiSearch poiSearch = null;//根据关键字查询建议地址
    GeoCoder geoCoder = null;//根据坐标点查询地址详情信息
    /**
     * Null means nothing is chosen; the text watcher compares the edit text against this item's
     * name to skip searching for a name just picked.
     */
    private AddrItem selectedAddr = null;
    /**
     * Stays null until the map's first global layout, so confirm and drag-release both depend on
     * that layout having happened.
     */
    Point screenCenter;//地图拖动后确认地址使用地图可视区域的中心点来标示地址(用户拖动地图地址点时使用)


    BaiduMap baiduMap;
    LocationClient locationClient;

    Handler handler = new Handler();
    public static final String KEY_LATITUDE = "key_latitude";
    public static final String KEY_LONGITUDE = "key_longitude";
    public static final String KEY_CITY = "key_city";
    public static final String KEY_ADDRS_NAME = "key_addrs_name";

    /**
     * Shows the suggestion list only while the adapter has items, so clearing or emptying the
     * results hides it automatically.
     */
    DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (!suggestionAdapter.isEmpty()) {
                mLvSuggestions.setVisibility(View.VISIBLE);
            } else {
                mLvSuggestions.setVisibility(View.GONE);
            }
        }
    };
    private SuggestionAdapter suggestionAdapter;

    /**
     * True from starting a location request until onReceiveLocation handles it; a tap on the
     * location button is ignored meanwhile.
     */
    private boolean locating = false;

    /**
     * Set when a drag-release reverse geocode is sent and cleared only by a successful result;
     * confirm is ignored while it is set.
     */
    private boolean reverseGeocoding = false;

    /**
     * Starts as 20 and is replaced by DensityUtil.dip2px's result; the loading drawable's bounds
     * are half of that on each side.
     */
    private int iconSize = 20;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_addrs_suggestion_with_map;
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        // Must run before the bounds below so the animation is sized from the converted value, not
        // from the raw 20.
        iconSize = DensityUtil.dip2px(this, iconSize);
        loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_drak);
        loadingAnimation.setBounds(0, 0, iconSize / 2, iconSize / 2);
        // The map must exist before showStartAddress, because selecting an address there can animate
        // baiduMap; poiSearch must exist before the text watcher can fire.
        initGeoCoder();
        initPoiSearch();
        initMap();
        showStartAddress();

        // Runs after showStartAddress, whose location request is posted to the handler, so a later
        // fix in onReceiveLocation overwrites this default.
        city = getDefaultCity();


        mEtvAddrs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mBtnClearAddrs.setImageResource(s.length() > 0 ? R.drawable.iv_del_img : R.drawable.iv_search);
                // Selecting a suggestion never changes the edit text, but if the text already
                // equals the selected name no new search is sent; any other text, including empty
                // after clearing, starts a city search of up to 15 results.
                if (selectedAddr == null || !s.toString().equals(selectedAddr.name)) {
                    citySearchOption.city(city)
                            .keyword(s.toString())
                            .pageCapacity(15)
                            .pageNum(0);
                    // A false return means the request could not be sent, so old suggestions are
                    // removed instead of being left stale.
                    boolean ok = poiSearch.searchInCity(citySearchOption);
                    if (!ok) {
                        suggestionAdapter.clearItems();
                    }

                }

            }
        });
        // Delayed so focus and the keyboard are requested after the window has settled; without
        // the delay the keyboard may not appear.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEtvAddrs.requestFocus();
                ViewUtils.showSoftInput(mEtvAddrs);
            }
        }, 200);
        // The icon also reflects the watcher's rule here, because the watcher only fires on later
        // edits.
        mBtnClearAddrs.setImageResource(mEtvAddrs.length() > 0 ? R.drawable.iv_del_img : R.drawable.iv_search);
        // Created after showStartAddress, so nothing in that startup path may touch
        // suggestionAdapter.
        suggestionAdapter = new SuggestionAdapter(this);
        suggestionAdapter.registerDataSetObserver(adapterObserver);
        mLvSuggestions.setAdapter(suggestionAdapter);

        mLvSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectAddr((AddrItem) parent.getAdapter().getItem(position));

            }
        });
        // Hides the keyboard when a finger lifts off the list; returning false lets scrolling and
        // item clicks proceed normally.
        mLvSuggestions.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ViewUtils.hideSoftInput(mEtvAddrs);
                }

                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        // The map view is resumed before the base class and paused before it too, keeping the
        // map's lifecycle in step with the activity's.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();

        // Detaching the callback stops the drawable from keeping a reference to the image view and
        // this activity.
        loadingAnimation.setCallback(null);
        loadingAnimation = null;

        suggestionAdapter.unregisterDataSetObserver(adapterObserver);

        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(this);
        }
        // Both search objects were created in initAfterViews and are destroyed unconditionally,
        // while the location client exists only if a location was requested.
        poiSearch.destroy();
        geoCoder.destroy();

    }

    private void showStartAddress() {
        Bundle extras = getIntent().getExtras();
        // Without extras, or with any of name, city, latitude or longitude missing, the screen
        // clears the selection and asks for the current location; getDouble returns 0 for an
        // absent key, so a missing coordinate counts as 0.
        if (extras == null) {
            selectAddr(null);
            initLocation();
            startLocation();
        } else {
            String addrName = extras.getString(KEY_ADDRS_NAME);
            String city = extras.getString(KEY_CITY);
            double latitude = extras.getDouble(KEY_LATITUDE);
            double longitude = extras.getDouble(KEY_LONGITUDE);
            if (StringUtil.isEmpty(addrName) || StringUtil.isEmpty(city) || latitude == 0 || longitude == 0) {
                selectAddr(null);
                initLocation();
                startLocation();
            } else {
                // The passed name is used as both name and address, and the map animates to the
                // given point.
                AddrItem selected = new AddrItem(city, addrName, addrName, longitude, latitude);
                selectAddr(selected);
            }
        }
    }


    private void initPoiSearch() {
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
    }

    private void initGeoCoder() {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    private void initMap() {
        baiduMap = mMapView.getMap();
        baiduMap.setOnMapTouchListener(this);
        UiSettings uiSettings = baiduMap.getUiSettings();
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);

        // The map's size is known only after layout, so the centre point is computed on the first
        // global layout and the listener is then removed; for a 1080 by 1200 map the centre is
        // (540, 600).
        mMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = mMapView.getWidth();
                int height = mMapView.getHeight();
                screenCenter = new Point(width / 2, height / 2);
                ViewUtils.removeLayoutListener(mMapView, this);
            }
        });

    }

    /**
     * 设置定位参数
     */
    private void initLocation() {
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);//是否需要地址信息
        // The location client is asked for bd09ll coordinates, the type the map's LatLng is built
        // from in onReceiveLocation.
        option.setCoorType("bd09ll");
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setTimeOut(5000);//设置请求超时时间，单位毫秒
        locationClient.setLocOption(option);
    }

    /**
     * 请求定位
     */
    private void startLocation() {
        if (locationClient == null) {
            initLocation();
        }
        // Registered again on every request because onReceiveLocation unregisters the listener
        // after a successful fix.
        locationClient.registerLocationListener(this);
        // Posted to the handler so the start or re-request happens on a later turn of the main
        // loop, after the current call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!locationClient.isStarted()) {
                    locationClient.start();//开始定位
                    setLocating(true);
                } else {
                    // On an already-started client a new request is made, and the loading state is
                    // shown only when requestLocation returns 0.
                    if (locationClient.requestLocation() == 0) {
                        setLocating(true);
                    }
                }
            }
        });
    }

    /**
     * 设置定位标识及显示样式
     *
     * @param b
     */
    private void setLocating(boolean b) {
        locating = b;
        // The location button is made unclickable while locating, in addition to the locating
        // check in onClick.
        mIvLocationBtn.setClickable(!b);
        if (b) {
            mIvLocationBtn.setImageDrawable(loadingAnimation);
            loadingAnimation.start();
        } else {
            mIvLocationBtn.setImageResource(R.drawable.index_here);
            loadingAnimation.stop();
        }
    }

    /**
     * 将地图移动到指定经度与纬度
     *
     * @param addr
     * @param animated
     */
    private void moveToLatLng(LatLng addr, boolean animated) {
        if (animated) {
            // Only the animated path moves the map, zooming to level 18; the drag-release path
            // passes false because the map is already there.
            MapStatusUpdate newLatLng = MapStatusUpdateFactory.newLatLngZoom(addr, 18);
            baiduMap.animateMapStatus(newLatLng);
        }
        // The suggestion list is hidden on every call, animated or not.
        mLvSuggestions.setVisibility(View.GONE);
    }


    /**
     * 显示地图信息窗口
     *
     * @param name
     */
    private void showBubble(String name) {
        // An empty or null name hides the whole info layout rather than showing an empty bubble.
        boolean showMarker = !StringUtil.isEmpty(name);
        mPointInfoLayout.setVisibility(showMarker ? View.VISIBLE : View.GONE);
        mTvBubble.setText(name);
    }

    /**
     * 选定某个地址，重置界面标示
     *
     * @param addrItem
     */
    private void selectAddr(AddrItem addrItem) {
        showSelected(addrItem, true);

    }

    /**
     * 选中对应的addrItem，在地图上标出来
     *
     * @param addrItem
     * @param animate
     */
    private void showSelected(AddrItem addrItem, boolean animate) {
        // Null clears the selection: the name becomes empty, the search icon appears, the bubble
        // hides and the map stays where it is.
        selectedAddr = addrItem;
        String name = selectedAddr != null ? selectedAddr.name : "";
        // Guards against a selected item whose name is null, so the bubble and icon logic get an
        // empty string instead.
        name = StringUtil.isEmpty(name) ? "" : name;
        mBtnClearAddrs.setImageResource(StringUtil.isEmpty(name) ? R.drawable.iv_search : R.drawable.iv_del_img);
        showBubble(name);

        if (selectedAddr != null) {
            LatLng addr = new LatLng(selectedAddr.latitude, selectedAddr.longitude);
            moveToLatLng(addr, animate);
        }
    }


    @OnClick({R.id.iv_clear_addrs, R.id.iv_addrs_location, R.id.btn_confirm_location})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_addrs:
                selectAddr(null);
                // Clearing the text fires the watcher with empty text; the POI result that follows
                // is discarded by onGetPoiResult's empty-text check.
                mEtvAddrs.setText("");
                ViewUtils.showSoftInput(mEtvAddrs);
                break;
            case R.id.iv_addrs_location:
                // Skipped while a request is in flight, so repeated taps cannot start overlapping
                // locations.
                if (!locating) {
                    startLocation();
                }
                break;
            case R.id.btn_confirm_location:
                // Needs a finished reverse geocode and a current selection; the city and name come
                // from selectedAddr, while the returned coordinates come from the map centre, not
                // from the selected item.
                if (!reverseGeocoding && selectedAddr != null) {
                    // Converts the stored centre pixel to map coordinates, so after a drag the
                    // result matches where the map now sits.
                    LatLng selectedLatLng = baiduMap.getProjection().fromScreenLocation(screenCenter);
                    Intent data = new Intent();
                    data.putExtra(KEY_CITY, selectedAddr.city);
                    data.putExtra(KEY_ADDRS_NAME, selectedAddr.name);
                    data.putExtra(KEY_LONGITUDE, selectedLatLng.longitude);
                    data.putExtra(KEY_LATITUDE, selectedLatLng.latitude);
                    setResult(RESULT_OK, data);
                    finish();

                }
                break;

        }

    }

    /**
     * 地址->地理坐标
     */
    private void geocodeAddress() {
        // Uses the current city field and the raw edit text; its result only stops the loading
        // state in onGetGeoCodeResult.
        geoCoder.geocode(new GeoCodeOption().city(city).address(mEtvAddrs.getText().toString()));
    }

    /**
     * 反地理编码
     */
    private void reverseGeocode(LatLng latLng) {
        reverseGeocoding = true;
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Results that arrive after the text was cleared are dropped, so a late search response
        // cannot repopulate an empty field.
        if (poiResult.error != SearchResult.ERRORNO.NO_ERROR || StringUtil.isEmpty(mEtvAddrs.getText().toString())) {
            suggestionAdapter.clearItems();
            return;
        }
        List<PoiInfo> pois = poiResult.getAllPoi();
        List<AddrItem> addrList = new ArrayList<>();
        for (PoiInfo poi : pois) {
            // Only plain point POIs become suggestions, so other POI types in the results are
            // filtered out.
            if (poi.type == PoiInfo.POITYPE.POINT) {
                addrList.add(new AddrItem(poi.city, poi.name, poi.address, poi.location.longitude, poi.location.latitude));
            }
        }
        // Replacing the items notifies adapterObserver, which shows or hides the list depending on
        // whether any points passed the filter.
        suggestionAdapter.resetItems(addrList);
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        hideLoading();
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A failed or null result returns early and leaves the previous selection shown.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        // Cleared only on success, which re-enables confirm for the newly chosen point.
        reverseGeocoding = false;
        String city = reverseGeoCodeResult.getAddressDetail().city;
        String street = reverseGeoCodeResult.getAddressDetail().street;
        String streetNum = reverseGeoCodeResult.getAddressDetail().streetNumber;
        List<PoiInfo> poiInfos = reverseGeoCodeResult.getPoiList();
        // Prefers the first nearby POI's name and falls back to street plus street number,
        // mirroring onReceiveLocation.
        String name = poiInfos != null && poiInfos.size() != 0 ? poiInfos.get(0).name : street + streetNum;
        String addrs = reverseGeoCodeResult.getAddress();
        double longitude = reverseGeoCodeResult.getLocation().longitude;
        double latitude = reverseGeoCodeResult.getLocation().latitude;
        AddrItem newSelected = new AddrItem(city, name, addrs, longitude, latitude);
        // Not animated because the map already sits at the geocoded point after the drag.
        showSelected(newSelected, false);
    }

    @Override
    public void onReceiveLocation(final BDLocation location) {
        // The location callback is handed to the UI thread before any view or field is touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only GPS and network fix types produce a selection; any other type falls through
                // to just clearing the loading state.
                switch (location.getLocType()) {
                    case BDLocation.TypeGpsLocation://Gps定位结果
                    case BDLocation.TypeNetWorkLocation://网络定位结果
                        //优先取第一个poi，若没有一个poi，则取街道和门牌号
                        String name;
                        List<Poi> poiList = location.getPoiList();
                        if (poiList == null || poiList.size() == 0) {
                            name = location.getStreet() + location.getStreetNumber();
                        } else {
                            name = poiList.get(0).getName();
                        }
                        AddrItem defaultAddr = new AddrItem(location.getCity(), name, location.getAddrStr(),
                                location.getLongitude(), location.getLatitude());
                        selectAddr(defaultAddr);
                        city = location.getCity();
                        // After a usable fix the listener is removed so later fixes do not
                        // override the selection; startLocation re-registers it.
                        locationClient.unRegisterLocationListener(AddrsSuggestionWithMapActivity.this);//不需要再重复定位
                        break;
                }

                // Runs for every location type, so the button recovers even when no usable fix
                // arrived.
                setLocating(false);
            }
        });

    }

    @Override
    public void onConnectHotSpotMessage(String s, int i) {

    }

    @Override
    public void onTouch(MotionEvent event) {
        Projection projection = baiduMap.getProjection();
        // The projection can be missing before the map is ready, in which case touches are
        // ignored.
        if (projection == null) {
            return;
        }
        switch (event.getAction()) {
            // Only a lifted or cancelled touch triggers a lookup, so a drag sends one reverse
            // geocode for its final map centre.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reverseGeocode(projection.fromScreenLocation(screenCenter));
                break;
        }

    }

    /**
     * Non-static so isValid can use the outer class's StringUtil alongside its own fields; it is
     * the item type for both suggestions and the selection.
     */
    private class AddrItem {
        String city;
        String name;
        String address;
        double longitude;
        double latitude;

        public AddrItem(String city, String name, String address, double longitude, double latitude) {
            this.city = city;
            this.name = name;
            this.address = address;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        /**
         * An item counts as valid only with a non-empty name and both coordinates non-zero, the
         * same zero rule showStartAddress applies.
         */
        public boolean isValid() {
            return !StringUtil.isEmpty(name) && longitude != 0 && latitude != 0;
        }
    }

    /**
     * Binds each item's name and address into the suggestion row layout.
     */
    private static class SuggestionAdapter extends SimpleItemAdapter<AddrItem> {
        public SuggestionAdapter(Context mContext) {
            super(mContext, R.layout.layout_item_suggestion_addrs);
        }

        @Override
        protected void convert(ViewHolder holder, AddrItem item) {
            TextView tvName = (TextView) holder.getViewById(R.id.tv_name);
            TextView tvAddrs = (TextView) holder.getViewById(R.id.tv_addrs);
            tvName.setText(item.name);
            tvAddrs.setText(item.address);
        }
    }

    private String getDefaultCity() {
        String city = "芜湖";
        // With extras present the passed city is taken, even if null, and then the emptiness
        // checks below apply.
        Bundle arguments = getIntent() == null ? null : getIntent().getExtras();
        if (arguments != null) {
            city = arguments.getString(KEY_CITY);
        }
        // Falls back to the application's city, and if that is also empty, to the hard-coded
        // default city.
        if (StringUtil.isEmpty(city)) {
            city = MyApplication.getInstance().getCity();
        }
        city = StringUtil.isEmpty(city) ? "芜湖" : city;
        return city;
    }

}
