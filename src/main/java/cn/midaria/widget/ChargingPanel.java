/*
 * Vertical panel: a horizontal RadioGroup of port buttons above a row of two equally wide function
 * buttons. Buttons are addressed by number: -2 is the start-charging button and any other value is
 * the scan button. Both report clicks through one OnFunClickListener. Callers add, detach and
 * clear ports themselves. refreshPortView drops the selection when the checked port becomes
 * disabled.
 */
package cn.midaria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.midaria.R;

/**
 * Charge tab panel: a row of port radio buttons above two function buttons, -1 (scan, shown) and
 * -2 (start charging, hidden until a station is loaded). Clicks report the button's number.
 */
public class ChargingPanel extends LinearLayout {

    private RadioGroup portGroup;
    private TextView scanView;
    private TextView chargeView;
    private OnFunClickListener funClickListener;

    public ChargingPanel(Context context) {
        this(context, null);
    }

    public ChargingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 10 dp in pixels; at density 3 this is 30 px.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        portGroup = new RadioGroup(context);
        portGroup.setOrientation(HORIZONTAL);
        addView(portGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout funRow = new LinearLayout(context);
        addView(funRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The panel padding is set above before this call, because addFunView reuses
        // getPaddingTop() for the button padding.
        scanView = addFunView(funRow, context.getString(R.string.scan_charge), -1);
        chargeView = addFunView(funRow, "开始充电", -2);
        chargeView.setVisibility(GONE);
    }

    private TextView addFunView(LinearLayout row, String text, final int which) {
        TextView view = new TextView(getContext());
        int pad = getPaddingTop();
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextColor(getResources().getColor(R.color.color_white));
        view.setBackgroundResource(R.drawable.bg_common_btn_normal);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up at click time, so it can be set after the buttons
                // exist or replaced later.
                if (funClickListener != null) {
                    funClickListener.onFunClick(v, which);
                }
            }
        });
        // Zero width with weight 1 splits the row evenly. While the charge button is GONE, the
        // scan button fills the row.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        // Half the padding on each side leaves a full padding gap between the two buttons.
        params.setMargins(pad / 2, pad, pad / 2, 0);
        row.addView(view, params);
        return view;
    }

    private TextView getFunView(int which) {
        // Any value other than -2, not just -1, selects the scan button.
        return which == -2 ? chargeView : scanView;
    }

    public void setOnFunClickListener(OnFunClickListener listener) {
        funClickListener = listener;
    }

    public void setFunViewText(String text, int which) {
        getFunView(which).setText(text);
    }

    public void setFunViewVisibility(int visibility, int which) {
        getFunView(which).setVisibility(visibility);
    }

    /**
     * Index is clamped to the ports already added.
     */
    public void addPortView(RadioButton view, int index) {
        // With 2 ports, index 5 is clamped to 2 and the button is appended.
        portGroup.addView(view, Math.min(index, portGroup.getChildCount()));
    }

    public void detachPortView(RadioButton view) {
        portGroup.removeView(view);
    }

    public void clearPortViews() {
        portGroup.removeAllViews();
    }

    public void clearCheck() {
        portGroup.clearCheck();
    }

    /**
     * -1 when no port is checked.
     */
    public int getCheckedPortViewId() {
        return portGroup.getCheckedRadioButtonId();
    }

    public View getCheckedPortView() {
        // For an id of -1 (View.NO_ID) findViewById returns null, so this is null when no port is
        // checked.
        return portGroup.findViewById(getCheckedPortViewId());
    }

    /**
     * After a port was rebound: a port that became unavailable loses its check.
     */
    public void refreshPortView(View view) {
        // Only a port that is both disabled and currently checked clears the selection; enabled
        // ports keep their state.
        if (!view.isEnabled() && view.getId() == getCheckedPortViewId()) {
            portGroup.clearCheck();
        }
        // Triggers a new measure and layout so the rebound port's changed content is laid out
        // again.
        view.requestLayout();
    }

    public interface OnFunClickListener {
        void onFunClick(View v, int which);
    }
}
