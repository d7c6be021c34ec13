/*
 * Wraps one inflated row view and caches its child views by id. getWithPosition either inflates a
 * new holder or recovers the one stored as the recycled view's tag, after checking that the layout
 * ids match. Bind code then reaches children through getViewById, which searches the row once per
 * id and afterwards uses the cache.
 */
package cn.midaria.adapter.list.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 功能：通用ViewHolder
 */

public class ViewHolder {
    /**
     * Marks a holder made without a position, and getPosition refuses to return it.
     */
    static final int NO_POSITION = -1;
    public int layoutId;
    private final Context context;
    /**
     * Cache of child lookups keyed by view id, kept for as long as the holder lives.
     */
    private final SparseArray<View> views;
    private View itemView;
    private int position;
    Object tag;
    /**
     * Stays true until the holder is handed out again for a recycled view, so bind code can skip
     * setup it has already done.
     */
    private boolean isNew = true;

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        if (context == null) {
            throw new NullPointerException("Context  is null");
        }
        this.context = context;
        this.position = position;
        this.layoutId = layoutId;
        this.views = new SparseArray<>();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot false applies the parent's layout params but leaves adding
        // the view to the ListView.
        this.itemView = inflater.inflate(layoutId, parent, false);
        // Storing the holder as the view's tag is what lets getWithPosition find it again when the
        // view is recycled.
        this.itemView.setTag(this);
    }

    public static ViewHolder get(Context context, View itemView, ViewGroup parent, int layoutId) {
        return getWithPosition(context, itemView, parent, layoutId, NO_POSITION);
    }

    public static ViewHolder getWithPosition(Context context, View itemView, ViewGroup parent, int layoutId, int position) {
        ViewHolder holder;
        if (itemView == null) {
            holder = new ViewHolder(context, parent, layoutId, position);
        } else {
            // Expects the recycled view to have been built by this class, so its tag must be a
            // ViewHolder.
            holder = (ViewHolder) itemView.getTag();
            // A different layout means the recycled children do not match, so a new holder and
            // view are inflated instead.
            if (holder.layoutId != layoutId) {
                holder = new ViewHolder(context, parent, layoutId, position);
            } else {
                holder.isNew = false;
                holder.position = position;
            }
        }
        return holder;
    }

    public <T extends View> T getViewById(int viewId) {
        return findViewById(viewId);
    }

    public View getItemView() {
        return itemView;
    }

    public int getPosition() {
        if (position == NO_POSITION) {
            throw new IllegalStateException();
        }
        return position;
    }

    protected <T extends View> T findViewById(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // An id that is not found is cached as null, so it is searched for again on every
            // call.
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the type the caller expects must match the real view, or a
        // ClassCastException is thrown at the call site.
        return (T) view;
    }

    public Context getContext() {
        return context;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isNew() {
        return isNew;
    }
}
