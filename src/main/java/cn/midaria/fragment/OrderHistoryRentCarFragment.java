/*
 * Shows the user's completed rent-car orders as a paged, pull-to-refresh list with open, share and
 * delete actions, plus batch deletion in edit mode. Every page request goes through requestOrders
 * to the shared responseCallback. That callback replaces the rows when the response reports page 1
 * and appends them otherwise, then copies the response's page into currentPage and its hasMore
 * into the pull-up setting. The host activity toggles edit mode through onDeleteClick, and every
 * deletion sends type "1".
 */
package cn.midaria.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.activity.OrderDetailsRentCarActivity;
import cn.midaria.activity.OrderTabHistoryListActivity;
import cn.midaria.activity.ShareDialogActivity;
import cn.midaria.adapter.CarRentalHistoryAdapter;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.DetailResponse;
import cn.midaria.model.EnvelopeResponse;
import cn.midaria.model.Notice;
import cn.midaria.model.OrderDetail3;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.DateUtil;
import cn.midaria.util.EncryptUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.CustomDialog.CustomDialogBuilder;
import cn.midaria.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 租车订单-已完成
 */
public class OrderHistoryRentCarFragment extends BaseFragment implements OrderTabHistoryListActivity.TabOneDeleteListener, XListView.XListViewListener {

	private XListView listView;
	private CarRentalHistoryAdapter orderAdapter;
	private boolean editMode = false;
	/**
	 * Set from the page number each successful response reports; a load-more asks for the page
	 * after it.
	 */
	private int currentPage = 1;
	private TextView deleteButton;
	private TextView checkAllButton;
	private RelativeLayout menuLayout;

	/**
	 * Registers this fragment for the host's delete action; the cast requires an
	 * OrderTabHistoryListActivity host.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		((OrderTabHistoryListActivity) activity).setTabOneDeleteListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_car_history;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// The page-1 request goes out before setupList creates orderAdapter, which
		// responseCallback later uses.
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		loadFirstPage();
		setupList();
	}

	public void initViews(View view) {
		listView = (XListView) view.findViewById(R.id.listViewOrder);
		deleteButton = (TextView) view.findViewById(R.id.tvDelect);
		checkAllButton = (TextView) view.findViewById(R.id.tvCheckAll);
		menuLayout = (RelativeLayout) view.findViewById(R.id.rl_histroy_menu);
	}

	public void loadFirstPage() {
		currentPage = 1;
		requestOrders(currentPage);
	}

	public void setupList() {
		deleteButton.setOnClickListener(this);
		checkAllButton.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// Starts with editMode false, so check boxes are hidden.
		orderAdapter = new CarRentalHistoryAdapter(getActivity().getApplicationContext(), editMode);
		listView.setAdapter(orderAdapter);

		orderAdapter.setListener(new CarRentalHistoryAdapter.OnItemActionListener() {

			@Override
			public void onItemAction(final int action, final OrderDetail3 orderDetail) {
				// Action codes: 0 opens details, 1 fetches share content, and 2 asks to delete
				// this single order.
				switch (action) {
				case 0:
					Intent intent = new Intent(getActivity(), OrderDetailsRentCarActivity.class);
					// Details open only when both the pay-status and door-status texts match;
					// other orders ignore the tap.
					if ("已付费".equals(orderDetail.getPayStatus()) && "已关门".equals(orderDetail.getDoorStatus())) {
						intent.putExtra("plateNumber", orderDetail.getPlateNumber());
						intent.putExtra("orderId", orderDetail.getOrderId());
						intent.putExtra("carId", orderDetail.getCarId());
						startActivity(intent);
					}
					break;

				case 1:
					requestShareInfo(orderDetail.getOrderId());
					break;

				case 2:
					CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
					builder.setMessage("是否删除?");
					builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("orderIds", orderDetail.getOrderId());
					        // Type "1" is what this list sends, against "3" in the parking list.
					        map.put("type", "1");
					        showLoading();
					        MyApplication.getServiceManager().deleteOrder(getActivity(), map,
									new RequestCallback() {

										@Override
										public void onSuccess(BaseResponse arg) {
											dismissLoading();
											if(arg.getResult().isSuccess()){
												ToastUtil.show(getActivity(),"删除成功");
												// Local removal; paging state and pull-up setting
												// are left unchanged.
												orderAdapter.removeItem(orderDetail);
												orderAdapter.notifyDataSetChanged();
											}
										}

					        @Override
					        public void showNetworkError(String code, String msg) {
					        	dismissLoading();
							}

							@Override
							public void showServerMessage(BaseResponse baseResponse) {
								dismissLoading();
								// Unlike the batch delete, this path shows the server's message to
								// the user.
								ToastUtil.show(getActivity(),baseResponse.getResult().getMessage());
							}
					        }, BaseResponse.class);
						}
					});
					builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					Dialog alert = builder.create();
					alert.setCancelable(false);
					alert.show();
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Requests share content for one order. The token is EncryptUtil applied to the lowercased
	 * EncryptUtil of a constant joined with DateUtil.getCurrentDate(), and the result is
	 * lowercased, so it changes whenever that date value changes. No loading indicator is shown,
	 * and a network error is ignored. On success ShareDialogActivity opens with the notice's
	 * fields.
	 */
	private void requestShareInfo(final String orderId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ruleCode", "order");
		map.put("serviceId", orderId);
		map.put("sysName", "app");
		map.put("customerId", UserSession.getInstance().getUserId());
		map.put("token", EncryptUtil.encrypt(EncryptUtil.encrypt("YOUR_APP_SECRET").toLowerCase() + DateUtil.getCurrentDate()).toLowerCase());
		MyApplication.getServiceManager().shareRedEnvelope(getActivity(), map, new RequestCallback() {

			@Override
			public void showNetworkError(String code, String msg) {

			}

			@Override
			public void showServerMessage(BaseResponse baseResponse) {
				ToastUtil.show(getActivity(),baseResponse.getResult().getMessage());
			}

			@Override
			public void onSuccess(BaseResponse response) {
				EnvelopeResponse res = (EnvelopeResponse) response;
				if (res != null) {
					Notice notice = res.getNotice();
					Intent intent = new Intent(getActivity(), ShareDialogActivity.class);
					intent.putExtra("content", notice.getContent());
					intent.putExtra("imgUrl", notice.getImgUrl());
					intent.putExtra("title", notice.getTitle());
					// The same share URL is sent under both the Sina and WX keys.
					intent.putExtra("urlSina", notice.getShareUrl());
					intent.putExtra("urlWX", notice.getShareUrl());
					intent.putExtra("AnimationTag", "0");
					intent.putExtra("orderId", orderId);
					startActivity(intent);
				}
			}
		}, EnvelopeResponse.class);

	}

