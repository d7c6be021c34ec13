/*
 * Fills list rows for charging devices using the car row's view ids. The plate view shows the
 * device number, the model view shows power and voltage, and the range area shows a slow- or
 * fast-charge label with the device memo. Each bindView first looks up the row's views into the
 * fields, hides the car-info block, then sets the status icon and a thumbnail sized to 75dp.
 */
package cn.midaria.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.PageResult;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.ImageUtils;
import cn.midaria.widget.roundedimageview.RoundedImageView;

import java.util.List;

public class VehicleListAdapter extends SimpleItemAdapter<PageResult.DeviceInfo> {
	private RelativeLayout imageLayout;
	private RoundedImageView icon;
	private ImageView statusIcon;
	private TextView plateNumber;
	private TextView model;
	private LinearLayout enduranceLayout;
	private TextView chargeLabel;
	private TextView enduranceText;
	private LinearLayout carInfoLayout;
	private TextView carInfoText;

	public VehicleListAdapter(List<PageResult.DeviceInfo> items, Context context, int itemLayoutId) {
		super(items, context, itemLayoutId);
	}

	@Override
	protected void bindView(ViewHolder holder, PageResult.DeviceInfo item) {
		bindViews(holder);

		carInfoLayout.setVisibility(View.GONE);
		plateNumber.setText(item.getDeviceNo());
		// Joins power and voltage with unit suffixes, e.g. 7 and 220 give "7kw 220v".
		model.setText(item.getDevicePower()+"kw "+item.getFixedVoltage()+"v");
		// Only a device kind of exactly "交" gets the slow-charge label; every other value, null
		// included, gets the fast-charge label.
		if("交".equals(item.getDeviceKind())){
			chargeLabel.setText("慢充：");
		}else{
			chargeLabel.setText("快充：");
		}
		enduranceText.setText(item.getMemo());
		// Any status other than "空闲", null included, shows the full icon.
		if ("空闲".equals(item.getStatus())) {
			statusIcon.setImageResource(R.drawable.iv_free);
		} else {
			statusIcon.setImageResource(R.drawable.iv_already_full);
		}

		// Asks for the image at the icon's 75dp size in pixels on both sides, e.g. 225x225 at
		// density 3.
		String useingImgUrl = ImageUtils.appendSizeSuffix(item.getFastdfsUrl(), DensityUtil.dpToPx(context, 75f), DensityUtil.dpToPx(context, 75f));
		ImageUtils.displayStubImage(useingImgUrl, icon, R.drawable.iv_default_placeholder, R.drawable.iv_default_placeholder);
	}

	private void bindViews(ViewHolder holder) {
		imageLayout = (RelativeLayout) holder.getViewById(R.id.rl_img_layout);
		icon = (RoundedImageView) holder.getViewById(R.id.ivIcon);
		statusIcon = (ImageView) holder.getViewById(R.id.ivStatus);
		plateNumber = (TextView) holder.getViewById(R.id.tvPlateNumber);
		model = (TextView) holder.getViewById(R.id.tvModel);
		enduranceLayout = (LinearLayout) holder.getViewById(R.id.llEndurance);
		chargeLabel = (TextView) holder.getViewById(R.id.tv4battery1);
		enduranceText = (TextView) holder.getViewById(R.id.tv4battery2);
		carInfoLayout = (LinearLayout) holder.getViewById(R.id.llCarInfo);
		carInfoText = (TextView) holder.getViewById(R.id.tvCarIndo);
	}


}
