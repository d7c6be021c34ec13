/*
 * Base ListView adapter that keeps its own copy of the rows and can append one extra loading row
 * after them. getCount, getItemViewType and isEnabled all treat positions at or past data.size()
 * as that row. getView draws that row as a centered spinner and sends every other position through
 * the subclass's createViewHolder and bindViewHolder. Every mutator changes the list and then
 * calls notifyDataSetChanged so the list view redraws.
 */
package cn.midaria.adapter.list.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：通用ListAdapter
 */

public abstract class BaseItemAdapter<T, H extends ViewHolder> extends BaseAdapter {
    static final String TAG = BaseItemAdapter.class.getName();
    protected int layoutId;
    /**
     * Each constructor fills this with a copy, so later changes to the caller's list do not alter
     * the rows. It is never null, because a null argument becomes an empty list.
     */
    protected final List<T> data;
    protected final Context context;
    /**
     * When set, the delegate decides each row's view type, and in SimpleItemAdapter its layout as
     * well. When null, the type depends only on whether the position falls inside the data.
     */
    protected ItemViewDelegate<T> delegate;
    /**
     * When true, getCount reports one row more than data holds, and that last row is the loading
     * row.
     */
    protected boolean showHeader = false;

    /**
     * This constructor leaves layoutId at 0, so rows get their layout from the delegate.
     */
    public BaseItemAdapter(Context context, List<T> data, ItemViewDelegate<T> delegate) {
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        this.context = context;
        this.delegate = delegate;
    }

    public BaseItemAdapter(List<T> data, Context context, int layoutId) {
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        this.context = context;
        this.layoutId = layoutId;
    }

    public BaseItemAdapter(Context context, int layoutId) {
        this(null, context, layoutId);
    }

    @Override
    public int getCount() {
        // Example: 5 items with the header on give 6 rows, and position 5 is the loading row.
        return data.size() + (showHeader ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        // Positions outside the data, such as the loading row, return null instead of throwing
        // IndexOutOfBoundsException.
        return position < 0 || position >= data.size() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Item types are shifted up by one, so one extra slot is reserved for the loading row.
        // Example: a delegate with 3 types gives 4 view types. Without a delegate there are only
        // types 0 and 1.
        return delegate != null ? delegate.getViewTypeCount() + 1 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the loading row. Item rows are type 1, or the delegate's type plus one.
        int type = 0;
        // With the header on, a position past the data is the loading row. Other rows map to the
        // delegate's type plus one, so delegate type 2 becomes 3.
        if (showHeader) {
            if (delegate != null) {
                if (position >= data.size()) {
                    return type;
                } else {
                    return delegate.getItemViewType(position, data.get(position)) + 1;
                }
            }
        } else {
            // With the header off, every position lies inside the data, so the delegate is asked
            // directly.
            if (delegate != null) {
                return delegate.getItemViewType(position, data.get(position)) + 1;
            }
        }
        // Fallback used when no delegate is set, decided only by comparing the position with the
        // data size.
        return position < data.size() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // While the header is shown, the row of type 0 past the data gets the spinner.
        if (getItemViewType(position) == 0 && showHeader) {
            convertView = buildLoadingView(convertView, parent);
        } else {
            // The subclass either reuses the holder from convertView or inflates a new one. The
            // item is stored on the holder before binding so bind code can read it back through
            // getTag.
            H holder = createViewHolder(position, convertView, parent);
            T item = getItem(position);
            holder.setTag(item);
            bindViewHolder(holder, item);
            // The holder's view is returned, and it differs from convertView whenever a new holder
            // had to be inflated.
            convertView = holder.getItemView();
        }
        return convertView;
    }

    protected abstract H createViewHolder(int position, View convertView, ViewGroup parent);

    private View buildLoadingView(View convertView, ViewGroup parent) {
        // The loading row has its own type 0, so any recycled view passed here is an earlier
        // loading row and can be returned unchanged.
        if (convertView == null) {
            FrameLayout layout = new FrameLayout(context);
            convertView = layout;
            layout.setForegroundGravity(Gravity.CENTER);
            layout.addView(new ProgressBar(context));
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // The loading row cannot be clicked, while every item row can.
        return position < data.size();
    }

    protected abstract void bindViewHolder(H holder, T item);

    public void addItem(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void insertItem(int position, T item) {
        data.add(position, item);
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Removes from the caller's own list every element equal to one already held, then appends
     * what remains. Example: data [a,b] and items [b,c] give data [a,b,c], and items is left as
     * [c]. A null list is ignored and no refresh is sent.
     */
    public void addNewItems(List<T> items) {
        if (items != null) {
            items.removeAll(data);
            data.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * The index is found with equals. If oldItem is absent, the index is -1 and setItem throws
     * IndexOutOfBoundsException.
     */
    public void replaceItem(T oldItem, T newItem) {
        int index = data.indexOf(oldItem);
        setItem(index, newItem);
    }
    public void setItem(int position, T item) {
        data.set(position, item);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first equal element. If none is found, the list view is notified anyway.
     */
    public void removeItem(T item) {
        data.remove(item);
        notifyDataSetChanged();
    }

    /**
     * The position indexes data only; the loading row is not counted.
     */
    public void removeItemAt(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place and keeps the same list object. A null argument makes addAll
     * throw after the list has already been cleared.
     */
    public void resetItems(List<T> items) {
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    public boolean containsItem(T item) {
        return data.contains(item);
    }

    public void clearItems() {
        data.clear();
        notifyDataSetChanged();
    }

    public void setShowHeader(boolean isShow) {
        // Notifies only on a real change, so calling again with the same value triggers no redraw.
        if(isShow != showHeader) {
            showHeader = isShow;
            notifyDataSetChanged();
        }
    }
}
