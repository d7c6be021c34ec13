/*
 * Binds charging-history records to list rows. Each row shows the amount actually paid and a
 * checkbox backed by the record's own checked flag. convert fills the texts and picks the top
 * background from the pay status. It then shows or hides the checkbox and wires three handlers:
 * the checkbox area toggles the record, and a tap or long press on the row is forwarded to
 * actionListener. setAllChecked and convert share the allChecked flag, which sets the checked flag
 * on records as they are bound until a tap unchecks any one of them.
 */
package cn.midaria.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.ElectricizeHistoryItem;
import cn.midaria.util.ImageUtils;
import cn.midaria.util.NumberParser;
import cn.midaria.util.StringUtil;

import java.util.List;

/**
 * The row handlers call actionListener without a null check, so setActionListener must run before
 * any row can be tapped. This adapter passes only ACTION_CLICK and ACTION_LONG_PRESS.
 */
public class ElectricizeHistoryAdapter extends SimpleItemAdapter<ElectricizeHistoryItem> {

	public static final int ACTION_CLICK = 0;
	public static final int ACTION_CHECK = 1;
	public static final int ACTION_LONG_PRESS = 2;

	private Boolean showCheckBox = false;

	private ElectricizeHistoryActionListener actionListener;
	private Context hostContext;
	private boolean allChecked = false;

	public ElectricizeHistoryAdapter(Context context, Boolean showCheckBox) {
		super(context, R.layout.item_fragment_car_electricize_history);
		this.hostContext = context;
		this.showCheckBox = showCheckBox;
	}

	public void setActionListener(ElectricizeHistoryActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public void setShowCheckBox(Boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void convert(ViewHolder holder, final ElectricizeHistoryItem item) {

		final RelativeLayout ivCheckBox = (RelativeLayout) holder.getViewById(R.id.rlCheckBox);
		final RelativeLayout ivItemView = (RelativeLayout) holder.getViewById(R.id.rlItemView);
		final CheckBox checkBox = (CheckBox) holder.getViewById(R.id.rbCheck);
		final RelativeLayout  rlTop= (RelativeLayout) holder.getViewById(R.id.rlTop);
		final TextView tvElectricizeTitle = (TextView) holder.getViewById(R.id.tvElectricizeTitle);
		final TextView tvPayStatus = (TextView) holder.getViewById(R.id.tvPayStatus);
		final ImageView amdImage = (ImageView) holder.getViewById(R.id.amdImage);
		final TextView tvTitle = (TextView) holder.getViewById(R.id.tvTitle);
		final TextView tvMoney = (TextView) holder.getViewById(R.id.tvMoney);

		tvElectricizeTitle.setText(item.getTitle());
		tvTitle.setText("电量："+item.getElectricity()+"千瓦时");
		// The paid amount is charge fee plus service fee minus coupon and discount, for example 30
		// + 5 - 8 - 2 = 25. The result is not clamped, so deductions larger than the fees give a
		// negative amount.
		Double actualPay = NumberParser.parseDoubleOrZero(item.getChargeFee())+NumberParser.parseDoubleOrZero(item.getServiceFee())-NumberParser.parseDoubleOrZero(item.getCouponAmount())-NumberParser.parseDoubleOrZero(item.getDiscount());
		tvMoney.setText("实际支付：" + StringUtil.formatAmount(actualPay) + "元");
		String status = item.getPayStatus();
		tvPayStatus.setText(status);
		// Only the exact status 已取消 selects the cancel background. Any other status, null
		// included, gets the normal one, because equals is called on the literal.
		if("已取消".equals(status)){
			rlTop.setBackground(context.getResources().getDrawable(R.drawable.rectangle_up_cancel));
		}else{
			rlTop.setBackground(context.getResources().getDrawable(R.drawable.rectangle_up));
		}
		if (showCheckBox) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}
		// While allChecked is true, an unchecked item is checked on its bind. Unchecking an item
		// by tapping clears allChecked.
		if (allChecked && !item.isChecked()) {
			item.setChecked(allChecked);
		}
		// Rows are recycled, so the checkbox is set from the record on every bind. Without this, a
		// reused view would show the previous record's state.
		checkBox.setChecked(item.isChecked());
		// 选择方式一：
		ivCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox's current state decides the toggle, and the record and the view are
				// updated together. Only unchecking clears allChecked; checking the last unchecked
				// record does not set it.
				if(checkBox.isChecked()) {
					allChecked = false;
					item.setChecked(false);
					checkBox.setChecked(false);
				}else{
					item.setChecked(true);
					checkBox.setChecked(true);
				}
			}
		});
		// 选择方式二:
		ivItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionListener.onAction(ACTION_CLICK, item);
			}
		});
		ivItemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				actionListener.onAction(ACTION_LONG_PRESS, item);
				// Returning true consumes the long press, so releasing it does not also fire the
				// click.
				return true;
			}
		});
		
		// The image is loaded by URL into amdImage after the texts and handlers are set.
		ImageUtils.displayImage(item.getImageUrl(), amdImage);
	}

	/**
	 * Returns the inherited data list itself, so callers can read each record's checked flag to
	 * find the selection.
	 */
	public List<ElectricizeHistoryItem> getItems() {
		return data;
	}

	/**
	 * 设置全选中
	 */
	public void setAllChecked(boolean checked) {
		// Writes the flag into every record but does not call notifyDataSetChanged. Rows already
		// on screen change only when they are bound again.
		this.allChecked = checked;
		for (int i = 0; i < getCount(); i++) {
			getItem(i).setChecked(allChecked);
		}
	}

	public static interface ElectricizeHistoryActionListener {

		/**
		 * action is one of the ACTION_ constants declared above.
		 */
		public void onAction(int action, ElectricizeHistoryItem item);
	}

}
