/*
 * Shows one row per deposit refund record, with a name, an amount inside the unit_rmb string and a
 * status label styled by the record's status string. Three values are handled. "live" makes the
 * label enabled and clickable in the active color and hides both time fields. "退款中" disables it
 * and shows the created time. "已退款" disables it and shows both the created and updated times. Taps
 * on a live label go to an optional OnStatusClickListener, which can be given to the constructor
 * or set later.
 */
package cn.midaria.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.RefundRecord;
import cn.midaria.util.StringUtil;

public class MarginRecordAdapter extends SimpleItemAdapter<RefundRecord> {

    /**
     * Receives the tapped status view itself; no record is passed, so the caller has to work out
     * which row it belongs to from the view.
     */
    public interface OnStatusClickListener {
        void onStatusClick(View view);
    }
    OnStatusClickListener listener;
    /**
     * Both colors are resolved once in the constructor so convert does not look them up on every
     * bind.
     */
    int activeColor;
    int disableColor;

    public MarginRecordAdapter(Context context) {
        // Passes a null listener; setListener can supply one later.
        this(context, null);
    }

    public MarginRecordAdapter(Context context, OnStatusClickListener listener) {
        super(context, R.layout.item_record_margin);
        this.listener = listener;
        activeColor = context.getResources().getColor(R.color.color_text_black_dark);
        disableColor = context.getResources().getColor(R.color.color_disable);
    }

    @Override
    protected void convert(ViewHolder holder, RefundRecord item) {
        TextView name = holder.getViewById(R.id.tv_record_name);
        TextView money = holder.getViewById(R.id.tv_record_money);
        TextView status = holder.getViewById(R.id.tv_record_status);
        TextView timeApplying = holder.getViewById(R.id.tv_time_applying);
        TextView timeRefund = holder.getViewById(R.id.tv_time_refund);
        name.setText(item.getName());
        double howMuch = item.getMoney();
        // The amount is formatted first and then inserted into the unit_rmb resource as its format
        // argument.
        money.setText(context.getString(R.string.unit_rmb, StringUtil.formatMoney(howMuch)));
        String stat = item.getStatus();
        // A status string matching none of the three branches changes none of the label or time
        // views.
        if ( "live".equals(stat) ) {
            status.setText(R.string.margin_status_live);
            status.setEnabled(true);
            status.setTextColor(activeColor);
            timeApplying.setVisibility(View.GONE);
            timeRefund.setVisibility(View.GONE);
            // The click listener is added once per holder, the first time it binds a live record,
            // not on every bind. It passes the clicked status view, not the record.
            if (holder.isNew() || !status.hasOnClickListeners()) {
                // onClick reads the listener field at tap time, so a listener set after binding is
                // still used.
                status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onStatusClick(v);
                        }
                    }
                });
            }
        } else if ( "退款中".equals(stat) ) {
            status.setText(R.string.margin_status_refunding);
            // setEnabled(false) stops the label from performing clicks, so a listener left from an
            // earlier live bind of this recycled view does not fire.
            status.setEnabled(false);
            status.setTextColor(disableColor);
            timeApplying.setText(item.getCreatedTime());
            timeApplying.setVisibility(View.VISIBLE);
            timeRefund.setVisibility(View.GONE);
        } else if ( "已退款".equals(stat) ) {
            status.setText(R.string.margin_status_refunded);
            status.setEnabled(false);
            status.setTextColor(disableColor);
            timeApplying.setText(item.getCreatedTime());
            timeApplying.setVisibility(View.VISIBLE);
            timeRefund.setText(item.getUpdatedTime());
            timeRefund.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Takes effect for labels that were already wired, because their click handler reads this
     * field when tapped.
     */
    public void setListener(OnStatusClickListener listener) {
        this.listener = listener;
    }
}
