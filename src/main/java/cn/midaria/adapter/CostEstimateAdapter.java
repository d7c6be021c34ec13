/*
 * Drives the rent cost estimate route editor as a vertical timeline of Location rows: a start
 * site, a row for adding via points, any via points, an end site and an end time. The constructor
 * seeds four rows, the given start location plus three empty ones. Every later change edits the
 * inherited data list in place and redraws the whole list. A row's role comes only from its
 * position relative to the list size, so inserting or removing a row changes the icon, hint and
 * buttons of the rows after it. Removing a via point also asks the activity to recompute the
 * estimate.
 */
package cn.midaria.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.activity.RentCostEstimatingActivity;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.Location;
import cn.midaria.util.ToastUtil;

/**
 * 租金估算
 */

public class CostEstimateAdapter extends SimpleItemAdapter<Location> {

    RentCostEstimatingActivity activity;

    /**
     * After construction, data holds exactly four entries, so positions 0 to 3 are start site, add
     * row, end site and end time.
     */
    public CostEstimateAdapter(RentCostEstimatingActivity activity, Location location) {
        super(activity, R.layout.item_cost_estimate);
        addItem(location);
        addItem(new Location());
        addItem(new Location());
        addItem(new Location());
        this.activity = activity;
    }



    @Override
    protected void bindItem(ViewHolder holder, final Location item) {
        ImageView iv_estimate_dot_top = (ImageView) holder.getViewById(R.id.iv_estimate_dot_top);
        ImageView iv_estimate_dot_bottom = (ImageView) holder.getViewById(R.id.iv_estimate_dot_bottom);
        View iv_estimate_line_top = holder.getViewById(R.id.iv_estimate_line_top);
        View iv_estimate_line_bottom = holder.getViewById(R.id.iv_estimate_line_bottom);
        ImageView iv_estimate = (ImageView) holder.getViewById(R.id.iv_estimate_ic);
        TextView tv_estimate = (TextView) holder.getViewById(R.id.tv_estimate);
        ImageView iv_estimate_del = (ImageView) holder.getViewById(R.id.iv_estimate_del);
        LinearLayout layout_estimate_left = (LinearLayout) holder.getViewById(R.id.layout_estimate_left);
        RelativeLayout layout_estimate_right = (RelativeLayout) holder.getViewById(R.id.layout_estimate_right);
        final int position = holder.getPosition();

        //设置圆点和线的显示
        if (position == 0){
            iv_estimate_dot_top.setVisibility(View.INVISIBLE);
            iv_estimate_line_top.setVisibility(View.GONE);
            iv_estimate_dot_bottom.setVisibility(View.VISIBLE);
            iv_estimate_line_bottom.setVisibility(View.VISIBLE);
        } else if (position == (data.size() - 1)){
            iv_estimate_dot_bottom.setVisibility(View.INVISIBLE);
            iv_estimate_line_bottom.setVisibility(View.GONE);
            iv_estimate_dot_top.setVisibility(View.VISIBLE);
            iv_estimate_line_top.setVisibility(View.VISIBLE);
        } else {
            iv_estimate_dot_top.setVisibility(View.VISIBLE);
            iv_estimate_line_top.setVisibility(View.VISIBLE);
            iv_estimate_dot_bottom.setVisibility(View.VISIBLE);
            iv_estimate_line_bottom.setVisibility(View.VISIBLE);
        }

        //设置区域图标和提示
        if (position == 0){
            iv_estimate.setImageResource(R.drawable.ic_estimate_qu);
            tv_estimate.setHint(activity.getString(R.string.cost_estimate_site_start));
        } else if (position == 1) {
            iv_estimate.setImageResource(R.drawable.ic_estimate_add);
            tv_estimate.setHint(activity.getString(R.string.cost_estimate_poi_));
        } else if (position == (data.size() - 1)) {
            iv_estimate.setImageResource(R.drawable.ic_estimate_time);
            tv_estimate.setHint(activity.getString(R.string.cost_estimate_time_end));
        } else if (position == (data.size() - 2)) {
            iv_estimate.setImageResource(R.drawable.ic_estimate_huan);
            tv_estimate.setHint(activity.getString(R.string.cost_estimate_site_end));
        } else {
            iv_estimate.setImageResource(R.drawable.ic_estimate_reduce);
            tv_estimate.setHint(activity.getString(R.string.cost_estimate_poi_));
        }

        //监听事件
        layout_estimate_left.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the add row inserts an empty via point just before the end site. Because
                // the list must have fewer than six rows, it can grow from 4 to 5 to 6, allowing
                // at most two via points; after that a toast is shown instead.
                if (position == 1){
                    if (data.size() < 6){
                        data.add(data.size() - 2, new Location());
                        notifyDataSetChanged();
                    } else {
                        ToastUtil.show(activity.getString(R.string.cost_estimate_pathby));
                    }
                } else if(position > 1 && position < data.size() - 2){
                    data.remove(position);
                    notifyDataSetChanged();
                    activity.estimateCost();
                }
            }
        });

        //删除按钮
        if (position == 0 || position == data.size() - 1){
            iv_estimate_del.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(data.get(position).getName())){
                iv_estimate_del.setVisibility(View.VISIBLE);
            } else {
                iv_estimate_del.setVisibility(View.GONE);
            }

            iv_estimate_del.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the name but keeps the row, so the slot stays in the route and the
                    // icon hides on the redraw.
                    data.get(position).setName("");
                    notifyDataSetChanged();
                }
            });
        }

        tv_estimate.setText(data.get(position).getName());

    }
}
