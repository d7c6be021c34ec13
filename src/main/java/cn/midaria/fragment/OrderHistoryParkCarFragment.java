/*
 * Shows the user's completed parking orders as a paged, pull-to-refresh list, and lets the user
 * open an order, delete one order, or delete a batch of checked orders. onViewCreated finds the
 * views, sends the page-1 request, then builds the adapter that the response handlers fill.
 * requestOrders posts the customer id and page number, and showOrders reads the refreshing flag to
 * decide whether a result replaces the list or is appended to it. The hosting activity toggles
 * edit mode through onDeleteClick, which shows the check-box menu, and onClickEvent handles that
 * menu's delete and check-all buttons. Every deletion sends order ids with type "3".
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
import cn.midaria.activity.OrderDetailsParkCarActivity;
import cn.midaria.activity.OrderTabHistoryListActivity;
import cn.midaria.adapter.ParkHistoryAdapter;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.ParkingRecord;
import cn.midaria.model.RecordList;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.CustomDialog.CustomDialogBuilder;
import cn.midaria.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 停车订单-已完成
 */
public class OrderHistoryParkCarFragment extends BaseFragment implements OrderTabHistoryListActivity.TabThreeDeleteListener, XListView.XListViewListener {

    /**
     * Pull-down refresh calls onRefresh and pull-up calls onLoadMore; stopRefresh and stopLoadMore
     * end the matching animation.
     */
    private XListView listView;
    /**
     * Cleared on every non-empty refresh and on every empty one, and extended with each non-empty
     * page, alongside the adapter's own items.
     */
    private List<ParkingRecord> orders = new ArrayList<ParkingRecord>();
    private ParkHistoryAdapter orderAdapter;
    /**
     * True for page-1 requests and false for load-more requests. showOrders and stopListLoading
     * use it to pick the animation to stop and to choose between replace and append. It starts
     * true, so the first load counts as a refresh.
     */
    private boolean refreshing = true;//下拉刷新操作
    /**
     * Last page actually shown. It is reset to 1 on refresh and advanced only when a load-more
     * returns records. Example: with page 2 shown, a pull-up asks for page 3; 5 records set this
     * to 3, while 0 records leave it at 2.
     */
    private int currentPage = 1;
    /**
     * A page with fewer than 7 records is treated as the last one, and pull-up is switched off.
     */
    private int pageSize=7;
    /**
     * Whether check boxes and the bottom menu are showing; onDeleteClick flips it.
     */
    private Boolean editMode = false;
    private TextView deleteButton;
    private TextView checkAllButton;
    private RelativeLayout menuLayout;

    /**
     * Registers this fragment so the activity's delete action reaches onDeleteClick. The cast
     * throws ClassCastException if the host is any other activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((OrderTabHistoryListActivity) context).setTabThreeDeleteListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_car_history;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The page-1 request goes out before setupList creates orderAdapter, which showOrders
        // later uses.
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadFirstPage();
        setupList();
    }

    public void initViews(View view){
        listView = (XListView) view.findViewById(R.id.listViewOrder);
        deleteButton = (TextView) view.findViewById(R.id.tvDelect);
        checkAllButton = (TextView) view.findViewById(R.id.tvCheckAll);
        menuLayout = (RelativeLayout) view.findViewById(R.id.rl_histroy_menu);
    }

    /**
     * Leaves refreshing as it is, which is true on first creation, so the result replaces the
     * list.
     */
    public void loadFirstPage() {
    	requestOrders("1");

    }

