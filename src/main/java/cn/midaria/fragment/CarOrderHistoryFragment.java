/*
 * Shows the signed-in customer's charging-order history as a paged, pull-to-refresh list with
 * per-row detail and delete actions, plus an edit mode for selecting and deleting orders in bulk.
 * Every page request goes through loadOrders, and successful replies reach showOrders. The shared
 * refreshing flag decides whether a reply replaces the list and resets paging or is appended as
 * the next page. The host activity's delete button calls onDeleteClick, which toggles edit mode,
 * checkboxes and the bottom menu; the menu's check-all and delete buttons then act on the
 * adapter's checked rows.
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
import cn.midaria.activity.OrderDetailsElectricizeActivity;
import cn.midaria.activity.OrderTabHistoryListActivity;
import cn.midaria.adapter.ElectricizeHistoryAdapter;
import cn.midaria.model.ElectricizeHistoryItem;
import cn.midaria.model.ItemListResponse;
import cn.midaria.model.BaseResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.CustomDialog;
import cn.midaria.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives the host activity's delete-button callback and the list's refresh and load-more
 * callbacks; clicks on the two menu buttons arrive in onClickEvent, which is overridden from the
 * base class.
 */
public class CarOrderHistoryFragment extends BaseFragment implements OrderTabHistoryListActivity.TabTwoDeleteListener,
        XListView.XListViewListener {

    private XListView listView;
    private ElectricizeHistoryAdapter orderAdapter;
    private TextView deleteButton;
    /**
     * Holds every row loaded across pages; each non-empty reply appends to it and then hands the
     * whole list to the adapter.
     */
    private List<ElectricizeHistoryItem> orders = new ArrayList<ElectricizeHistoryItem>();
    private TextView checkAllText;
    private RelativeLayout menuLayout;
    /**
     * True makes the next reply replace the list and reset paging, false makes it append; it
     * starts true, so the first load is handled as a refresh.
     */
    private boolean refreshing = true;
    /**
     * Last page shown; load-more asks for currentPage + 1, and only a non-empty appended reply
     * advances it, so a failed or empty load-more retries the same page next time.
     */
    private int currentPage = 1;
    /**
     * Only used locally: a reply with fewer rows than this is treated as the last page.
     */
    private int pageSize = 7;// 分页每页大小
    /**
     * Whether checkboxes and the bottom menu are visible; toggled only by onDeleteClick.
     */
    private Boolean editMode = false;
    /**
     * Check-all state; reset whenever edit mode is left or the list ends up empty.
     */
    protected boolean allChecked = false; // 判断是否全选字段

    @Override
    public int getLayoutId() {
        return R.layout.fragment_car_history;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((OrderTabHistoryListActivity) context).setTabTwoDeleteListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be found before bindListeners registers on them; showOrders also uses
        // orderAdapter, which is only assigned in bindListeners, so a reply must not be handled
        // before that call returns.
        initViews(view);
        loadData();
        bindListeners();
    }

    public void initViews(View view) {

        listView = (XListView) view.findViewById(R.id.listViewOrder);
        deleteButton = (TextView) view.findViewById(R.id.tvDelect);
        checkAllText = (TextView) view.findViewById(R.id.tvCheckAll);
        menuLayout = (RelativeLayout)view.findViewById(R.id.rl_histroy_menu);

    }

    public void loadData() {
        // The first load sends an empty page value, the same request onRefresh makes.
        loadOrders("");
    }

    public void bindListeners() {

        deleteButton.setOnClickListener(this);
        checkAllText.setOnClickListener(this);
        listView.setXListViewListener(this);
        // Both gestures start enabled; showOrders turns load-more off once an empty or short page
        // arrives.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        // The adapter receives the initial editMode (false), so checkboxes stay hidden until
        // onDeleteClick.
        orderAdapter = new ElectricizeHistoryAdapter(getActivity().getApplicationContext(), editMode);
        listView.setAdapter(orderAdapter);

        orderAdapter.setActionListener(new ElectricizeHistoryAdapter.ElectricizeHistoryActionListener() {
            @Override
            public void onAction(int action, final ElectricizeHistoryItem item) {
                Intent intent;
                // Action 0 opens the order's details and action 2 confirms and deletes that single
                // order; any other code does nothing.
                switch (action) {

                    case 0: // 查看订单详情
                        intent = new Intent(getActivity(), OrderDetailsElectricizeActivity.class);
                        // The details screen is started only when the status equals the literal
                        // compared here; for every other status the tap has no effect.
                        if ("".equals(item.getOrderStatus())) {
                            intent.putExtra("orderStatus", item.getOrderStatus());
                            intent.putExtra("", item.getOrderId());
                            startActivity(intent);

                        }
                        break;

                    case 2: // 删除订单

                        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity());
                        builder.setMessage("");
                        builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                HashMap<String, String> params = new HashMap<String, String>();
                                // Single deletes use the same keys as the batch delete in
                                // deleteSelectedOrders, with one id instead of a comma-joined
                                // list.
                                params.put("orderIds", item.getOrderId());
                                params.put("type", "2");
                                showLoading();
                                MyApplication.getServiceManager().deleteOrder(getActivity(), params, new RequestCallback() {
                                    @Override
                                    public void showNetworkError(String errorCode, String msg) {
                                        dismissLoading();
                                    }

                                    @Override
                                    public void showServerMessage(BaseResponse response) {
                                        dismissLoading();
                                        // Here a server message is shown as a toast, while the
                                        // batch delete only hides the loading view.
                                        ToastUtil.showToast(getActivity(), response.getResult().getMessage());
                                    }

                                    @Override
                                    public void onSuccess(BaseResponse response) {
                                        dismissLoading();
                                        if (response.getResult().isSuccess()) {
                                            //删除成功
                                            ToastUtil.showToast(getActivity(),"");

                                            // A successful single delete removes the row locally
                                            // instead of reloading from the server.
                                            orderAdapter.removeItem(item);
                                            orderAdapter.notifyDataSetChanged();
                                        }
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
                        Dialog dialog = builder.create();
                        // Not cancelable, so only the two buttons can close the dialog.
                        dialog.setCancelable(false);
                        dialog.show();
                        break;
                }
            }
        });


    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tvDelect:
                // The confirmation dialog appears only when at least one row is checked; otherwise
                // a toast asks the user to select orders.
                if(hasSelectedOrders()){
                    //弹出对话框
                    CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity());
                    builder.setMessage("是否确定删除选中的订单，删除的订单将不能恢复？");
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
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }else{
                    ToastUtil.showToast(getActivity(),"请选择要删除的订单");
                }
                break;
            case R.id.tvCheckAll:
                // Each tap flips the state; the new value is passed to the adapter and the list is
                // redrawn.
                allChecked = !allChecked;

                if(allChecked){
                    checkAllText.setText("");
                }else{
                    checkAllText.setText("");
                }

                orderAdapter.setAllChecked(allChecked);

                orderAdapter.notifyDataSetChanged();

                break;

        }
    }

    /**
     * Builds the page request from the session's user id, shows the loading view and, on network
     * or server errors, stops both the refresh header and the load-more footer so neither keeps
     * spinning.
     */
    private void loadOrders(String pageCurrent) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customerId", UserSession.getInstance().getUserId());
        // Callers pass an empty value for a refresh, currentPage + 1 for load-more, and "1" after
        // a batch delete.
        params.put("currentPage", pageCurrent);
        params.put("kind", "");
        showLoading();

        MyApplication.getServiceManager().getHistoryChargeOrders(getActivity(), params, new RequestCallback() {
            @Override
            public void showNetworkError(String errorCode, String msg) {
                dismissLoading();
                listView.stopRefresh();
                listView.stopLoadMore();
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                listView.stopRefresh();
                listView.stopLoadMore();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                if (response.getResult().isSuccess()) {
                    showOrders((ItemListResponse) response);
                }
            }
        }, ItemListResponse.class);
    }

    /**
     * An empty reply during a refresh clears everything and resets paging to 1; an empty reply
     * during load-more only reports that there are no more orders. Either way load-more is
     * switched off.
     */
    private void showOrders(ItemListResponse result) {


        List<ElectricizeHistoryItem> itemList = result.getOrderList();
        int len = itemList.size();
        if (len == 0) {

            if (refreshing) {
                orders.clear();
                currentPage = 1;
                listView.stopRefresh();
                orderAdapter.clearItems();
            } else {
                listView.setVisibility(View.VISIBLE);
                listView.stopLoadMore();
                ToastUtil.showToast(getActivity(), "没有更多订单了.");
            }
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(true);

            // When no rows remain, the edit menu is hidden and check-all is reset, so the menu is
            // not left showing over an empty list.
            if(orderAdapter.getItems().size() == 0) {
                menuLayout.setVisibility(View.GONE);
                allChecked = false;
                orderAdapter.setAllChecked(allChecked);
                checkAllText.setText("");
            }
        } else {

            // On a refresh, earlier pages are dropped before the new rows are added; on load-more
            // the new rows are appended and the page counter advances.
            if (refreshing) {
                orders.clear();
                orderAdapter.clearItems();
                currentPage = 1;
                listView.stopRefresh();
            } else {
                currentPage++;
                listView.stopLoadMore();
            }
            orders.addAll(result.getOrderList());

            if (orders != null && orders.size() > 0) {
                ElectricizeHistoryItem order = orders.get(0);
                if (!order.getOrderStatus().equals("") && !order.getOrderStatus().equals("")) {
                    orders.remove(0);
                }
            }


            // The adapter gets the whole accumulated list each time, not only the new rows.
            orderAdapter.resetItems(orders);

            // len is counted from the raw reply. With pageSize 7, a reply of 5 rows disables
            // load-more, while 7 rows keeps it on, even if the next page turns out empty and goes
            // through the empty branch.
            if (len < pageSize) {
                listView.setPullLoadEnable(false);
                listView.setPullRefreshEnable(true);
            } else {
                listView.setPullLoadEnable(true);
                listView.setPullRefreshEnable(true);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The flag is set before the request so that its reply replaces the list.
        refreshing = true;

        loadOrders("");
    }

    @Override
    public void onLoadMore() {
        refreshing = false;
        // For example, with currentPage 1 this requests page "2", and on success currentPage
        // becomes 2.
        loadOrders((currentPage + 1) + "");

    }

    @Override
    public void onDeleteClick() {

        List<ElectricizeHistoryItem> list = orderAdapter.getItems();
        if(list.size()==0 || list == null){
            ToastUtil.showToast(getActivity(),"暂无订单处理");
        }else{

            if(!editMode){
                editMode = true;
                menuLayout.setVisibility(View.VISIBLE);
                orderAdapter.setShowCheckBox(editMode);
                orderAdapter.notifyDataSetChanged();
            }else{
                editMode = false;
                menuLayout.setVisibility(View.GONE);
                //所有选择为空
                checkAllText.setText("");
                allChecked = false;
                orderAdapter.setAllChecked(allChecked);

                orderAdapter.setShowCheckBox(editMode);
                orderAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 删除选中的订单
     * */
    private void deleteSelectedOrders(){

        // Collects the ids of checked rows in adapter order.
        List<ElectricizeHistoryItem> list = orderAdapter.getItems();
        List<String> ids = new ArrayList<>();
        ids.clear();

        for(int i=0; i < list.size(); i++){
            ElectricizeHistoryItem item = list.get(i);
            String orderId = item.getOrderId();
            if(item.isChecked()){

                ids.add(orderId);
            }
        }
        String idss="";
        // Joins the ids with commas and no trailing comma: ids a, b, c give "a,b,c", and a single
        // id gives just "a".
        for(int j=0;j<ids.size();j++){
            Log.i("ids",""+ids.get(j));

            if(j==ids.size()-1){
                idss =idss+ids.get(j) ;
            }else{
                idss =idss+ids.get(j) +",";
            }
        }
        Log.i("ids", ""+idss);
        Log.i("ids", "------------------------------");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderIds", idss);
        params.put("type", "2");
        showLoading();

        MyApplication.getServiceManager().deleteOrder(getActivity(), params, new RequestCallback() {

            @Override
            public void showNetworkError(String errorCode, String msg) {
                dismissLoading();
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                if (response.getResult().isSuccess()) {
                    //删除成功
                    ToastUtil.showToast(getActivity(),"");

                    // After a batch delete the list is reloaded as a refresh from page "1", and
                    // showOrders resets currentPage to 1.
                    refreshing = true;
                    loadOrders("1");
                }


            }
        }, BaseResponse.class);

    }

    /**
     * 判断是否有选中的订单
     * */
    private boolean hasSelectedOrders(){
        // Stops at the first checked row; an empty adapter returns false.
        boolean hasSelected = false;
        List<ElectricizeHistoryItem> list = orderAdapter.getItems();
        for(int i=0; i < list.size(); i++){
            ElectricizeHistoryItem item = list.get(i);
            if(item.isChecked()){
                hasSelected = true;
                break;
            }
        }
        return hasSelected;
    }

}
