/*
 * Lists the reservable spaces of one site page by page and opens the detail screen for a tapped
 * entry. The site code sent to the server comes from the "id" extra. Pull-to-refresh resets
 * currentPage to 1 and replaces the list, while load-more increments the page first and appends;
 * onLoadFailed undoes that increment on failure. A page shorter than pageSize, or an empty page,
 * turns load-more off until the next refresh. A static instance field points at the live activity
 * and is cleared on destroy.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.adapter.ParkingLotAdapter;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.ParkListResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 预约停车位列表Activity
 */
public class Appoint4ParkListActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private double siteLat;
	private double siteLng;
	private ParkingLotAdapter adapter;
	private XListView listView;
	private String site_code;
	private String siteName;
	private TextView emptyView;
	private String parkId;
	private int currentPage = 1;
	/**
	 * Used only to decide whether a returned page is the last one; it is not part of the request.
	 */
	private int pageSize = 7;
	/**
	 * Backing list shared with the adapter through resetItems, so appended pages accumulate here.
	 */
	private List<ParkListResponse.ParkItem> items = new ArrayList<ParkListResponse.ParkItem>();
	/**
	 * Set in onCreate, so other code can reach the current list screen while it exists.
	 */
	public static Appoint4ParkListActivity instance=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent() != null) {
			Intent i = getIntent();
			parkId = i.getStringExtra("id");
			siteName = i.getStringExtra("siteName");
			siteLat=i.getDoubleExtra("siteLat", 0.0);
			siteLng=i.getDoubleExtra("siteLng", 0.0);
		}
		super.onCreate(savedInstanceState);
		instance=this;
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points at this activity, so destroying an older instance does
		// not wipe a newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_park_list;
	}

	@Override
	protected int getToolbarId() {
		return R.id.toolbar;
	}

	@Override
	protected void initViews() {
		super.initViews();
		listView = (XListView) findViewById(R.id.lv_park_list);
		emptyView = (TextView) findViewById(R.id.empty_view);
		// Load-more starts disabled here and is re-enabled in initAfterViews just before the first
		// load.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
	}

	@Override
	protected void initAfterViews() {
		super.initAfterViews();
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		adapter = new ParkingLotAdapter(items, this, R.layout.point_list_details_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		toolbar.setTitle(siteName);
		loadParks(true);
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		loadParks(true);
	}

	@Override
	public void onLoadMore() {
		currentPage++;// 从第二页开始
		loadParks(false);
	}

	private void loadParks(final boolean isClearItems) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The value sent as site_code is the "id" extra, not the site_code of any item.
		params.put("site_code", String.valueOf(parkId));
		params.put("currentPage", String.valueOf(currentPage));
		showLoading();
		MyApplication.getServiceManager().findParkLockList(this, params, new RequestCallback() {
			@Override
			public void showServerMessage(BaseResponse response) {
				dismissLoading();
				onLoadFailed(isClearItems);
				showToast(Appoint4ParkListActivity.this, response.getMsg().getMessage());
			}

			@Override
			public void showNetworkError(String errCode, String exception) {
				dismissLoading();
				onLoadFailed(isClearItems);
				Appoint4ParkListActivity.this.showNetworkError(Appoint4ParkListActivity.this);
			}

			@Override
			public void onSuccess(BaseResponse response) {
				dismissLoading();
				ParkListResponse pk = (ParkListResponse) response;
				List<ParkListResponse.ParkItem> result = pk.getParkList();
				// With pageSize 7, a page of 7 keeps load-more enabled, while a page of 3 disables
				// it because the list is complete.
				if (result != null && result.size() > 0) {
					if (isClearItems) {
						adapter.clearItems();
						currentPage = 1;// 是下拉刷新
						items.clear();
						listView.stopRefresh();
					} else {
						// 是上拉加载更多，页码已在onLoadMore中递增
						listView.stopLoadMore();// 刷新完毕
					}
					// Appending happens in both modes; only a refresh clears items first.
					items.addAll(result);
					adapter.resetItems(items);
					adapter.notifyDataSetChanged();
					if (result.size() < pageSize) {// 说明已经到最后
						listView.setPullLoadEnable(false);
						listView.setPullRefreshEnable(true);
					} else {
						listView.setPullLoadEnable(true);
						listView.setPullRefreshEnable(true);
					}
				} else {// 没有加载到数据
					if (isClearItems) {// 是下拉刷新
						adapter.clearItems();
						currentPage = 1;
						listView.stopRefresh();
						showToast(Appoint4ParkListActivity.this,"该租赁点没有可租停车位");
					} else {// 是上拉加载更多
						listView.stopLoadMore();// 刷新完毕
						showToast(Appoint4ParkListActivity.this, "已经到底了.");
					}
					listView.setPullLoadEnable(false);
					listView.setPullRefreshEnable(true);
				}
			}
		}, ParkListResponse.class);
	}

	private void onLoadFailed(boolean isClearItems) {
		if (isClearItems) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
			// Rolls the page back so the next load-more asks for the same page. For example, if
			// page 2 fails, the page returns to 1 and the retry requests 2 again.
			currentPage--;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 ParkListResponse.ParkItem item = (ParkListResponse.ParkItem) parent.getItemAtPosition(position);
		// 地锁没有绑定停车套餐时提示，但仍进入详情
		if("0".equals(item.getBindingCount())){
			showToast(Appoint4ParkListActivity.this, "该地锁没有绑定停车套餐");
		}
		Intent i = new Intent(Appoint4ParkListActivity.this,Appoint4ParkDetailsActivity.class);
		i.putExtra("spaceId", item.getSpaceId());
		i.putExtra("merchantId", item.getMerchantId());
		i.putExtra("site_code", item.getSiteCode());
		i.putExtra("siteName", item.getSiteName());
		// The site coordinates received by this screen are passed on unchanged, since items carry
		// only their own identifiers and name.
		i.putExtra("siteLat", siteLat);
		i.putExtra("siteLng", siteLng);
		startActivity(i);
	}
}
