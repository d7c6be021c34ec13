/*
 * Shows a pull-to-refresh, paged list of discounted cars together with the activity rules text. It
 * loads page 1 on open and on refresh, and the next page on load-more. Each response either
 * replaces or extends the adapter's items, and load-more stays enabled only while the server
 * reports another page.
 */
package cn.midaria.activity;

import android.view.View;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.adapter.RentCarAdapter;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.OrderCalcResult;
import cn.midaria.model.response.ActivityPage;
import cn.midaria.net.RequestCallback;
import cn.midaria.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠用车：指定车辆还至指定网点享优惠价；点车辆去下单，点路线看规划
 */
public class DiscountListActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView listView;
    private TextView rulesText;
    private TextView emptyView;
    private RentCarAdapter adapter;
    /**
     * Last page loaded successfully; load-more asks for the one after it.
     */
    private int currentPage = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_discount_list;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (XListView) findViewById(R.id.lv_discount_list);
        rulesText = (TextView) findViewById(R.id.tv_activity_rules);
        emptyView = (TextView) findViewById(R.id.empty_view);
        // Load-more stays off until the first response says another page exists.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new RentCarAdapter(null, this, R.layout.item_discount_car);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        toolbar.setTitle("优惠用车");
        showLoading();
        loadPage(1);
    }

    @Override
    public void onRefresh() {
        loadPage(1);
    }

    @Override
    public void onLoadMore() {
        loadPage(currentPage + 1);
    }

    private void loadPage(final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", page + "");
        MyApplication.getServiceManager().findAllDiscountCar(this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                stopLoading();
                ActivityPage result = (ActivityPage) response;
                // An empty result becomes an empty list, so page 1 still clears old items and
                // later pages add nothing.
                List<OrderCalcResult> list = result.isListEmpty() ? new ArrayList<OrderCalcResult>() : result.getList();
                // Updated only on success, so if a load-more from currentPage 2 fails, the next
                // attempt asks for page 3 again rather than skipping it.
                currentPage = page;
                if (page == 1) {
                    adapter.resetItems(list);
                } else {
                    adapter.addItems(list);
                }
                rulesText.setText(result.getActivityRules());
                // Checked after the update, so the empty view reflects the combined list, not just
                // this page.
                emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                listView.setPullLoadEnable(result.hasNextPage());
            }

            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
                stopLoading();
                DiscountListActivity.this.showNetworkError(DiscountListActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                stopLoading();
                showToast(DiscountListActivity.this, response.getMsg().getMessage());
            }
        });
    }

    private void stopLoading() {
        // Stops the dialog and both list indicators whichever one started the load, since one
        // callback serves the initial load, refresh and load-more.
        dismissLoading();
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
