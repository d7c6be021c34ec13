/*
 * Shows a pageable list of coupons of one type, lets the user pick several, and returns their ids
 * and summed balance to the host activity. Pages come from payQueryCouponById through the shared
 * callback field, which replaces the list on page 1 and appends later pages. Loads start only once
 * the view exists and the fragment is visible to the user. Stacking rules are fetched separately
 * into stackedCouponIds, and accept, the adapter's pick filter, uses them to decide whether a new
 * pick may join the current selection.
 */
package cn.midaria.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.adapter.CouponPickAdapter;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.Coupon;
import cn.midaria.model.response.CouponPage;
import cn.midaria.model.response.IdGroupResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.CollectionUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择优惠券
 */
public class CouponPickFragment extends BaseFragment implements CouponPickAdapter.PickFilter, XListView.XListViewListener {
    @BindView(R.id.lv_coupon_list)
    XListView couponListView;

    @BindView(R.id.tv_for_invalid_coupon)
    TextView mTvForInvalidCoupon;

    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    /**
     * Sent as the "coupon" request parameter and given to the adapter; stays null when no
     * arguments were passed.
     */
    protected String couponType;
    protected CouponPickAdapter adapter;

    /**
     * Optional; when present, fillbalance and orderid are added to every page request.
     */
    protected Bundle extras = null;

    //当前页码
    protected int currentPage = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            couponType = args.getString("key_coupon_type");
            extras=args.getBundle("key_extras_params");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_coupon;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        couponListView.setXListViewListener(this);

