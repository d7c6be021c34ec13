/*
 * Base for the app's pages. onCreate registers the page in ActivityStack, inflates the subclass
 * layout, binds views with ButterKnife, wires an optional toolbar and then calls the initData,
 * initViews and initAfterViews hooks in that order. It also owns one reusable loading dialog,
 * network error toasts and a double-press exit shared across all pages. A runtime permission flow
 * reports its outcomes through the onPermission hooks, and a round trip to the settings screen
 * triggers onPermissionRecheck on return.
 */
package cn.midaria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import cn.midaria.ActivityStack;
import cn.midaria.R;
import cn.midaria.util.NetworkUtil;
import cn.midaria.util.PermissionUtils;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.CenterTitleToolbar;
import cn.midaria.widget.CustomDialog;
import cn.midaria.widget.LoadingDialog;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面的基类：布局、Toolbar、加载框、提示和运行时权限
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Marks requests made here; onRequestPermissionsResult ignores results with any other code.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 0x100;
    /**
     * 两次返回键间隔（毫秒）内退出
     */
    private static final long EXIT_INTERVAL = 2000;
    /**
     * Static, so the first and second back press may come from different pages.
     */
    private static long lastBackPressTime;

    protected CenterTitleToolbar toolbar;
    protected LoadingDialog loadingDialog;
    protected boolean isPaused;
    private View contentView;
    private Unbinder unbinder;
    /**
     * 去设置页后回来时重新检查权限
     */
    private boolean recheckPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.add(this);
        setContentView(getContentView());
        // Binding must follow setContentView, since ButterKnife looks the views up in the inflated
        // layout.
        unbinder = ButterKnife.bind(this);
        if (getToolbarId() != 0) {
            toolbar = (CenterTitleToolbar) findViewById(getToolbarId());
            // Keeps an icon the layout already set and supplies the default back arrow only when
            // there is none.
            if (toolbar.getNavigationIcon() == null) {
                toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigationClick(v);
                }
            });
        }
        // All three hooks run inside this call, so a subclass whose initViews needs intent extras,
        // such as the pay page, must read them before calling super.onCreate.
        initData(savedInstanceState);
        initViews();
        initAfterViews();
    }

    protected abstract int getLayoutId();

    protected int getToolbarId() {
        return 0;
    }

    protected View getContentView() {
        // Inflated once and cached, so later calls return the same view that was set as content.
        if (contentView == null) {
            contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
        }
        return contentView;
    }

    protected void initData(Bundle savedInstanceState) {
        initData();
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    protected void initAfterViews() {
    }

    public void onNavigationClick(View view) {
        if (shouldFinishOnNavigation()) {
            finish();
        }
    }

    protected boolean shouldFinishOnNavigation() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        if (recheckPermission) {
            recheckPermission = false;
            onPermissionRecheck();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        unbinder.unbind();
        ActivityStack.remove(this);
        super.onDestroy();
    }

    public void showLoading() {
        // Built lazily, and built again after each dismissLoading because that method nulls it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.LoadingDialogBuilder(this).build();
            loadingDialog.getWindow().setWindowAnimations(R.style.Dialog);
        }
        // Skips showing on a finishing page, whose window may be gone, and avoids a second show
        // while the dialog is visible.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            // Dismiss may throw if the window is already detached; the exception is only logged,
            // and the dialog is dropped either way.
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog = null;
        }
    }

    public void showToast(Context context, String message) {
        ToastUtil.show(context, message);
    }

    public void showNetworkError(Context context) {
        if (!isFinishing()) {
            if (!NetworkUtil.isNetworkConnected(context)) {
                ToastUtil.show(context, "暂无网络，请稍后再试");
            } else {
                ToastUtil.show(context, "网络或服务器繁忙，请稍候重试");
            }
        }
    }

    public void showNetworkErrorToast(Context context) {
        showNetworkError(context);
    }

    public void hideLoading() {
        dismissLoading();
    }

    /**
     * 连按两次返回键退出应用
     */
    public void handleBackPress(Activity activity) {
        // Example: a press at 1000 ms stores 1000 and shows the hint. A press at 2500 ms is 1500
        // ms later, under 2000, so all pages finish and the time resets to 0, making the next
        // press start over. A press at 3500 ms would instead be 2500 ms later and only restart the
        // hint.
        long now = System.currentTimeMillis();
        if (now - lastBackPressTime < EXIT_INTERVAL) {
            lastBackPressTime = 0;
            ActivityStack.finishAll();
        } else {
            lastBackPressTime = now;
            ToastUtil.show(activity, "再按一次退出程序");
        }
    }

    public void requestPermission(String permission, String rationale) {
        // The rationale toast appears only when the system reports that the user denied this
        // permission before; the request is made either way.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ToastUtil.show(this, rationale);
        }
        requestPermissions(permission);
    }

    public void requestPermissions(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Permissions already held are reported at once through onPermissionGranted, so that
            // hook can fire during this call with no system dialog.
            if (PermissionUtils.hasPermissions(this, permission)) {
                onPermissionGranted(permission);
            } else {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return;
        }
        List<String> denied = new ArrayList<>();
        // grantResults is indexed in step with permissions, and each entry goes to its own hook;
        // an empty result, as after an interrupted request, reports nothing.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permissions[i]);
            } else {
                denied.add(permissions[i]);
                onPermissionDenied(permissions[i]);
            }
        }
        if (!denied.isEmpty()) {
            showPermissionDeniedDialog(denied.toArray(new String[0]), grantResults);
        }
    }

    public void onPermissionGranted(String permission) {
    }

    public void onPermissionDenied(String permission) {
    }

    public void onPermissionRecheck() {
    }

    public void onPermissionsCancelled() {
    }

    /**
     * 权限被拒绝：去设置或取消
     */
    public void showPermissionDeniedDialog(@NonNull String[] deniedPermissions, @NonNull int[] grantResults) {
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
        builder.setGravity(CustomDialog.CustomDialogBuilder.ALIGN_CENTER);
        builder.setMessage("缺少必要的权限，请在设置中开启");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onPermissionsCancelled();
            }
        });
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openAppSettings();
            }
        });
        builder.create().show();
    }

    public void openAppSettings() {
        // Set before leaving, so onResume on return from the settings screen calls
        // onPermissionRecheck once and clears the flag.
        recheckPermission = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }
}
