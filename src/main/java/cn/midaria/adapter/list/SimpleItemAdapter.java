/*
 * Concrete list adapter that fixes the holder type to ViewHolder and fills rows through a chain of
 * overridable hooks. createViewHolder picks each row's layout, taking it from the delegate when
 * one is set and from the fixed layoutId otherwise. BaseItemAdapter.getView then calls
 * bindViewHolder, which passes through convert, bindItem and bindView in turn, so overriding any
 * one link is enough.
 */
package cn.midaria.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.midaria.adapter.list.base.BaseItemAdapter;
import cn.midaria.adapter.list.base.ItemViewDelegate;
import cn.midaria.adapter.list.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：通用ListAdapter
 */

public abstract class SimpleItemAdapter<T> extends BaseItemAdapter<T, ViewHolder> {
    /**
     * Single-layout constructor that starts with an empty list and no delegate.
     */
    public SimpleItemAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public SimpleItemAdapter(List<T> data, Context context, int layoutId) {
        super(data, context, layoutId);
    }

    public SimpleItemAdapter(Context context, ArrayList<T> data, ItemViewDelegate<T> dataDelegate) {
        super(context, data, dataDelegate);
    }

    @Override
    protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
        if (delegate != null) {
            // The layout id can differ from row to row. ViewHolder.getWithPosition inflates a
            // fresh holder when a recycled view's holder has a different layout id, so rows with
            // different layouts never share a holder.
            return ViewHolder.getWithPosition(context, convertView, parent, delegate.getItemLayoutId(position, data.get(position)), position);
        }
        return ViewHolder.getWithPosition(context, convertView, parent, layoutId, position);
    }

    /**
     * Subclasses bind a row under one of three names: convert (most), bindItem or bindView.
     */
    @Override
    protected void bindViewHolder(ViewHolder holder, T item) {
        convert(holder, item);
    }

    protected void convert(ViewHolder holder, T item) {
        bindItem(holder, item);
    }

    protected void bindItem(ViewHolder holder, T item) {
        bindView(holder, item);
    }

    protected void bindView(ViewHolder holder, T item) {
    }
}
