/*
 * Single-choice list of product items. Each row shows an optional description and a whole-number
 * price. The row at selectedPosition gets the selected price color and a checked box, and the last
 * row uses the bottom background. The selection is held in the adapter, not in the items.
 * selectPosition and clearSelection change it and refresh the rows, and only selectPosition tells
 * OnReserveSelectedListener.
 */
package cn.midaria.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.ProductItem2;
import cn.midaria.util.StringUtil;

public class ReserveSetAdapter extends SimpleItemAdapter<ProductItem2>{

    public interface OnReserveSelectedListener {
        void onReserveSelected(int position, ProductItem2 item);
    }


    OnReserveSelectedListener listener;

    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;
    private int normalColor;
    private int selectedColor;

    public ReserveSetAdapter(Context context) {
        super(context, R.layout.item_reserve_set);
        normalColor = context.getResources().getColor(R.color.font_color_4);
        selectedColor = context.getResources().getColor(R.color.font_color_2);
    }

    @Override
    protected void convert(ViewHolder holder, ProductItem2 item) {
        View layout = holder.getViewById(R.id.layout);
        TextView descText = holder.getViewById(R.id.tv_reserve_description);
        TextView priceText = holder.getViewById(R.id.tv_reserve_price);
        CheckBox checkBox = holder.getViewById(R.id.cb_set);
        View div = holder.getViewById(R.id.div_vertical);
        String description = item.getDesc();
        // The vertical divider is hidden together with the description, so an empty description
        // leaves no stray separator.
        if ( StringUtil.isEmpty(description) ) {
            descText.setVisibility(View.GONE);
            div.setVisibility(View.GONE);
        } else {
            descText.setVisibility(View.VISIBLE);
            descText.setText(description);
            div.setVisibility(View.VISIBLE);
        }

        // The cast truncates the price, so 49.9 shows as "￥49".
        priceText.setText("￥" + (int)item.getPrice());

        // Both branches set the check and the color, so recycled rows never keep an old selection.
        if ( holder.getPosition() == selectedPosition ) {
            priceText.setTextColor(selectedColor);
            checkBox.setChecked(true);
        } else {
            priceText.setTextColor(normalColor);
            checkBox.setChecked(false);
        }

        // Compared with the current count on every bind, so after items are added the former last
        // row gets the middle background once it is rebound.
        if ( holder.getPosition() == getCount() - 1 ) {
            layout.setBackgroundResource(R.drawable.bg_bottom_item_in_reserve);
        } else {
            layout.setBackgroundResource(R.drawable.bg_middle_item_in_reserve);
        }

    }

    /**
     * Does nothing when pos is already selected or is at or past the list size; with 3 items,
     * selectPosition(3) is ignored. Otherwise it refreshes the rows first and then passes the new
     * position and item to the listener.
     */
    public void selectPosition(int pos) {
        if (selectedPosition != pos && pos < data.size() ) {
            selectedPosition = pos;
            notifyDataSetChanged();
            if ( listener != null ) {
                listener.onReserveSelected(pos, getItem(pos));
            }
        }
    }

    public ProductItem2 getSelectedItem() {
        return getItem(selectedPosition);
    }

    /**
     * Refreshes only when something was selected, and does not notify the listener.
     */
    public void clearSelection() {
        if ( selectedPosition != -1 ) {
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }


    public void setListener(OnReserveSelectedListener listener) {
        this.listener = listener;
    }
}
