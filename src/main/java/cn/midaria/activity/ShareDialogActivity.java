/*
 * Shows a share sheet that sends a title, text, thumbnail image and link to WeChat, WeChat Moments
 * or Sina Weibo through the Umeng social SDK. onCreate copies the share payload from the launching
 * Intent into fields, and setUpShareViews wires the three platform rows and the cancel button to
 * onClick. A tap stores the chosen platform in the static shareType. If the SDK already reports
 * that platform as authorized, it shares at once; otherwise it starts OAuth, and the auth
 * listeners later call shareByType, which reads shareType to pick the platform. Share outcomes
 * arrive in shareListener, and onActivityResult hands activity results to the SDK so these
 * callbacks can fire.
 */
package cn.midaria.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.midaria.R;
import cn.midaria.util.PrefsUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareDialogActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout weixinLayout;
    private LinearLayout weixinCircleLayout;
    private LinearLayout sinaWeiboLayout;
    private LinearLayout contentLayout;

    private View shareFrame;
    private View cancelButton;

    private String content;
    private String imageUrl;
    private String sinaUrl;
    private String wxUrl;
    private String title;

    private Animation animation;
    private String orderId;

    /**
     * Builds a list of the package names of every installed package and checks it for the
     * requested name. A null or empty name returns false without querying the package manager, and
     * a null package list also gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;

        if (!TextUtils.isEmpty(packageName)) {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            List<String> pName = new ArrayList<String>();

            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    pName.add(packageInfo.packageName);
                }
            }
            installed = (pName.contains(packageName));
        }
        return installed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras go into fields before super.onCreate runs; a missing extra leaves its field
        // null, and the null then flows into the ShareAction builders. The window is then sized to
        // the full screen width and only as tall as its content.
        Intent intent = getIntent();
        if (intent != null) {
            content = intent.getStringExtra("content");
            imageUrl = intent.getStringExtra("imgUrl");
            sinaUrl = intent.getStringExtra("urlSina");
            wxUrl = intent.getStringExtra("urlWX");
            title = intent.getStringExtra("title");
            orderId = intent.getStringExtra("orderId");
            super.onCreate(savedInstanceState);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_dialog;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setUpShareViews();
    }

    private void setUpShareViews() {
        // shareApi is assigned here and dereferenced in onClick and onActivityResult, so this
        // setup must run before either of them.
        shareApi = UMShareAPI.get(this);
        weixinLayout = (LinearLayout) findViewById(R.id.asd_weixin);
        weixinCircleLayout = (LinearLayout) findViewById(R.id.asd_weixin_circle);
        sinaWeiboLayout = (LinearLayout) findViewById(R.id.asd_sina_weibo);
        cancelButton = findViewById(R.id.ivCancle);
        cancelButton.setOnClickListener(this);
        shareFrame = findViewById(R.id.flShare);
        weixinLayout.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.asd_linearLayout1);
        weixinCircleLayout.setOnClickListener(this);
        sinaWeiboLayout.setOnClickListener(this);
        Intent intent = getIntent();
        final String animationTag = intent.getStringExtra("AnimationTag");

        // Only the exact string "1" makes shareFrame visible. Any other value, or a missing extra,
        // leaves it INVISIBLE, which still reserves its space in the layout. contentLayout is
        // shown in both branches.
        if ("1".equals(animationTag)) {
            contentLayout.setVisibility(View.VISIBLE);
            shareFrame.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            shareFrame.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Static, so one value is shared by every instance of this activity and survives it. It keeps
     * the last tapped platform, which shareByType reads once an asynchronous auth callback
     * returns.
     */
    private static int shareType;
    private UMShareAPI shareApi = null;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivCancle:
                finish();
                break;
            case R.id.asd_weixin:
                shareType = 1;
                // The SDK is asked whether WeChat is already authorized; if not, doOauthVerify
                // starts authorization and authListener resumes the share when it finishes.
                boolean isAuthorized = shareApi.isAuthorize(this, SHARE_MEDIA.WEIXIN);
                if (isAuthorized) {
                    shareByType();
                } else {
                    shareApi.doOauthVerify(ShareDialogActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                }
                break;
            case R.id.asd_weixin_circle:
                shareType = 2;
                isAuthorized = shareApi.isAuthorize(this, SHARE_MEDIA.WEIXIN_CIRCLE);
                if (isAuthorized) {
                    shareByType();
                } else {
                    shareApi.doOauthVerify(ShareDialogActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, authListener);
                }
                break;
            case R.id.asd_sina_weibo:
                shareType = 3;
                // Weibo needs its app installed. Without it only a toast is shown, even though
                // shareType has already been set to 3.
                boolean installed = isPackageInstalled(ShareDialogActivity.this, "com.sina.weibo");
                if (installed) {
                    isAuthorized = shareApi.isAuthorize(this, SHARE_MEDIA.SINA);
                    if (isAuthorized) {
                        shareByType();
                    } else {
                        // Weibo authorization reports to sinaAuthListener instead of authListener,
                        // but both listeners behave the same way.
                        shareApi.doOauthVerify(ShareDialogActivity.this, SHARE_MEDIA.SINA, sinaAuthListener);
                    }
                } else {
                    Toast.makeText(ShareDialogActivity.this, "您还没有安装新浪微博!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * WeChat and Moments both link to wxUrl; only the Weibo share uses sinaUrl. The thumbnail is
     * built from imageUrl in every case.
     */
    private void shareToWeixin() {
        UMImage thumbnail = new UMImage(ShareDialogActivity.this, imageUrl);
        new ShareAction(this)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener)
                .withTitle(title)
                .withText(content)
                .withTargetUrl(wxUrl)
                .withMedia(thumbnail)
                .share();
    }

    private void shareToWeixinCircle() {
        UMImage thumbnail = new UMImage(ShareDialogActivity.this, imageUrl);
        new ShareAction(this)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)
                .withTitle(title)
                .withText(content)
                .withTargetUrl(wxUrl)
                .withMedia(thumbnail)
                .share();
    }

    /**
     * Same builder chain as the WeChat variants, with SINA as the platform and sinaUrl as the
     * link.
     */
    private void shareToSina() {
        UMImage thumbnail = new UMImage(ShareDialogActivity.this, imageUrl);
        new ShareAction(this)
                .setPlatform(SHARE_MEDIA.SINA)
                .setCallback(shareListener)
                .withTitle(title)
                .withText(content)
                .withTargetUrl(sinaUrl)
                .withMedia(thumbnail)
                .share();
    }

    /**
     * Only success finishes the activity. Error and cancel just show a toast and leave the sheet
     * open so the user can tap again.
     */
    public UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onResult(final SHARE_MEDIA platform) {
            finish();
            Toast.makeText(ShareDialogActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ShareDialogActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ShareDialogActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
        }
    };

    private boolean ready = true;

    // 1: WeChat, 2: WeChat moments, otherwise Sina Weibo
    private void shareByType() {
        // shareType 1 goes to WeChat and 2 to Moments. 3, the initial 0 or any other value falls
        // through to Weibo.
        if (shareType == 1) {
            shareToWeixin();
        } else if (shareType == 2) {
            shareToWeixinCircle();
        } else {
            shareToSina();
        }
    }

    //微信授权监听
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(final SHARE_MEDIA platform, int action, final Map<String, String> data) {
            // A completed authorization with a non-null data map fetches the user profile before
            // sharing; a null map ends the flow with nothing shown.
            if (data != null) {
                authorizeAndShare(platform);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // An auth error still goes on to attempt the share, so the SDK's own share callback
            // reports the result.
            shareByType();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            shareByType();
        }
    };

    /**
     * Requests the platform's user profile and shares only when that request completes. Profile
     * errors and cancels are ignored, so the sheet stays open with no message.
     */
    private void authorizeAndShare(final SHARE_MEDIA platform) {
        shareApi.getPlatformInfo(ShareDialogActivity.this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                shareByType();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });

    }

    //新浪微博授权监听
    private UMAuthListener sinaAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(final SHARE_MEDIA platform, int i, final Map<String, String> data) {
            // Same rule as the WeChat listener: a non-null data map leads to the profile fetch and
            // then the share.
            if (data != null) {
                authorizeAndShare(platform);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            shareByType();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            // Cancelling Weibo authorization still proceeds to shareByType.
            shareByType();
        }
    };

    private void fetchSinaUserInfo(final SHARE_MEDIA platform) {
        shareApi.getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform2, int action, Map<String, String> data) {
                // Reads screen_name from the returned profile map, stores it in preferences under
                // shareSinaName, and then runs the share.
                PrefsUtils.putValue(ShareDialogActivity.this, "shareSinaName", data.get("screen_name").toString());
                shareByType();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to UMShareAPI so the SDK can finish OAuth or sharing after the
        // external app returns; without this the auth and share listeners would not be called.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

}