    public void setupList() {
    	// onClickEvent switches on the ids of these two buttons.
    	deleteButton.setOnClickListener(this);
    	checkAllButton.setOnClickListener(this);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // Built with editMode false, so check boxes start hidden.
        orderAdapter = new ParkHistoryAdapter(getActivity().getApplicationContext(),editMode);
        listView.setAdapter(orderAdapter);

        orderAdapter.setActionListener(new ParkHistoryAdapter.ActionListener() {

            @Override
            public void onAction(int action, final ParkingRecord record) {
                // Action codes: 0 opens details, 1 only shows a toast, and 2 asks to delete this
                // single record.
                switch (action) {
                    case 0:
                        Intent intent = new Intent(getActivity(), OrderDetailsParkCarActivity.class);
                        // Only records whose status is the paid text open the detail screen; taps
                        // on any other record do nothing.
                        if ("已付费".equals(record.getStatus())) {
                            intent.putExtra("merchantId", record.getMerchantId());
                            intent.putExtra("site_code", record.getSiteCode());
                            intent.putExtra("status", record.getStatus());
                            intent.putExtra("orderId", record.getOrderId());
                            startActivity(intent);
                        }
                        break;

                    case 1:
                        ToastUtil.show(getActivity(),"点击了分享红包");
                        break;

                    case 2:
                        // The dialog is not cancelable, so the user must press one of its two
                        // buttons.
                        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
                        builder.setMessage("是否确定删除选中的订单，删除的订单将不能恢复");
                        builder.setPositiveButton(R.string.dialog_positive_button_text,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("orderIds", record.getOrderId());
                                        // This list sends type "3" and the rent-car list sends
                                        // "1"; the id goes alone, with no comma list.
                                        map.put("type", "3");
                                        // Every callback branch dismisses this loading indicator,
                                        // but only onSuccess with a successful result changes the
                                        // list.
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
                                                        	// Removes the row locally instead of reloading, so
                                                        	// currentPage and pull-up state stay as they were.
                                                        	orderAdapter.removeItem(record);
                                                        	orderAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                }, BaseResponse.class);
                                    }
                                });
                        builder.setNegativeButton(R.string.dialog_negative_button_text,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        Dialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * State of the check-all toggle. The button label names what the next tap will do, so while
     * everything is checked it reads as "select none".
     */
    protected boolean allChecked = false;

    @Override
    public void onClickEvent(View v) {
    	switch (v.getId()) {
		case R.id.tvDelect:
			// Without any checked row, only a toast is shown and no dialog opens.
			if(hasSelectedOrders()){
		            CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
		            builder.setMessage("是否确定删除选中的订单，删除的订单将不能恢复？");
		            builder.setPositiveButton(R.string.dialog_positive_button_text,
		                    new DialogInterface.OnClickListener() {

		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                            dialog.dismiss();
		                            deleteSelectedOrders();
		                        }
		                    });
		            builder.setNegativeButton(R.string.dialog_negative_button_text,
		                    new DialogInterface.OnClickListener() {

		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                            dialog.dismiss();
		                        }
		                    });
		            Dialog dialog = builder.create();
		            dialog.setCancelable(false);
		            dialog.show();
			}else{
				ToastUtil.show(getActivity(),"请选择要删除的订单");
			}
			break;
		case R.id.tvCheckAll:
			allChecked = allChecked ? false : true;
			if(allChecked){
				checkAllButton.setText("全不选");
			}else {
				checkAllButton.setText("全选");
			}
			// The adapter only redraws its check boxes after notifyDataSetChanged.
			orderAdapter.setAllChecked(allChecked);
			orderAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
    }
    /**
     * The page number arrives as a string, and callers must set refreshing first. Network errors,
     * server messages and unsuccessful results only stop the list animation. A successful result
     * is cast to RecordList because RecordList.class is passed as the response type.
     */
    private void requestOrders(String currentPage) {
    	HashMap<String, String> map = new HashMap<String, String>();
    	map.put("customerId", UserSession.getInstance().getUserId());
    	map.put("currentPage", currentPage);
    	showLoading();
    	MyApplication.getServiceManager().getParkOrders(getActivity(), map,

    	new RequestCallback() {

    		@Override
    		public void showNetworkError(String code, String text) {
    			dismissLoading();
    			stopListLoading();
    		}

    		@Override
    		public void showServerMessage(BaseResponse baseResponse) {
    			dismissLoading();
    			stopListLoading();
    		}

    		@Override
    		public void onSuccess(BaseResponse response) {
    			dismissLoading();
    			if(response.getResult().isSuccess()){
					RecordList recordList = (RecordList) response;
					showOrders(recordList);
    			} else {
    				stopListLoading();
    			}
    		}
    	}, RecordList.class);
    }

    /**
     * Stops only the animation for the request kind that refreshing records.
     */
    private void stopListLoading() {
    	if (refreshing) {
    		listView.stopRefresh();
    	} else {
    		listView.stopLoadMore();
    	}
    }

    /**
     * An empty page on refresh clears everything and resets currentPage to 1; an empty page on
     * load-more keeps the rows and shows a "no more orders" toast. Either way pull-up is disabled.
     * A non-empty page replaces the rows on refresh or appends them on load-more. Example: a 7-row
     * page 1 keeps pull-up on, and a 3-row page 2 is appended and switches pull-up off.
     */
    private void showOrders(RecordList recordList) {
		int size = recordList.getRecords().size();
        if (size==0) {
            if (refreshing) {
                orders.clear();
                currentPage = 1;
                listView.stopRefresh();
                orderAdapter.clearItems();
            } else {
                listView.setVisibility(View.VISIBLE);
                listView.stopLoadMore();
                ToastUtil.show(getActivity(),"没有更多订单了.");
            }
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(true);
			// With no rows left there is nothing to select, so the menu is hidden and check-all is
			// reset.
			if (orderAdapter.getItems().size()==0) {
				menuLayout.setVisibility(View.GONE);
				allChecked = false;
				orderAdapter.setAllChecked(allChecked);
				checkAllButton.setText("全选");
			}
        } else {
            if (refreshing) {
                orders.clear();
                orderAdapter.clearItems();
                currentPage=1;
                listView.stopRefresh();
            } else {
            	// Advanced only here, after the next page has actually returned rows.
            	currentPage++;
                // 上拉加载更多的时候要停止原来的动画
                listView.stopLoadMore();
            }
            orders.addAll(recordList.getRecords());// 把新的添加到原来的List中
			orderAdapter.addNewItems(recordList.getRecords());
			if (size < pageSize) {
				listView.setPullLoadEnable(false);// 已经加载所有数据
				listView.setPullRefreshEnable(true);
			} else {
				listView.setPullLoadEnable(true);// 上拉加载更多
				listView.setPullRefreshEnable(true);// 允许下拉刷新
			}
        }
    }

    @Override
    public void onRefresh() {
        // Marks the request as a refresh so showOrders replaces the rows.
        refreshing = true;
        requestOrders("1");
    }

    @Override
    public void onLoadMore() {
        refreshing = false;
        // currentPage is not changed here; showOrders advances it only if the page has rows.
        int current = currentPage + 1;
        requestOrders(current+"");
    }

    /**
     * Collects the ids of checked rows in adapter order and joins them with commas, with none
     * after the last id. Example: checked A and C give "A,C". On success the list is reloaded from
     * page 1 as a refresh. On failure only the loading indicator is dismissed.
     */
    private void deleteSelectedOrders(){
    	List<ParkingRecord> orders = orderAdapter.getItems();
	     String ids = "";
	     String selectOrderId = "";
	     ArrayList<String> list = new ArrayList<String>();
	     list.clear();
	     for (int i = 0; i < orders.size(); i++) {
	            /**
	             * 获取到当前item
	             */
	            ParkingRecord order = orders.get(i);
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

	            // The last id gets no trailing comma, so a single checked id is sent on its own.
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
        map.put("type", "3");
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
        		if(arg.getResult().isSuccess()){
        			ToastUtil.show(getActivity(),"删除成功");
        			// The reload replaces the rows, so the deleted ones drop out without being
        			// removed locally.
        			refreshing = true;
        			requestOrders("1");
        		}
        	}
        }, BaseResponse.class);
    }

    /**
     * Called by the host activity. It does nothing but show a toast when the adapter is empty.
     * Leaving edit mode also clears check-all and hides the check boxes, so no hidden selection
     * carries over.
     */
    @Override
    public void onDeleteClick() {
        List<ParkingRecord> orders = orderAdapter.getItems();
        if(orders.size() > 0 && orders != null){
        	if (!editMode) {
        		editMode = true;
        		menuLayout.setVisibility(View.VISIBLE);
        		orderAdapter.setShowCheckBox(editMode);
        		orderAdapter.notifyDataSetChanged();
        	} else {
        		editMode = false;
        		menuLayout.setVisibility(View.GONE);
        		allChecked = false;
        		checkAllButton.setText("全选");
        		orderAdapter.setAllChecked(allChecked);
        		orderAdapter.setShowCheckBox(editMode);
        		orderAdapter.notifyDataSetChanged();
        	}
        }else {
        	ToastUtil.show(getActivity(), "暂无订单处理");
        }
    }
    //是否有选中的订单
	private boolean hasSelectedOrders(){
		// Stops at the first checked row; an empty list returns false.
		boolean hasSelected = false;
	    List<ParkingRecord> orders = orderAdapter.getItems();
		for (int i = 0; i <orders.size() ; i++) {
			if(orders.get(i).isChecked()){
				hasSelected = true;
				break;
			}
		}
		return hasSelected;
	}
}
