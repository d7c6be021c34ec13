/*
 * Binds parking records to list rows with a status-coloured header and an optional checkbox backed
 * by each record's isCheckButton flag. convert fills the site name, duration and cost, then wires
 * three handlers: the checkbox area toggles the record, and a tap or long press on the row is
 * forwarded to actionListener. setAllChecked and convert share the allChecked flag, which marks
 * records checked as they are bound until a tap unchecks any one of them.
 */
package cn.midaria.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.ParkingRecord;
import cn.midaria.util.ImageUtils;

import java.util.List;

/**
 * The row handlers call actionListener without a null check, so a listener must be set before rows
 * are tapped. ACTION_CHECK is not passed by this adapter.
 */
public class ParkHistoryAdapter extends SimpleItemAdapter<ParkingRecord> {

	public static final int ACTION_CLICK = 0;
	public static final int ACTION_CHECK = 1;
	public static final int ACTION_LONG_PRESS = 2;

	private Boolean showCheckBox = false;

	private ParkHistoryActionListener actionListener;
	private Context hostContext;
	private boolean allChecked = false;

	public ParkHistoryAdapter(Context context, Boolean showCheckBox) {
		super(context, R.layout.item_fragment_car_park_history);
		this.hostContext = context;
		this.showCheckBox = showCheckBox;
	}

	public void setActionListener(ParkHistoryActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public void setShowCheckBox(Boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void convert(ViewHolder holder, final ParkingRecord item) {

		final RelativeLayout ivCheckBox = (RelativeLayout) holder.getViewById(R.id.rlCheckBox);
		final RelativeLayout ivItemView = (RelativeLayout) holder.getViewById(R.id.rlItemView);
		final CheckBox checkBox = (CheckBox) holder.getViewById(R.id.rbCheck);
		final LinearLayout rlTop= (LinearLayout) holder.getViewById(R.id.rlTop);
		final TextView tvParkTitle = (TextView) holder.getViewById(R.id.tvParkTitle);
		final TextView tvPayStatus = (TextView) holder.getViewById(R.id.tvPayStatus);
		final ImageView amdImage = (ImageView) holder.getViewById(R.id.amdImage);
		final TextView tvTitle = (TextView) holder.getViewById(R.id.tvTitle);
		final TextView tvMoney = (TextView) holder.getViewById(R.id.tvMoney);

		tvParkTitle.setText(item.getSiteNameNo());
		tvTitle.setText("时长："+item.getParkTime());
		// The cost is shown as its plain string form, with no unit or formatting.
		tvMoney.setText(item.getCost()+"");
		String status = item.getStatus();
		tvPayStatus.setText(status);
		// Only the exact status 已取消 selects the cancel background; null and every other value get
		// the normal one.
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
		// While allChecked is true, items are checked on bind; unchecking an item by tapping
		// clears allChecked.
		if (allChecked && !item.getIsCheckButton()) {
			item.setIsCheckButton(allChecked);
		}
		// The checkbox is set from the record on every bind, so a recycled row shows the current
		// record's state.
		checkBox.setChecked(item.getIsCheckButton());
		// 选择方式一：
		ivCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle reads the checkbox view and updates the record and the view together.
				// Checking every record by hand does not set allChecked again.
				if(checkBox.isChecked()) {
					allChecked = false;
					item.setIsCheckButton(false);
					checkBox.setChecked(false);
				}else{
					item.setIsCheckButton(true);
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
				// Returning true consumes the long press, so the click does not also fire.
				return true;
			}
		});
		
		// The record image is loaded into amdImage after the handlers are wired.
		ImageUtils.displayImage(item.getImgUrl(), amdImage);
	}

	/**
	 * Returns the inherited data list itself; callers read isCheckButton on each record to find
	 * the selection.
	 */
	public List<ParkingRecord> getItems() {
		return data;
	}

	/**
	 * 设置全选中
	 */
	public void setAllChecked(boolean checked) {
		// Updates every record's flag without notifyDataSetChanged, so rows already on screen
		// change only when they are next bound.
		this.allChecked = checked;
		for (int i = 0; i < getCount(); i++) {
			getItem(i).setIsCheckButton(allChecked);
		}
	}

	public static interface ParkHistoryActionListener {

		public void onAction(int action, ParkingRecord item);
	}

	/**
	 * Adds no members, so any ActionListener can be passed to setActionListener as a
	 * ParkHistoryActionListener.
	 */
	public static interface ActionListener extends ParkHistoryActionListener {}

}
