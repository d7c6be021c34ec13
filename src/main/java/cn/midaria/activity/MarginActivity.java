/*
 * Hosts the margin certification screen. onCreate reads two extras from the intent before calling
 * super: whether the page was opened from the pre-authorization flow, and which user type it is
 * for. initAfterViews builds a MarginFragment from one of those values and places it in the
 * content layout. It also adds a toolbar menu whose record item opens TransactionRecordActivity
 * with record type "1".
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import cn.midaria.R;
import cn.midaria.fragment.MarginFragment;

/**
 * 保证金认证页
 */
public class MarginActivity extends BaseActivity {

    /**
     * Public intent-extra keys that callers use when starting this activity.
     */
    public static final String EXTRA_FROM_PREAUTH = "isBeFromPreauth";
    public static final String EXTRA_USER_TYPE = "margin_user_type";

    /**
     * These defaults stay in place when the matching extra is absent.
     */
    private boolean fromPreauth = false;
    private String userType = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_margin;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each extra is read only if present, so a missing key leaves the field's default of false
        // or the empty string.
        if (getIntent().hasExtra(EXTRA_FROM_PREAUTH))
            fromPreauth = getIntent().getBooleanExtra(EXTRA_FROM_PREAUTH, false);
        if (getIntent().hasExtra(EXTRA_USER_TYPE))
            userType = getIntent().getStringExtra(EXTRA_USER_TYPE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initAfterViews() {
        MarginFragment fragment;
        // Pre-authorization wins: when it is true, userType is ignored and createFromPreAuth is
        // always given true.
        if (fromPreauth)
            fragment = MarginFragment.createFromPreAuth(fromPreauth);
        else
            fragment = MarginFragment.createWithUserType(userType);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_layout, fragment);
        transaction.commitAllowingStateLoss();
        toolbar.inflateMenu(R.menu.menu_toolbar_margin);
        toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the record item starts anything, yet every click, including unknown
                        // items, returns true and is reported as consumed.
                        switch (item.getItemId()) {
                            case R.id.action_margin_record:
                                Intent intent = new Intent(MarginActivity.this, TransactionRecordActivity.class);
                                // Record type "1" is the same value MarginTransferActivity sends
                                // after a successful transfer.
                                intent.putExtra("key_record_type", "1");
                                startActivity(intent);
                                break;
                        }
                        return true;
                    }
                });
    }
}
