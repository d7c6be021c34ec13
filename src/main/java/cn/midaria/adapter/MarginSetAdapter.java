/*
 * Shows products as a single-choice list. checkedPosition holds the selected row, with -1 meaning
 * none; convert gives that row a blue background and white title and price, and all other rows a
 * white background. Every setter that changes the selection redraws the list.
 */
package cn.midaria.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.ProductItem;
import cn.midaria.util.StringUtil;

public class MarginSetAdapter extends SimpleItemAdapter<ProductItem> {

	/**
	 * -1 means nothing is selected, which is the state before the first setCheckedPosition and
	 * after clearChecked.
	 */
	private int checkedPosition = -1;

	private int selectedTextColor;
	private int titleTextColor;
	private int descTextColor;

	/**
	 * The three colours are resolved once here rather than on each bind.
	 */
	public MarginSetAdapter(Context context) {
		super(context, R.layout.item_margin_set);
		selectedTextColor = context.getResources().getColor(R.color.color_white);
		titleTextColor = context.getResources().getColor(R.color.cui_heading_text_color_dark);
		descTextColor = context.getResources().getColor(R.color.cui_body_text_color);
	}

	@Override
	protected void convert(ViewHolder holder, ProductItem item) {
		View layout = holder.getViewById(R.id.layout);
		TextView titleView = (TextView) holder.getViewById(R.id.tv_margin_name);
		TextView descView = (TextView) holder.getViewById(R.id.tv_margin_description);
		TextView priceView = (TextView) holder.getViewById(R.id.tv_margin_price);
		titleView.setText(item.getName());

		String desc = item.getDescription();
		// An empty description hides its view, and a non-empty one shows it again. A recycled row
		// therefore never keeps another product's description.
		if (StringUtil.isEmpty(desc)){
			descView.setVisibility(View.GONE);
		}else{
			descView.setVisibility(View.VISIBLE);
			descView.setText(desc);
		}

		priceView.setText("￥" + item.getPrice());

		// The selection is matched by row position, not by product, so changing the data without
		// resetting checkedPosition moves the highlight to whatever product is now at that index.
		if (holder.getPosition() == checkedPosition) {
			layout.setBackgroundResource(R.drawable.bg_checked_blue);
			titleView.setTextColor(selectedTextColor);
			priceView.setTextColor(selectedTextColor);
		} else {
			layout.setBackgroundResource(R.drawable.bg_check_white);
			titleView.setTextColor(titleTextColor);
			priceView.setTextColor(titleTextColor);
		}
	}

	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
		notifyDataSetChanged();
	}

	/**
	 * Call this only after a row is checked, because it passes checkedPosition, possibly -1,
	 * straight to getItem.
	 */
	public ProductItem getSelectedItem() {
		ProductItem item = getItem(checkedPosition);
		return item;
	}

	public int getCheckedPosition() {
		return checkedPosition;
	}

	public void clearChecked() {
		// Skips the redraw when nothing is selected.
		if (checkedPosition != -1) {
			checkedPosition = -1;
			notifyDataSetChanged();
		}

	}

}
