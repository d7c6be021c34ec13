/*
 * Lists prepaid balance records page by page in a pull-to-refresh XListView. onRefresh and
 * onLoadMore both go through loadRecords. It sends the user id, a flag and the wanted page to the
 * service, then replaces or extends the adapter's items according to the page number in the reply.
 */
package cn.midaria.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.adapter.ReserveRecordAdapter;
import cn.midaria.model.BalanceRecord;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.response.StakePage;
import cn.midaria.net.RequestCallback;
import cn.midaria.widget.xlistview.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordReserveFragment extends BaseFragment implements XListView.XListViewListener {

    @BindView(R.id.lv_records)
    XListView listView;

    private ReserveRecordAdapter adapter;
    /**
     * The last page received from the server. onRefresh resets it to 1 before reloading.
     */
    private int page = 1;

    public static RecordReserveFragment newInstance() {
        RecordReserveFragment fragment = new RecordReserveFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reserve_transaction_record;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ReserveRecordAdapter(getActivity());
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Because page is reset first, a load-more started before the refresh reply arrives asks
        // for page 2.
        page = 1;
        loadRecords(1);
    }

    @Override
    public void onLoadMore() {
        loadRecords(page + 1);
    }

    private void loadRecords(int targetPage) {
        Map<String, String> map = new HashMap<>();
        map.put("customerId", UserSession.getInstance().getUserId());
        map.put("flag", "0");
        // The page number is sent as a string; for example, 3 becomes "3".
        map.put("currentPage", "" + targetPage);
        // StakePage.class is passed to the service along with the callback, and onSuccess casts
        // the response to that same type.
        MyApplication.getServiceManager().findNewAllPrePaidBalance(getActivity(), map, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                StakePage pageData = (StakePage) response;
                if (pageData != null) {
                    List<BalanceRecord> list = pageData.getList();
                    // Page 1 replaces the list and any later page is appended. page then takes the
                    // server's currentPage, so a load-more from page 2 that returns currentPage 3
                    // leaves page at 3.
                    if (pageData.getCurrentPage() == 1) {
                        adapter.resetItems(list);
                    } else {
                        adapter.addNewItems(list);
                    }
                    page = pageData.getCurrentPage();
                    // Load-more is enabled only while the reply reports a next page.
                    listView.setPullLoadEnable(pageData.hasNextPage());
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                // On failure only the indicators stop, and page keeps its last confirmed value.
                listView.stopRefresh();
                listView.stopLoadMore();
            }

            @Override
            public void showNetworkError(String title, String message) {
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }, StakePage.class);
    }
}
