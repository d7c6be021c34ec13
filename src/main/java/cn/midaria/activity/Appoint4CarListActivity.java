/*
 * Lists the cars at one rental site, page by page, and lets the user filter them by car number.
 * Site id, name and coordinates come from the launching intent. initAfterViews starts the first
 * load through loadVehicles. XListView pull-to-refresh and load-more call back into onRefresh and
 * onLoadMore, which move currentPage before reloading. SearchWatcher switches between
 * searchVehicles, for non-empty text, and a fresh page-1 load when the text is cleared. Both paths
 * fill the shared vehicles list behind the adapter. Tapping a car that is not in use opens
 * RentCarPlaceAnOrderActivity with the car's details and the site data.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.adapter.CarStatusAdapter;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.CarInfo;
import cn.midaria.model.response.RecordPage;
import cn.midaria.net.RequestCallback;
import cn.midaria.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 预约租车
 */
public class Appoint4CarListActivity extends BaseActivity implements
        XListView.XListViewListener {

    private View emptyView;

    private EditText searchEdit;

    private XListView listView;

    private CarStatusAdapter vehicleAdapter;

    /**
     * Holds the most recent response from either the paged load or the search.
     */
    private RecordPage vehiclePage;

    /**
     * Accumulates records across loaded pages; a refresh or a new search clears it before new rows
     * are added.
     */
    private List<CarInfo> vehicles = new ArrayList<>();

    /**
     * A 1-based page number sent as "currentPage". Refresh and search reset it to 1, load-more
     * increments it, and a failed load-more decrements it.
     */
    private int currentPage = 1;

    /**
     * Not sent to the server; it is only compared with the size of the returned page to decide
     * whether more pages may exist.
     */
    private int pageSize = 7;

    /**
     * Defaults to -1 when the intent lacks "siteId", and initAfterViews treats -1 as "nothing to
     * load".
     */
    private int siteId;

    private String siteName;

    private double siteLat;

    private double siteLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so the site fields are already set if the
        // base class builds the views during that call.
        Intent intent = getIntent();
        if (intent != null) {
            siteId = intent.getIntExtra("siteId", -1);
            siteName = intent.getStringExtra("siteName");
            siteLat = intent.getDoubleExtra("siteLat", 0.0);
            siteLng = intent.getDoubleExtra("siteLng", 0.0);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vehicle_list;
    }

    @Override
    public void onNavigationClick(View v) {
        super.onNavigationClick(v);
        finish();
    }


    @Override
    protected void initViews() {
        super.initViews();
        emptyView = findViewById(R.id.empty_view);
        searchEdit = (EditText) findViewById(R.id.etSearch);
        listView = (XListView) findViewById(R.id.lv_vehicle_list);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        searchEdit.addTextChangedListener(new SearchWatcher());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CarInfo car = (CarInfo) parent.getItemAtPosition(position);
                // A car whose status is "使用" is treated as already rented and only triggers a
                // toast.
                if ("使用".equals(car.getStatus())) {
                    showToast(Appoint4CarListActivity.this, "该车辆已租");
                } else {
                    String merchantId = car.getMerchantId();
                    String carId = car.getId();
                    String carNum = car.getCarNumber();
                    String mLittleImage = car.getLittleImgs();
                    String manufacturerName = car.getManufacturerName();
                    String littleImgs = car.getLittleImgs();
                    String carTypeName = car.getCarTypeName();
                    //hasDevice 是否有设备 true:有设备 false:无设备
                    Boolean hasDevice = TextUtils.isEmpty(car.getDeviceNO()) ? false : true;

                    Intent intent = new Intent(Appoint4CarListActivity.this, RentCarPlaceAnOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("manufacturerName", manufacturerName);
                    bundle.putString("carTypeName", carTypeName);
                    bundle.putString("carNumber", carNum);
                    bundle.putString("carId", carId);
                    bundle.putString("merchantId", merchantId);
                    bundle.putString("mLittleImage", mLittleImage);
                    bundle.putString("schemingGetSiteId", "");// 不是方案取车
                    bundle.putString("littleImgs", littleImgs);
                    bundle.putInt("siteId", siteId);
                    bundle.putString("siteName", siteName);
                    bundle.putBoolean("hasDevice", hasDevice);
                    bundle.putDouble("siteLat", siteLat);
                    bundle.putDouble("siteLng", siteLng);
                    // The whole CarInfo is passed as well, alongside the individual fields copied
                    // from it.
                    bundle.putSerializable("bean", car);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }}
        });
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        vehicleAdapter = new CarStatusAdapter(vehicles, this, R.layout.point_list_details_item);
        listView.setAdapter(vehicleAdapter);
        // With no site id the adapter is attached but no request is made, so the list stays empty
        // and the title is not set.
        if (siteId == -1) {
            showToast(this, "当前租赁点没有可租车辆!");
            return;
        }
        toolbar.setTitle(siteName);
        currentPage = 1;
        loadVehicles(true);
    }

    @Override
    public void onRefresh(){
        // Clearing a non-empty field fires SearchWatcher, whose empty-text branch also resets to
        // page 1 and calls loadVehicles(true).
        if (searchEdit != null) {
            searchEdit.setText("");
        }
        currentPage = 1;
        loadVehicles(true);
    }

    @Override
    public void onLoadMore() {
        // The page number advances before the request. It is stepped back if that request fails,
        // but not if the page comes back empty.
        currentPage++;
        loadVehicles(false);
    }

    /**
     * Fetches page currentPage for the site. isRefresh decides whether the result replaces the
     * list or is appended to it, and which XListView indicator is stopped.
     */
    private void loadVehicles(final boolean isRefresh) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(siteId));
        map.put("customerId", UserSession.getInstance().getUserId());
        map.put("user_token", UserSession.getInstance().getToken());
        map.put("currentPage", String.valueOf(currentPage));
        showLoading();
        MyApplication.getServiceManager().findCarBySiteCode(this, map,
                new RequestCallback() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        dismissLoading();
                        vehiclePage = (RecordPage) result;
                        List<CarInfo> objects = vehiclePage.getRecords();
                        if (null != objects && objects.size() > 0) {
                            // On refresh the old rows are dropped only now, after non-empty data
                            // has arrived, so a failed refresh leaves the old list on screen.
                            if (isRefresh) {
                                currentPage = 1;
                                vehicleAdapter.clearItems();
                                vehicles.clear();
                                listView.stopRefresh();
                            } else {
                                listView.stopLoadMore();
                            }
                            vehicles.addAll(objects);
                            vehicleAdapter
                                    .resetItems(vehicles);
                            vehicleAdapter.notifyDataSetChanged();
                            // A short page is taken as the last one. For example, 5 records with a
                            // page size of 7 disables load-more, while exactly 7 keeps it on.
                            if (objects.size() < pageSize) {
                                listView.setPullLoadEnable(false);
                                listView.setPullRefreshEnable(true);
                            } else {
                                listView.setPullLoadEnable(true);
                                listView.setPullRefreshEnable(true);
                            }
                        } else {
                            // When an empty refresh comes back, the adapter is cleared but the
                            // vehicles list itself is not.
                            if (isRefresh) {
                                vehicleAdapter.clearItems();
                                currentPage = 1;
                                listView.stopRefresh();
                                showToast(
                                        Appoint4CarListActivity.this,
                                        "该租赁点车辆已被租完");
                            } else {
                                listView.stopLoadMore();
                                showToast(
                                        Appoint4CarListActivity.this,
                                        "已经到底了.");
                            }
                            listView.setPullLoadEnable(false);
                            listView.setPullRefreshEnable(true);
                        }
                    }

                    @Override
                    public void showNetworkError(String traceId,
                                                 String errorMessage) {
                        dismissLoading();
                        stopLoading(isRefresh);
                        Appoint4CarListActivity.this.showNetworkError(Appoint4CarListActivity.this);
                    }

                    @Override
                    public void showServerMessage(BaseResponse result) {
                        dismissLoading();
                        stopLoading(isRefresh);
                        showToast(Appoint4CarListActivity.this, result.getMsg()
                                .getText());
                    }
                }, RecordPage.class);
    }

    /**
     * Stops whichever indicator is spinning. On a failed load-more it also steps the page back, so
     * the next pull asks for the same page again; for example, a failed page 2 returns to 1, and
     * the next load-more requests 2.
     */
    private void stopLoading(boolean isRefresh) {
        if (isRefresh) {
            listView.stopRefresh();
        } else {
            currentPage--;
            listView.stopLoadMore();
        }
    }

    /**
     * Runs on every text change: any non-empty text starts a search, and empty text reloads page 1
     * of the full list.
     */
    class SearchWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (s.toString().length() > 0) {
                searchVehicles(s.toString());
            } else {
                currentPage = 1;
                loadVehicles(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Searches the site by car number. It clears the list and disables load-more at once, shows no
     * loading spinner, and uses the keys "customerid" and "usertoken", spelled differently from
     * the ones loadVehicles sends.
     */
    private void searchVehicles(final String carnumber) {
        currentPage = 1;
        listView.setPullLoadEnable(false);
        vehicleAdapter.clearItems();
        vehicles.clear();
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(siteId));
        map.put("customerid", UserSession.getInstance().getUserId());
        map.put("usertoken", UserSession.getInstance().getToken());
        map.put("carNumber", carnumber);

        MyApplication.getServiceManager().findCarByCarNumber(this, map,
                new RequestCallback() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        // Discards replies for text that is no longer in the field. For example,
                        // typing "A1" and then "A12" sends two requests, and if the "A1" reply
                        // arrives last it is ignored.
                        if (!carnumber.equals(searchEdit.getText().toString())) {
                            return;
                        }
                        vehiclePage = (RecordPage) result;
                        List<CarInfo> objects = vehiclePage.getRecords();
                        vehicleAdapter.clearItems();
                        vehicles.clear();
                        if (null != objects && objects.size() > 0) {
                            vehicles.addAll(objects);
                            vehicleAdapter
                                    .resetItems(vehicles);
                            vehicleAdapter.notifyDataSetChanged();
                        } else {
                            // Empty results attach emptyView to the list; the attachment is not
                            // removed by later loads in this class.
                            listView.setEmptyView(emptyView);
                        }
                    }

                    @Override
                    public void showNetworkError(String traceId,
                                                 String errorMessage) {
                        Appoint4CarListActivity.this.showNetworkError(Appoint4CarListActivity.this);
                    }

                    @Override
                    public void showServerMessage(BaseResponse result) {
                        showToast(Appoint4CarListActivity.this, result.getMsg()
                                .getText());
                    }
                }, RecordPage.class);

    }
}