        // 先关闭加载更多
        couponListView.setPullLoadEnable(false);
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //减去头部数量得到数据源中的位置
                int positionForData = position - couponListView.getHeaderViewsCount();
                adapter.setSelected(positionForData, !adapter.isSelected(positionForData));
            }
        });

        // The adapter must exist before any load starts, because the page callback writes into it.
        adapter = new CouponPickAdapter(getContext(), couponType);
        adapter.setPickFilter(this);
        couponListView.setAdapter(adapter);

        mTvForInvalidCoupon.setVisibility(View.GONE);
        btnConfirm.setVisibility(View.VISIBLE);
        //仅在可见时加载数据
        if (getUserVisibleHint()) {
            loadFirstPage();
            loadCouponStacks();
        }
    }

    @OnClick(R.id.btn_confirm)
    @Override
    protected void onClickEvent(View v) {
        super.onClickEvent(v);
        switch (v.getId()) {
            case R.id.btn_confirm:
                List<Coupon> coupons = adapter.getSelectedItems();
                // An empty selection shows a toast and leaves the activity open with no result.
                if (coupons.isEmpty()) {
                    ToastUtil.showRes(getActivity(), R.string.please_choose_coupon);
                    return;
                }

                StringBuilder sb = new StringBuilder();
                double totalMoney = 0;
                // Null entries are skipped. For ids 12 and 15 with balances 5.0 and 10.0 this
                // builds "12,15," and a total of 15.0.
                for (Coupon coupon : coupons) {
                    if (coupon != null) {
                        sb.append(coupon.getId() + ",");
                        totalMoney += coupon.getBalanceValue();
                    }
                }

                // Removes the trailing comma; the check also covers an empty builder when every
                // entry was null.
                if (sb.toString().endsWith(",")) {
                    sb.deleteCharAt(sb.length() - 1);
                }

                Intent result = new Intent();
                result.putExtra("key_result_coupon_ids", sb.toString());
                result.putExtra("key_result_coupon_money", totalMoney);
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false until the view is attached, so a hint that arrives early triggers
        // no load and onViewCreated does it instead.
        if (isVisibleToUser && isVisible()) {
            loadFirstPage();
            loadCouponStacks();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Maps each coupon type to the types it may stack with and is replaced whole on each
     * successful fetch. Until it loads it is empty, so any pick of a second, different type is
     * refused.
     */
    private Map<Integer, List<Integer>> stackedCouponIds = new HashMap<>();

    private void loadCouponStacks() {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                IdGroupResponse gResponse = (IdGroupResponse) response;
                stackedCouponIds = gResponse.getGroupedIds();
            }

            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
            }

            @Override
            public void showServerMessage(BaseResponse response) {

            }
        };

        MyApplication.getServiceManager().findCouponRule(getContext(), callback);
    }


    /**
     * 第一次加载时重置数据
     */
    @Override
    public void loadFirstPage() {
        currentPage = 1;
        requestPage(couponType, currentPage);
    }

    @Override
    public void loadNextPage() {
        // currentPage advances only when a page arrives, so after a failed load the same next page
        // is requested again.
        requestPage(couponType, currentPage + 1);
    }

    private void requestPage(String type, int page) {
        fetchCoupons(type, page);
    }

    /**
     * Shared by every page request. Page 1 clears the selection and replaces the items, later
     * pages append, currentPage follows the server's page number and load-more stays enabled only
     * while hasNextPage is true. A null page changes nothing.
     */
    RequestCallback callback = new RequestCallback() {
        @Override
        public void onSuccess(BaseResponse response) {
            CouponPage couponPage = (CouponPage) response;
            if (couponPage != null) {
                List<Coupon> coupons = couponPage.getList();
                if (couponPage.getCurrentPage() == 1) {
                    adapter.clearSelection();
                    adapter.resetItems(coupons);
                } else {
                    adapter.addNewItems(coupons);
                }
                currentPage = couponPage.getCurrentPage();
                couponListView.setPullLoadEnable(couponPage.hasNextPage());
                couponListView.stopRefresh();
                couponListView.stopLoadMore();
            }
        }

        @Override
        public void showNetworkError(String errorCode, String errorMessage) {
            // Errors only stop the indicators; the items and currentPage keep their values.
            couponListView.stopRefresh();
            couponListView.stopLoadMore();
        }

        @Override
        public void showServerMessage(BaseResponse response) {
            couponListView.stopRefresh();
            couponListView.stopLoadMore();
        }
    };

    private void fetchCoupons(String couponType, int currentPage) {
        Map<String, String> map = new HashMap<>();
        map.put("coupon", couponType);
        map.put("currentPage", currentPage + "");
        if(extras!=null){
            // Bundle.getString yields null for an absent key, so that parameter is then sent with
            // a null value.
            map.put("fillbalance",extras.getString("fillbalance"));
            map.put("orderid",extras.getString("orderid"));
        }
        MyApplication.getServiceManager().payQueryCouponById(getContext(), map, callback, CouponPage.class);
    }

    /**
     * 相同优惠券类型不能叠加，故按类型去重处理，其他类型可相互叠加，
     * 同时还需要判断所选优惠券是否可以互相叠加配置进行进一步检查
     */
    @Override
    public boolean accept(int position, SparseArray<Coupon> selectedCoupons) {
        // Returns whether the coupon at position may join selectedCoupons, and may delete a
        // same-type entry from that array as a side effect.
        Coupon currentCoupon = adapter.getItem(position);
        if (currentCoupon == null) {
            return false;
        }
        //判断是否原来已经选中，取消选择
        if (selectedCoupons.indexOfValue(currentCoupon) >= 0) {
            return false;
        }

        int size = selectedCoupons.size();
        //若原来没有选中任何优惠券，选中即生效
        if (size == 0) {
            return true;
        }

        // stackIds becomes the intersection of the stack lists of every selected type. Example:
        // selected types 1 and 2 with rules 1→[2,3] and 2→[1,3] give [3], so a new type 3 is
        // accepted and type 4 is refused with a toast.
        List<Integer> stackIds = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            int selectedPosition = selectedCoupons.keyAt(i);
            Coupon selectedCoupon = selectedCoupons.valueAt(i);
            //相同的类型叠加，对原有选中项过滤
            if (currentCoupon.getType() == selectedCoupon.getType()) {
                // The earlier coupon of the same type is dropped and the new one accepted at once,
                // without checking the other selected types. Deleting inside the loop is safe only
                // because the method returns straight after.
                selectedCoupons.delete(selectedPosition);
                return true;
            } else {
                List<Integer> selectedCouponStackIds = getStackedIds(selectedCoupon.getType());
                if(i == 0){
                    // Copying into a new list keeps the first intersect from working on the list
                    // stored in stackedCouponIds.
                    stackIds.addAll(selectedCouponStackIds);
                }else {
                    stackIds = CollectionUtil.intersect(stackIds,selectedCouponStackIds);
                }
            }
        }

        /**
         * 检查叠加优惠券合集中是否包含新选优惠券，若不包含则不生效
         */
        if (!stackIds.contains(currentCoupon.getType())) {
            ToastUtil.showText(getActivity(), "该券不能与已选优惠券叠加使用");
            return false;
        } else {
            //可叠加则保留
            return true;
        }
    }

    private List<Integer> getStackedIds(int key) {
        List<Integer> stackedIds = stackedCouponIds.get(key);
        // A type with no rule gets an empty list, meaning nothing may stack with it.
        return stackedIds == null ? new ArrayList<Integer>() : stackedIds;
    }


}
