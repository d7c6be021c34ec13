/*
 * Shows each city item's name in the text_item view of the row layout passed in; list handling and
 * view reuse are left to SimpleItemAdapter.
 */
package cn.midaria.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.CityListResult;

import java.util.List;

public class SimpleTextAdapter extends SimpleItemAdapter<CityListResult.CityItem> {
    public SimpleTextAdapter(List<CityListResult.CityItem> data, Context context, int layoutResId) {
        super(data, context, layoutResId);
    }

    /**
     * Assumes the layout passed to the constructor contains a TextView with id text_item.
     */
    @Override
    protected void convert(ViewHolder holder, CityListResult.CityItem item) {
        ((TextView)holder.getViewById(R.id.text_item)).setText(item.getCity());
    }
}
