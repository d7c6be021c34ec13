/*
 * Shows a full-screen cling that points at an anchor view and loads the lock password rules page
 * in a WebView. The constructor inflates the layout and posts a runnable that reads the status bar
 * height and then calls updateLocation. updateLocation measures the anchor's center, passes it to
 * the Cling and places the arrow above it. PhoneLinkWebViewClient hands phone links in the page to
 * the dialer through the activity.
 */
package cn.midaria.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Size;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.net.ApiUrls;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.ScreenUtils;

/**
 * 车锁密码规则Cling
 */
public class PwdLockClingPopup extends PopupWindow {
    private View clingView;

    private Activity activity;

    View anchor;

    /**
     * Anchor center in window coordinates, minus the status bar. It is written by measureAnchor
     * and read by setupCling.
     */
    private int[] location;

    /**
     * Stays zero until the posted runnable runs, so any updateLocation call made earlier does not
     * subtract the status bar.
     */
    private int statusBarHeight;


    public PwdLockClingPopup(Activity context, View anchor) {
        super(context);
        this.activity = context;
        this.anchor = anchor;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(null);
        initView();
    }

    private void initView() {
        clingView = LayoutInflater.from(activity).inflate(R.layout.layout_pwd_lock_info_cling, null);
        setContentView(clingView);
        // Posting runs the measurement later on the UI thread rather than during construction. The
        // status bar height is read first because measureAnchor subtracts it.
        this.clingView.post(new Runnable() {
            public void run() {
                statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
                updateLocation();
            }
        });
    }


    /**
     * Each call allocates a new array, remeasures the anchor and reruns setupCling, which also
     * resets the close listener and reloads the rules page.
     */
    public void updateLocation() {
        this.location = new int[2];
        measureAnchor(this.anchor, this.location);

        this.setupCling(R.id.cling_pwd_lock, this.location, false, 0);

    }


    private boolean isReady() {
        return true;
    }

    private Cling setupCling(int rootViewRes, int[] anchorLocation, boolean fromActionBar, int menuItemRes) {
        final Cling cling = (Cling) this.clingView.findViewById(rootViewRes);
        if (cling != null) {
            cling.setAnchorLocation(anchorLocation);
            cling.setVisibility(View.VISIBLE);
        }

        TextView know = (TextView) this.clingView.findViewById(R.id.tv_pwd_lock_iknow);
        know.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        ImageView arrow = (ImageView) this.clingView.findViewById(R.id.iv_arrow_pwd_lock);
        // The arrow is placed 10 px left of the anchor center and 40 dp plus its own height above
        // it, so its bottom edge ends 40 dp above the center. For example, center y 370, 40 dp =
        // 120 px and an arrow height of 30 give y 220.
        ViewCompat.setX(arrow, (float) (this.location[0] - 10));
        ViewCompat.setY(arrow, (float) (this.location[1] - DensityUtil.dp2px(activity, 40.0F) - arrow.getHeight()));
        WebView webView = (WebView) this.clingView.findViewById(R.id.web_pwd_lock_info);
        webView.setWebViewClient(new PhoneLinkWebViewClient());
        webView.loadUrl(ApiUrls.H5_PWD_RULE_URL);
        return cling;
    }


    // Opens phone links from the page in the dialer instead of the WebView
    class PhoneLinkWebViewClient extends WebViewClient {

        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            boolean result = false;
            if (url.startsWith("wtai://wp/mc;") || url.startsWith("tel:")) {
                Uri telUri = url.startsWith("wtai://wp/mc;") ? Uri.parse("tel:" + url.substring("wtai://wp/mc;".length())) : Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, telUri);
                activity.startActivity(intent);
                result = true;
            }
            return result;
        }
    }


    private void hideCling(Cling cling, String fadeOutOldKey, int fadeOutOldKeyRes) {
        if (cling != null) {
            cling.setVisibility(View.GONE);
            cling.cleanup();
        }

    }

    private void removeCling(int id) {
        final View cling = this.clingView.findViewById(id);
        if (cling != null) {
            final ViewGroup parent = (ViewGroup) cling.getParent();
            parent.post(new Runnable() {
                public void run() {
                    parent.removeView(cling);
                }
            });
        }

    }


    /**
     * Turns the top-left window location into the anchor's center and shifts it up by the status
     * bar height. For example, position (100, 400), size 60 by 40 and a status bar of 50 give
     * (130, 370).
     */
    private void measureAnchor(View anchor, @Size(2L) int[] location) {
        anchor.getLocationInWindow(location);
        location[0] += anchor.getWidth() / 2;
        location[1] += anchor.getHeight() / 2;
        location[1] -= this.statusBarHeight;
    }

}
