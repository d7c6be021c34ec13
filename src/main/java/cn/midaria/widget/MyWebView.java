/*
 * A WebView that forwards each scroll-position change to one optional OnScrollListener, passing
 * the new and old horizontal and vertical offsets.
 */
package cn.midaria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {


    public OnScrollListener listener = null;
    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scrolling behaves as in WebView.
        if (listener != null) {
            listener.onScrolled(l, t, oldl, oldt);
        }
    }

    /**
     * Replaces any earlier listener; null turns forwarding off.
     */
    public void setOnCustomScroolChangeListener(OnScrollListener listener) {
        this.listener = listener;
    }


    public static interface OnScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

}
