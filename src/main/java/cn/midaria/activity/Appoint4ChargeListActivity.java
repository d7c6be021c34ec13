/*
 * Lists the charging stakes of one site page by page and opens the booking details for a tapped
 * stake. Each load asks the server for a page number. The page number in the response, not the
 * requested one, decides whether rows replace or extend the adapter, and it is stored as the base
 * for the next load-more. A pull to refresh restarts at page 1. A static reference to the live
 * screen lets the details screen close this list after a successful booking.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.adapter.VehicleListAdapter;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.PageResult;
import cn.midaria.net.RequestCallback;
import cn.midaria.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Appoint4ChargeListActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView listView;
    private TextView emptyView;
    private VehicleListAdapter adapter;
    private String siteCode;
    private double siteLat;
    private double siteLng;
    private String siteName;
    /**
     * The same list instance is handed to the adapter.
     */
    private List<PageResult.DeviceInfo> chargeList = new ArrayList<>();
    /**
     * Last page the server confirmed; a load-more asks for this value plus one.
     */
    private int currentPage = 1;
    /**
     * Assigned in onCreate and read by the details screen to finish this list after an order is
     * created.
     */
    public static Appoint4ChargeListActivity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the site fields are set before base-class setup
        // runs.
        Intent siteIntent = getIntent();
        if (siteIntent != null) {
            siteCode = siteIntent.getStringExtra("id");
            siteName = siteIntent.getStringExtra("siteName");
            siteLat = siteIntent.getDoubleExtra("siteLat", 0.0);
            siteLng = siteIntent.getDoubleExtra("siteLng", 0.0);
        }
        super.onCreate(savedInstanceState);
        instance=this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_electric_pile_list;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (XListView) findViewById(R.id.lv_charge_list);
        emptyView = (TextView) findViewById(R.id.empty_view);
        listView.setPullLoadEnable(false);//取消上拉加载更多
        listView.setPullRefreshEnable(true);//开启下拉刷新
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        toolbar.setTitle(siteName);
        adapter = new VehicleListAdapter(chargeList, this,
                R.layout.point_list_details_item);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        currentPage = 1;
        loadPage(1);
    }


    @Override
    public void onRefresh() {
        currentPage = 1;
        loadPage(1);
    }

    @Override
    public void onLoadMore() {
        loadPage(currentPage + 1);
    }

    private void loadPage(final int page) {
        HashMap<String, String> params = new HashMap<>();
        // String.valueOf turns a missing site code into the text "null" instead of throwing.
        params.put("site_code", String.valueOf(siteCode));
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("user_token", UserSession.getInstance().getToken());
        params.put("currentPage", String.valueOf(page));
        showLoading();
        MyApplication.getServiceManager().findStakeList(this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                PageResult result = (PageResult) response;
                if (result != null) {
                    List<PageResult.DeviceInfo> chargeList = result.getList();
                    // A response for page 1 replaces all rows and warns when the list is empty;
                    // any later page is appended.
                    if (result.getCurrentPage() == 1) {
                        adapter.resetItems(chargeList);
                        if (null == chargeList || (chargeList.isEmpty())) {
                            showToast(Appoint4ChargeListActivity.this, "该租赁点没有可租充电桩");
                        }
                    } else {
                        adapter.addNewItems(chargeList);
                    }
                    // For example, with pageCount 3, a response for page 2 keeps load-more enabled
                    // and the next pull asks for page 3; once page 3 arrives, 3 > 3 is false and
                    // load-more turns off.
                    currentPage = result.getCurrentPage();
                    listView.setPullLoadEnable(result.getPageCount() > result.getCurrentPage());
                    // Both indicators are stopped whichever gesture started the load; the error
                    // handlers below do the same, so a failed request never leaves a spinner
                    // running.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void showNetworkError(String errorReason, String additionalErrorMessage) {
                dismissLoading();
                listView.stopRefresh();
                listView.stopLoadMore();
                Appoint4ChargeListActivity.this.showNetworkError(Appoint4ChargeListActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                listView.stopRefresh();
                listView.stopLoadMore();
                showToast(Appoint4ChargeListActivity.this, response.getMsg().getText());
            }
        }, PageResult.class);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The row is fetched through the parent view rather than by direct index into chargeList.
        PageResult.DeviceInfo deviceInfo = (PageResult.DeviceInfo) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, Appoint4ChargeDetailsActivity.class);
        intent.putExtra("deviceNo", deviceInfo.getDeviceNo());
        intent.putExtra("factoryNo", deviceInfo.getFactoryNo());
        // The site code is sent as chargeId, which the details screen posts as site_code with the
        // order.
        intent.putExtra("chargeId", siteCode);
        intent.putExtra("siteLat", siteLat);
        intent.putExtra("siteLng", siteLng);
        startActivity(intent);
    }
}
