/*
 * Shows the launch screen, makes sure the READ_PHONE_STATE permission is granted, and then posts
 * one delayed message that decides the next screen: the guide, sign-in, or main. The message is
 * posted 3 seconds later through MessageHandler. Navigation happens only if the app is in the
 * foreground when the message is handled. If it is not, the message is consumed without effect,
 * and onResume reposts the remembered pendingMessage. If the permission is denied, a
 * non-cancelable dialog offers to exit the app or open its settings.
 */
package cn.midaria.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import cn.midaria.ActivityStack;
import cn.midaria.AppHelper;
import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.prefs.PrefStore;
import cn.midaria.util.DisplayUtil;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.PermissionUtils;
import cn.midaria.util.StringUtil;
import cn.midaria.widget.CustomDialog;

import java.lang.ref.WeakReference;

/**
 * 开屏启动页
 */
public class SplashActivity extends BaseActivity {

    /**
     * The delay before each scheduled navigation, used both for the first post and for any repost
     * in onResume.
     */
    private static final int DELAY_MILLIS = 3 * 1000;
    //打开引导页面
    private static final int MSG_NAG = 1;
    //打开首页
    private static final int MSG_MAIN = 2;
    //打开登录页面
    private static final int MSG_SIGN_IN = 3;
    // 消息处理
    MessageHandler handler = new MessageHandler(this);
    /**
     * 0 means no navigation has been scheduled yet. Once set, onResume schedules this message
     * again unless it is still queued.
     */
    private int pendingMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getContentView().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_login));

        // Setup and navigation are deferred until the permission is granted: the else branch here,
        // or onPermissionGranted after the request.
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            requestPermission(Manifest.permission.READ_PHONE_STATE, "为了提供更好的服务，请设置手机信息权限");
        } else {
            // 已有权限，继续初始化
            scheduleNextScreen();
        }
    }


    private void scheduleNextScreen() {
        try {

            AppHelper.init(SplashActivity.this.getApplicationContext());
            // 根据引导页版本和登录状态决定跳转页面
            PrefStore prefStore = new PrefStore(this);
            int currentVer = -1;
            // The guide is chosen when currentVer exceeds the stored guide version, which defaults
            // to -1 when absent. Saving currentVer right away means later launches fall through to
            // the token check.
            int storedVer = prefStore.getInt("key_nag_version", -1);
            if (currentVer > storedVer) {
                prefStore.putInt("key_nag_version", currentVer);
                pendingMessage = MSG_NAG;
                handler.sendEmptyMessageDelayed(MSG_NAG, DELAY_MILLIS);
            } else {
                // Users with no saved token go to sign-in; anyone with a token goes straight to
                // the main page.
                if (StringUtil.isEmpty(UserSession.getInstance().getToken())) {
                    pendingMessage = MSG_SIGN_IN;
                    handler.sendEmptyMessageDelayed(MSG_SIGN_IN, DELAY_MILLIS);
                } else {
                    pendingMessage = MSG_MAIN;
                    handler.sendEmptyMessageDelayed(MSG_MAIN, DELAY_MILLIS);
                }
            }
            DisplayUtil.init(SplashActivity.this);
            // 初始化App Service
            initAppServices();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionDenied(String permission) {
        super.onPermissionDenied(permission);
    }

    /**
     * 当用户允许权限时继续初始化
     */
    @Override
    public void onPermissionGranted(String permission) {
        scheduleNextScreen();
    }

    /**
     * 权限检测
     */
    @Override
    public void onPermissionRecheck() {
        super.onPermissionRecheck();
        //执行权限的逻辑
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            requestPermission(Manifest.permission.READ_PHONE_STATE, "为了提供更好的服务，请设置手机信息权限");
        } else {
            onPermissionGranted(Manifest.permission.READ_PHONE_STATE);
        }
    }


    /**
     * The first %s is filled with the app name and the second with the list of denied permission
     * labels.
     */
    String settingsHint = "为了使方便您的租车,需要获取以下信息,否则将无法使用。\n设置路径：设置->应用->%s->权限->%s";

    /**
     * 显示权限被拒绝时的设置提示对话框
     */
    @Override
    public void showPermissionDeniedDialog(@NonNull String[] deniedPermissions, @NonNull int[]
            grantResults) {
        String appName = getString(R.string.app_name);
        String permissions = "";
        // Each recognised permission adds its label followed by a full-width comma. The substring
        // below cuts at the last comma, so two denied permissions become "label, label" with no
        // trailing separator.
        for (String s : deniedPermissions) {
            if (Manifest.permission.READ_PHONE_STATE.equals(s)) {
                permissions = permissions.concat("手机信息，");
            }
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(s)) {
                permissions = permissions.concat("存储空间，");
            }
        }
        permissions = permissions.substring(0, permissions.lastIndexOf("，"));
        String hint = String.format(settingsHint, appName, permissions);
        //对话框
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
        builder.setGravity(CustomDialog.CustomDialogBuilder.ALIGN_LEFT);
        builder.setMessage(hint);
        builder.setNegativeButton("退出", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Exiting closes every activity tracked by ActivityStack, not just this one.
                ActivityStack.finishAll();
            }
        });

        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openAppSettings();
            }
        });
        Dialog dialog = builder.create();
        // The dialog cannot be dismissed with back, so the user must choose to exit or to open
        // settings.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }


    /**
     * 初始化App Service
     */
    private void initAppServices() {
        MyApplication.getServiceManager().requestActivity(this);
    }

    /**
     * 跳转到引导页
     */
    private void navigateToNagtive() {
        Intent i = new Intent(SplashActivity.this, NagtiveActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * 跳转到首页
     */
    private void navigateToMain() {
        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * 跳转到登录页面
     */
    private void navigateToSignIn() {
        Intent intent = new Intent(SplashActivity.this, SignInActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 回到页面时重新发送待处理的跳转消息
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A message handled while the app was in the background is gone from the queue without
        // having navigated, so it is posted again here. If the message is still queued, nothing is
        // added, which avoids duplicates.
        if (pendingMessage != 0 && !handler.hasMessages(pendingMessage)) {
            handler.sendEmptyMessageDelayed(pendingMessage, DELAY_MILLIS);
        }
    }


    /**
     * 消息处理类
     */
    private class MessageHandler extends Handler {

        private WeakReference<SplashActivity> activityRef;

        MessageHandler(SplashActivity activity) {
            activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message message) {
            SplashActivity activity = activityRef.get();
            if (activity != null) {
                // super.dispatchMessage runs the default handling first. The navigation switch
                // then runs only while the app is in the foreground, so a backgrounded launch does
                // not jump screens.
                super.dispatchMessage(message);
                if (IntentHelper.isAppInForeground(SplashActivity.this)) {
                    switch (message.what) {
                        case MSG_NAG:
                            activity.navigateToNagtive();
                            break;
                        case MSG_MAIN:
                            activity.navigateToMain();
                            break;
                        case MSG_SIGN_IN:
                            activity.navigateToSignIn();
                            break;
                    }
                }
            }
        }
    }


}
