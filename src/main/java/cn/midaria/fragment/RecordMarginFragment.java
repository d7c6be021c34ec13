/*
 * Lists margin records in a pull-to-refresh XListView and shows a customer-service hot line that
 * can be tapped to dial. onViewCreated sets up the adapter and fires both requests. loadRecords
 * fetches one page and either replaces or extends the adapter's items, depending on the page
 * number the server reports; page holds the last page received. Tapping a record's status opens
 * ApplyToReturnMarginActivity.
 */
package cn.midaria.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.activity.ApplyToReturnMarginActivity;
import cn.midaria.adapter.MarginRecordAdapter;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.RefundRecord;
import cn.midaria.model.response.CustomerServiceInfo;
import cn.midaria.model.response.LiveMarginPage;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.StringUtil;
import cn.midaria.widget.xlistview.XListView;

import java.util.List;

public class RecordMarginFragment extends BaseFragment implements XListView.XListViewListener {

    @BindView(R.id.lv_records)
    XListView listView;
    @BindView(R.id.tv_hot_tel)
    TextView tvTel;

    private MarginRecordAdapter adapter;
    /**
     * The last page number the server confirmed. onLoadMore asks for the page after it.
     */
    private int page = 1;

    /**
     * Stays empty until loadHotTel gets a non-empty number, so a tap before then does nothing.
     */
    private String telNumber = "";

    public static RecordMarginFragment newInstance() {
        RecordMarginFragment fragment = new RecordMarginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_margin_transaction_record;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new MarginRecordAdapter(getActivity(), itemClickListener);
        // Load-more stays off until a response reports a next page.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        onRefresh();
        loadHotTel();
    }

    @OnClick({R.id.tv_hot_tel})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hot_tel:
                if (!StringUtil.isEmpty(telNumber)) {
                    IntentHelper.dial(getActivity(), telNumber);
                }
                break;
        }
    }

    private MarginRecordAdapter.OnStatusClickListener itemClickListener = new MarginRecordAdapter.OnStatusClickListener() {
        @Override
        public void onStatusClick(View view) {
            Intent intent = new Intent(getActivity(), ApplyToReturnMarginActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public void onRefresh() {
        loadRecords(1);
    }

    @Override
    public void onLoadMore() {
        loadRecords(page + 1);
    }

    private void loadRecords(int targetPage) {
        MyApplication.getServiceManager().queryDepositInfo(getActivity(), targetPage, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                LiveMarginPage pageData = (LiveMarginPage) response;
                if (pageData != null) {
                    List<RefundRecord> list = pageData.getList();
                    // The page number comes from the response, not from targetPage. Example: page
                    // is 2, onLoadMore asks for 3 and the server answers with currentPage 3, so
                    // the items are appended and page becomes 3. A currentPage of 1 replaces
                    // everything instead.
                    if (pageData.getCurrentPage() == 1) {
                        if (pageData.hasLiveMargin()) {
                            // When a live margin entry is present, it is inserted at index 0 of
                            // the returned list so it heads the first page.
                            list.add(0, pageData.getLiveMargin());
                        }
                        adapter.resetItems(list);
                    } else {
                        adapter.addNewItems(list);
                    }
                    page = pageData.getCurrentPage();
                    listView.setPullLoadEnable(pageData.hasNextPage());
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                // On failure only the indicators stop. page is unchanged, so the next load-more
                // asks for the same page again.
                listView.stopRefresh();
                listView.stopLoadMore();
            }

            @Override
            public void showNetworkError(String title, String message) {
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    private void loadHotTel() {
        MyApplication.getServiceManager().getMerchantHotTel(getContext(), new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Closes the base class's loading dialog if one is open.
                dismissLoading();
                CustomerServiceInfo serviceInfo = (CustomerServiceInfo) response;
                String number = serviceInfo.getHotTel();
                if (!StringUtil.isEmpty(number)) {
                    telNumber = number;
                    showHotTel(number);
                }
            }

            @Override
            public void showServerMessage(BaseResponse response) {

            }

            @Override
            public void showNetworkError(String title, String message) {

            }
        });
    }

    private void showHotTel(String telNumber) {
        String text = getString(R.string.hot_tel_pre_text, telNumber);
        SpannableString spannable = new SpannableString(text);
        // The colour span runs from the first occurrence of the number to the end of the text.
        // Example: if the formatted text has 15 characters and the number starts at index 5,
        // characters 5 to 14 are coloured.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_midaria_blue)), text.indexOf(telNumber), text
                .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTel.setText(spannable);
    }
}
