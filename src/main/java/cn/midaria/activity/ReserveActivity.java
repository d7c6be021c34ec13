/*
 * Hosts one of two reservation fragments, chosen by an intent flag. initData reads the flag and,
 * if present, a user type. initAfterViews then titles the toolbar, adds a menu in the "my reserve"
 * mode, and puts the matching fragment in content_layout. The values read in initData therefore
 * decide what initAfterViews builds.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import cn.midaria.R;
import cn.midaria.fragment.BaseFragment;
import cn.midaria.fragment.MyReserveFragment;
import cn.midaria.fragment.ReserveFragment;

public class ReserveActivity extends BaseActivity {
    private boolean showMyReserve;
    /**
     * Stays empty unless the intent carries the user-type extra, and is passed to
     * MyReserveFragment only in the "my reserve" mode.
     */
    private String userType = "";
    public static final String EXTRA_SHOW_MY_RESERVE = "show_my_reserve";
    public static final String EXTRA_SHOW_MY_USER_TYPE = "show_my_user_type";

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Any exception while reading extras is swallowed, so the mode falls back to false and the
        // user type to empty.
        try {
            showMyReserve = getIntent().getBooleanExtra(EXTRA_SHOW_MY_RESERVE, false);
            if (getIntent().hasExtra(EXTRA_SHOW_MY_USER_TYPE)) {
                userType = getIntent().getStringExtra(EXTRA_SHOW_MY_USER_TYPE);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reserve;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initAfterViews() {
        initToolbar();
        showReserveFragment();
    }

    private void initToolbar() {
        if (showMyReserve) {
            toolbar.setTitle(R.string.title_my_reserve);

            // The menu, and its link to the transaction records, exist only in the "my reserve"
            // mode.
            toolbar.inflateMenu(R.menu.menu_toolbar_reserve);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.action_reserve_record:
                            Intent intent = new Intent(ReserveActivity.this, TransactionRecordActivity.class);
                            // Record type "0" is passed to TransactionRecordActivity as a string.
                            intent.putExtra("key_record_type", "0");
                            startActivity(intent);
                            break;
                    }
                    // Every menu click is reported as handled, including items other than the
                    // record action.
                    return true;
                }
            });
        } else {
            toolbar.setTitle(R.string.title_reserve);
        }
    }

    private void showReserveFragment() {
        BaseFragment fragment = showMyReserve ? MyReserveFragment.newInstance(userType) : ReserveFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_layout, fragment);
        // Unlike commit, this does not throw if the activity state has already been saved, though
        // the replacement can then be lost when the activity is restored.
        ft.commitAllowingStateLoss();
    }
}
