/*
 * Shows the same share sheet as ShareDialogActivity but shares directly, with no authorization
 * step. onCreate copies the title, text, image URL and two link URLs from the launching Intent.
 * setUpShareViews wires the platform rows and the cancel button to onClick, and onClick builds a
 * ShareAction for WeChat, WeChat Moments or Sina Weibo. Every share outcome finishes the activity,
 * and onActivityResult forwards results to the Umeng SDK so shareListener is called.
 */
package cn.midaria.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.midaria.R;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogNormalActivity extends BaseActivity implements View.OnClickListener {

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

    /**
     * Checks whether the given name appears among the installed package names. A null or empty
     * name, or a null package list, yields false.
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
        // The extras are read into fields before super.onCreate, so a missing extra stays null and
        // is passed on to the share builders. The window then fills the screen width and wraps its
        // content height.
        Intent intent = getIntent();
        if (intent != null) {
            content = intent.getStringExtra("content");
            imageUrl = intent.getStringExtra("imgUrl");
            sinaUrl = intent.getStringExtra("urlSina");
            wxUrl = intent.getStringExtra("urlWX");
            title = intent.getStringExtra("title");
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

    /**
     * Unlike the authorized variant, no extra controls anything here: shareFrame is always
     * INVISIBLE and contentLayout is always visible.
     */
    private void setUpShareViews() {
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
        contentLayout.setVisibility(View.VISIBLE);
        shareFrame.setVisibility(View.INVISIBLE);
    }

    /**
     * Records the tapped platform as 1, 2 or 3; static, so the value is shared by every instance
     * of this class.
     */
    private static int shareType;
    private UMShareAPI shareApi = null;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivCancle:
                finish();
                break;
            // Each tap shares right away; no authorization state is checked before the SDK is
            // called.
            case R.id.asd_weixin:
                shareType = 1;
                shareToWeixin();
                break;
            case R.id.asd_weixin_circle:
                shareType = 2;
                shareToWeixinCircle();
                break;
            case R.id.asd_sina_weibo:
                shareType = 3;
                // Weibo sharing needs the Weibo app; without it a toast appears and the dialog
                // stays open.
                boolean installed = isPackageInstalled(ShareDialogNormalActivity.this, "com.sina.weibo");
                if (installed) {
                    shareToSina();
                } else {
                    Toast.makeText(ShareDialogNormalActivity.this, "您还没有安装新浪微博!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * WeChat and Moments share wxUrl as the link, and the thumbnail comes from imageUrl.
     */
    private void shareToWeixin() {
        UMImage thumbnail = new UMImage(ShareDialogNormalActivity.this, imageUrl);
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
        UMImage thumbnail = new UMImage(ShareDialogNormalActivity.this, imageUrl);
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
     * The only builder that uses sinaUrl as its link.
     */
    private void shareToSina() {
        UMImage thumbnail = new UMImage(ShareDialogNormalActivity.this, imageUrl);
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
     * Success, error and cancel all finish the dialog before showing their toast. The toast uses
     * this activity's context, which is still usable at that point.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(final SHARE_MEDIA platform) {
            finish();
            Toast.makeText(ShareDialogNormalActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            finish();
            Toast.makeText(ShareDialogNormalActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            finish();
            Toast.makeText(ShareDialogNormalActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the SDK handle the external app's result so that shareListener receives the
        // outcome.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

}
