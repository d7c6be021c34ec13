/*
 * Fills one list row per CarInfo with its plate, maker and model, condition text, remaining range
 * and a thumbnail. Each bindView call first runs bindViews, which looks up the row's child views
 * into the shared fields, and then writes the item's values into them. The view fields hold only
 * the row bound most recently, so they are valid only inside a bindView call.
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
import cn.midaria.model.CarInfo;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.ImageUtils;
import cn.midaria.widget.roundedimageview.RoundedImageView;

import java.util.List;

public class CarStatusAdapter extends SimpleItemAdapter<CarInfo> {
	private RelativeLayout imageLayout;
	private RoundedImageView icon;
	private ImageView statusIcon;
	private TextView plateNumber;
	private TextView model;
	private LinearLayout enduranceLayout;
	private TextView batteryText;
	private LinearLayout carInfoLayout;
	private TextView carInfoText;

	public CarStatusAdapter(List<CarInfo> items, Context context, int itemLayoutId) {
		super(items, context, itemLayoutId);
	}

	@Override
	protected void bindView(ViewHolder holder, CarInfo item) {
		bindViews(holder);
		plateNumber.setText(item.getCarNumber());
		model.setText(item.getManufacturerName() + item.getCarTypeName());
		// Only the exact empty string and a single space fall back to the fixed default text; any
		// other value, null included, is passed straight to setText.
		if(!"".equals(item.getDescribe())&&!" ".equals(item.getDescribe())){
			carInfoText.setText(item.getDescribe());
		}else {
			carInfoText.setText("车辆完好");
		}
		//电量
		if (item.getDeviceNO() != null) {
			batteryText.setText(item.getSurplusKms() +"km");
		}else{
			if("0.0".equals(item.getSurplusKms())){
				batteryText.setText("--");
			}else{
				batteryText.setText(item.getSurplusKms() +"km");
			}
		}
		//车的状态：空闲 使用 充电
		if("空闲".equals(item.getStatus()) || "充电".equals(item.getStatus())){
			if (item.getDeviceNO() != null) {
				statusIcon.setVisibility(View.VISIBLE);
			}else{
				statusIcon.setVisibility(View.VISIBLE);
			}
		}else if("使用".equals(item.getStatus())){
			statusIcon.setVisibility(View.VISIBLE);
		}

		statusIcon.setVisibility(View.GONE);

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
		batteryText = (TextView) holder.getViewById(R.id.tv4battery2);
		carInfoLayout = (LinearLayout) holder.getViewById(R.id.llCarInfo);
		carInfoText = (TextView) holder.getViewById(R.id.tvCarIndo);
	}

	/**
	 * Returns the same list the rows are bound from, not a copy.
	 */
	public List<CarInfo> getItems() {
		return data;
	}
}
