/*
 * Hosts a single transaction-record list: "1" shows the margin records fragment and "0" shows the
 * reservation records fragment. The choice comes from the EXTRA_RECORD_TYPE extra, read in
 * initData, and in initAfterViews the fragment is placed into content_layout and the toolbar title
 * is set.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.midaria.R;
import cn.midaria.fragment.BaseFragment;
import cn.midaria.fragment.RecordMarginFragment;
import cn.midaria.fragment.RecordReserveFragment;
import cn.midaria.util.StringUtil;

/**
 * 交易记录容器
 */
public class TransactionRecordActivity extends BaseActivity {

    // 预约记录
    public static final String TYPE_RESERVE = "0";
    // 保证金记录
    public static final String TYPE_MARGIN = "1";
    // 记录类型
    public static final String EXTRA_RECORD_TYPE = "key_record_type";
    private String recordType = "";

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        Intent intent = getIntent();
        recordType = intent.getStringExtra(EXTRA_RECORD_TYPE);

        if (StringUtil.isEmpty(recordType)) {
            // A missing or empty record type stops the activity with an exception instead of
            // showing a blank screen.
            throw new IllegalArgumentException("Neither Margin nor Reserve");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transaction_record;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        BaseFragment fragment = null;
        if (TYPE_MARGIN.equals(recordType)) {
            fragment = RecordMarginFragment.newInstance();
            toolbar.setTitle(getString(R.string.title_margin_record));
        } else if (TYPE_RESERVE.equals(recordType)) {
            fragment = RecordReserveFragment.newInstance();
            toolbar.setTitle(getString(R.string.title_reserve_record));
        }

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_layout, fragment);
        // commitAllowingStateLoss lets the replace go through even if the activity's state has
        // already been saved, where a plain commit would throw.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
