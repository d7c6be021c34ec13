/*
 * Contract that lets an adapter pick each row's view type and layout from its position and item.
 */
package cn.midaria.adapter.list.base;

public interface ItemViewDelegate<T> {
    int getViewTypeCount();
    int getItemViewType(int position, T item);
    int getItemLayoutId(int position, T item);
}