	/**
	 * State of the check-all toggle; the label names what the next tap does.
	 */
	protected boolean allChecked = false;

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tvDelect:
			if (hasSelectedOrders()) {
				CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
				builder.setMessage("是否确定删除选中的订单，删除的订单将不能恢复");
				builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteSelectedOrders();
					}
				});
				builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Dialog alert = builder.create();
				alert.setCancelable(false);
				alert.show();
			} else {
				ToastUtil.show(getActivity(), "请选择要删除的订单");
			}
			break;
		case R.id.tvCheckAll:
			allChecked = allChecked ? false : true;
			if (allChecked) {
				checkAllButton.setText("全不选");
			} else {
				checkAllButton.setText("全选");
			}
			// The adapter only redraws its check boxes after notifyDataSetChanged.
			orderAdapter.setSelectAll(allChecked);
			orderAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	/**
	 * Joins the ids of checked rows in adapter order with commas, with none after the last.
	 * Example: checked X and Y give "X,Y". On success it reloads page 1, and responseCallback then
	 * replaces the rows because the response reports page 1.
	 */
	private void deleteSelectedOrders() {
		List<OrderDetail3> orders = orderAdapter.getItems();
		String ids = "";
		String selectOrderId = "";
		ArrayList<String> list = new ArrayList<String>();
		list.clear();
		for (int i = 0; i < orders.size(); i++) {
			/**
			 * 获取到当前item
			 */
			OrderDetail3 order = orders.get(i);
			/**
			 * 获取到唯一数据
			 */
			selectOrderId = order.getOrderId();
			/**
			 * 判断类是否被点击了
			 */
			if (order.isChecked()) {
				list.add(selectOrderId);
			}
		}
		for (int i = 0; i < list.size(); i++) {
			Log.i("ids", "选择的是:" + list.get(i));
			if (i == list.size() - 1) {
				ids += list.get(i);
			} else {
				ids += list.get(i) + ",";
			}
		}
		Log.i("ids", "选择的是:" + ids);
		Log.i("ids", "------------------------------");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("orderIds", ids);
		map.put("type", "1");
		showLoading();
		MyApplication.getServiceManager().deleteOrder(getActivity(), map,

		new RequestCallback() {

			@Override
			public void showNetworkError(String code, String text) {
				dismissLoading();
			}

			@Override
			public void showServerMessage(BaseResponse baseResponse) {
				dismissLoading();
			}

			@Override
			public void onSuccess(BaseResponse arg) {
				dismissLoading();
				if (arg.getResult().isSuccess()) {
					ToastUtil.show(getActivity(), "删除成功");
					requestOrders(1);
				}
			}
		}, BaseResponse.class);
	}

	/**
	 * Adds userType and redShareFlag "1" to the customer id and page number. Every page shares one
	 * callback, which has no record of whether the request was a refresh.
	 */
	private void requestOrders(int currentPage) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("customerId", UserSession.getInstance().getUserId());
		map.put("currentPage", currentPage + "");
		map.put("userType", UserSession.getInstance().getUserType() + "");
		map.put("redShareFlag", "1");
		showLoading();
		MyApplication.getServiceManager().findHistoryCarOrders(getActivity(), map, responseCallback, DetailResponse.class);
	}

	/**
	 * Replace or append is decided by the page the server reports, not by the request. Example:
	 * with currentPage 2, a pull-up asks for 3; a response reporting page 3 is appended,
	 * currentPage becomes 3, and pull-up follows hasMore. Both animations are stopped because it
	 * is not known which one is running.
	 */
	RequestCallback responseCallback = new RequestCallback() {
		@Override
		public void onSuccess(BaseResponse baseResponse) {
			dismissLoading();
			DetailResponse response = (DetailResponse) baseResponse;
			if (response != null) {
				List<OrderDetail3> orders = response.getOrders();
				// 如果是第一次加载
				if (response.getCurrentPage() == 1) {
					orderAdapter.resetItems(orders);
				} else {
					orderAdapter.addNewItems(orders);
				}
				currentPage = response.getCurrentPage();
				listView.setPullLoadEnable(response.hasMore());
				// 停止下拉刷新和上拉加载的动画
				listView.stopRefresh();
				listView.stopLoadMore();
				// With no rows left, the menu is hidden and check-all is reset.
				if (orderAdapter.getItems().size() == 0) {
					menuLayout.setVisibility(View.GONE);
					allChecked = false;
					orderAdapter.setSelectAll(allChecked);
					checkAllButton.setText("全选");
				}
			}
		}

		// currentPage is left unchanged, so a later pull-up asks again for the same next page.
		@Override
		public void showNetworkError(String code, String text) {
			dismissLoading();
			// 停止下拉刷新和上拉加载的动画
			listView.stopRefresh();
			listView.stopLoadMore();
		}

		@Override
		public void showServerMessage(BaseResponse baseResponse) {
			dismissLoading();
			// 停止下拉刷新和上拉加载的动画
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};

	@Override
	public void onRefresh() {
		// Set before the response arrives; a successful response sets it again from the reported
		// page.
		currentPage = 1;
		requestOrders(currentPage);
	}

	@Override
	public void onLoadMore() {
		// currentPage itself changes only when the response arrives.
		requestOrders(currentPage + 1);
	}

	@Override
	public void onDeleteClick() {
		List<OrderDetail3> orders = orderAdapter.getItems();
		if (orders.size() > 0 && orders != null) {
			if (!editMode) {
				editMode = true;
				menuLayout.setVisibility(View.VISIBLE);
				orderAdapter.setCheckable(editMode);
				orderAdapter.notifyDataSetChanged();
			} else {

				editMode = false;
				menuLayout.setVisibility(View.GONE);
				allChecked = false;
				orderAdapter.setSelectAll(allChecked);
				checkAllButton.setText("全选");
				orderAdapter.setCheckable(editMode);
				orderAdapter.notifyDataSetChanged();
			}
		} else {
			ToastUtil.show(getActivity(), "暂无订单处理");
		}
	}

	// 是否有选中的订单
	private boolean hasSelectedOrders() {
		// Returns true at the first checked row; an empty list gives false.
		boolean hasSelected = false;
		List<OrderDetail3> orders = orderAdapter.getItems();
		for (int i = 0; i < orders.size(); i++) {
			if (orders.get(i).isChecked()) {
				hasSelected = true;
				break;
			}
		}
		return hasSelected;
	}

}
