/*
 * Shows a paged list of coupons of one type, set up from fragment arguments read in onCreate.
 * onViewCreated wires the XListView and adapter, then onRefresh and onLoadMore call loadCoupons,
 * which picks one of three server queries from the onlyInvalid and pickMode flags. All three
 * queries report to one shared callback. It replaces or appends the adapter's items, records the
 * returned page, turns load-more on or off and shows or removes the "no more" footer. In pick mode
 * a tapped coupon is returned to the host activity as its result.
 */
package cn.midaria.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.activity.InvalidCouponActivity;
import cn.midaria.adapter.CouponAdapter;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.Coupon;
import cn.midaria.model.response.CouponPage;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.IntentHelper;
import cn.midaria.widget.xlistview.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponListFragment extends BaseFragment implements XListView.IXListViewListener {

    protected String couponType;
    protected XListView couponList;
    protected CouponAdapter adapter;
    /**
     * When true, loadCoupons uses the invalid-coupon query, item taps are not handled and the
     * invalid-coupon link is hidden.
     */
    protected boolean onlyInvalid = false;
    /**
     * When true and onlyInvalid is false, a tapped coupon is handed back to the host activity,
     * which then finishes.
     */
    protected boolean pickMode = false;
    protected TextView invalidCouponView;
    /**
     * Extra request parameters from the arguments; only the recharge query reads them.
     */
    protected Bundle extras = null;
    /**
     * Inflated on the first last-page response, then reused each later time it is shown or
     * removed.
     */
    private LinearLayout footerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            couponType = bundle.getString("key_coupon_type");
            onlyInvalid = bundle.getBoolean("key_coupon_show_only_invalid");
            pickMode = bundle.getBoolean("key_wanna_pick_coupon");
            extras = bundle.getBundle("key_extras_params");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_coupon;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        couponList = (XListView) view.findViewById(R.id.lv_coupon_list);
        couponList.setXListViewListener(this);
        // Load-more stays off until a response reports a next page.
        couponList.setPullLoadEnable(false);

        if (pickMode && !onlyInvalid) {
            couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                    Intent intent = new Intent();
                    // 列表位置包含头部，需减一
                    intent.putExtra("key_result_coupon", adapter.getItem(position - 1));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
        }

        adapter = new CouponAdapter(getContext(), couponType, onlyInvalid);
        couponList.setAdapter(adapter);

        invalidCouponView = (TextView) view.findViewById(R.id.tv_for_invalid_coupon);
        // The link to invalid coupons appears only in the plain browsing case, neither
        // invalid-only nor pick mode.
        if (!onlyInvalid && !pickMode) {
            invalidCouponView.setOnClickListener(this);
        } else {
            invalidCouponView.setVisibility(View.GONE);
        }

        // setUserVisibleHint may have fired before the view existed and skipped its load, so the
        // first load happens here if the page is already visible.
        if (getUserVisibleHint()) {
            onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_for_invalid_coupon:
                Intent intent = new Intent(getActivity(), InvalidCouponActivity.class);
                intent.putExtra("key_coupon_type", couponType);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * ViewPager 中的 Fragment 在切换为可见时才加载首屏数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false until the view is attached, so an early hint loads nothing and
        // onViewCreated loads instead.
        if (isVisibleToUser && isVisible()) {
            onRefresh();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onRefresh() {
        loadCoupons(couponType, 1);
    }

    /**
     * Page number from the last successful response. Load-more asks for the page after it, e.g.
     * after page 2 arrives a pull requests page 3.
     */
    int currentPage = 1;

    @Override
    public void onLoadMore() {
        loadCoupons(couponType, currentPage + 1);
    }

    /**
     * Shared by all three queries. A null response changes nothing, including the refresh and
     * load-more indicators.
     */
    RequestCallback callback = new RequestCallback() {
        @Override
        public void onSuccess(BaseResponse response) {
            CouponPage couponPage = (CouponPage) response;
            if (couponPage != null) {
                List<Coupon> coupons = couponPage.getList();
                // Page 1 means a refresh, so the list is replaced; any later page is appended.
                if (couponPage.getCurrentPage() == 1) {
                    adapter.resetItems(coupons);
                } else {
                    adapter.addNewItems(coupons);
                }
                currentPage = couponPage.getCurrentPage();
                couponList.setPullLoadEnable(couponPage.hasNextPage());
                // 结束刷新与加载状态
                couponList.stopRefresh();
                couponList.stopLoadMore();

                // On the last page the footer is attached below the list; otherwise it is
                // detached.
                if (!couponPage.hasNextPage()) {
                    showNoMoreFooter();
                } else {
                    removeNoMoreFooter();
                }
            }
        }

        @Override
        public void showNetworkError(String errorCode, String errorMessage) {
            couponList.stopRefresh();
            couponList.stopLoadMore();
        }

        @Override
        public void showServerMessage(BaseResponse response) {
            couponList.stopRefresh();
            couponList.stopLoadMore();
        }
    };

    /**
     * onlyInvalid wins over pickMode, so an invalid-only list in pick mode still uses the invalid
     * query.
     */
    private void loadCoupons(String couponType, int page) {
        if (onlyInvalid) {
            loadInvalidCoupons(couponType, page);
        } else if (pickMode) {
            loadRechargeCoupons(couponType, page);
        } else {
            loadNormalCoupons(couponType, page);
        }
    }

    private void loadRechargeCoupons(String couponType, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("coupon", couponType);
        params.put("currentPage", page + "");
        // fillbalance and orderid are sent only when extras were passed in the arguments.
        if (extras != null) {
            params.put("fillbalance", extras.getString("fillbalance"));
            params.put("orderid", extras.getString("orderid"));
        }
        MyApplication.getServiceManager().payQueryCouponById(getContext(), params, callback, CouponPage.class);
    }

    private void loadNormalCoupons(String couponType, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("coupon", couponType);
        params.put("currentPage", page + "");
        MyApplication.getServiceManager().queryCouponById(getContext(), params, callback, CouponPage.class);
    }

    private void loadInvalidCoupons(String couponType, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("coupon", couponType);
        params.put("currentPage", page + "");
        MyApplication.getServiceManager().queryUnusedCouponById(getContext(), params, callback, CouponPage.class);
    }

    /**
     * A footer that already exists is detached first so it is not added twice; a new one is
     * inflated only on first use. Tapping it opens the mall through IntentHelper.
     */
    private void showNoMoreFooter() {
        if (footerView != null) {
            removeNoMoreFooter();
        } else {
            footerView = (LinearLayout) View.inflate(getActivity(), R.layout.layout_coupon_no_more, null);
        }

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.openMall(getActivity());
            }
        });
        couponList.addFooterView(footerView);
    }

    private void removeNoMoreFooter() {
        if (footerView != null) {
            couponList.removeFooterView(footerView);
        }
    }
}
