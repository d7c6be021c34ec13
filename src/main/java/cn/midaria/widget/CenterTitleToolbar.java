/*
 * Toolbar whose title appears in a centred TextView child instead of the built-in title. setTitle,
 * getTitle and the click setter all reach that child through titleView(), which creates it on
 * first use.
 */
package cn.midaria.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 标题居中的Toolbar，标题可点击
 */
public class CenterTitleToolbar extends Toolbar {

    /**
     * This field has no initializer on purpose. The Toolbar constructor can create the view
     * through setTitle, and an explicit = null would run afterward and drop that reference.
     */
    private TextView titleView;

    public CenterTitleToolbar(Context context) {
        this(context, null);
    }

    public CenterTitleToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes sure the centred view exists even if no title was ever set.
        titleView();
    }

    /**
     * Toolbar的构造方法会先调用setTitle，所以标题控件在首次使用时创建
     */
    private TextView titleView() {
        if (titleView == null) {
            titleView = new TextView(getContext());
            // The size is in sp, the unit TextView.setTextSize uses by default.
            titleView.setTextSize(18);
            titleView.setTextColor(0xFFFFFFFF);
            titleView.setSingleLine(true);
            // Toolbar.LayoutParams with Gravity.CENTER centres the view in the bar.
            addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        return titleView;
    }

    @Override
    public void setTitle(CharSequence title) {
        // super.setTitle is not called, so only the centred view shows the title.
        titleView().setText(title);
    }

    @Override
    public CharSequence getTitle() {
        return titleView().getText();
    }

    public void setCenterTitleOnClickListener(View.OnClickListener listener) {
        titleView().setOnClickListener(listener);
    }
}
