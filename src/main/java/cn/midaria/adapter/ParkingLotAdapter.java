/*
 * Fills list rows for parking lots using the car row's view ids with other meanings. The plate
 * view holds the lot name, the model view holds the area name plus a fixed suffix, and the
 * car-info view holds a charger summary. bindViews runs first in each bindView because the view
 * fields only hold the row being bound.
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
import cn.midaria.model.ParkListResponse;
import cn.midaria.util.ImageUtils;
import cn.midaria.widget.roundedimageview.RoundedImageView;

import java.util.List;

public class ParkingLotAdapter extends SimpleItemAdapter<ParkListResponse.ParkItem> {
private RelativeLayout imageLayout;
	private RoundedImageView icon;
	private ImageView statusIcon;
	private TextView nameText;
	private TextView addressText;
	private LinearLayout enduranceLayout;
	private TextView chargerLabel;
	private TextView chargerText;
	private LinearLayout carInfoLayout;
	private TextView chargerTypeText;

public ParkingLotAdapter(List<ParkListResponse.ParkItem> items, Context context, int itemLayoutId) {
		super(items, context, itemLayoutId);
	}

	@Override
	protected void bindView(ViewHolder holder, ParkListResponse.ParkItem item) {
		bindViews(holder);

		// The range block is hidden on every row, so the two charger text views inside it are
		// looked up but never filled.
		enduranceLayout.setVisibility(View.GONE);
		nameText.setText(item.getName());
		addressText.setText(item.getAreaName()+"停车场");
		// The prefix depends only on hasCharger being exactly "是", and the count is appended
		// either way, e.g. "是" with 3 gives "带充电桩：3", while any other value with 0 gives
		// "不带充电桩：0".
		StringBuilder sb = new StringBuilder();
        if("是".equals(item.getHasCharger())){
            sb.append("带充电桩："+"");
        }else{
            sb.append("不带充电桩："+"");
        }
		sb.append(item.getChargerCount());
		chargerTypeText.setText(sb.toString());
		// Any status other than "空闲", null included, shows the full icon.
		if ("空闲".equals(item.getStatus())) {
			statusIcon.setImageResource(R.drawable.iv_free);
		} else {
			statusIcon.setImageResource(R.drawable.iv_already_full);
		}
		// The image URL is used as is, with no size suffix, unlike the car and device lists.
		ImageUtils.displayStubImage(item.getImgUrl(), icon, R.drawable.iv_default_placeholder, R.drawable.iv_default_placeholder);

	}

	private void bindViews(ViewHolder holder) {
		imageLayout = (RelativeLayout) holder.getViewById(R.id.rl_img_layout);
		icon = (RoundedImageView) holder.getViewById(R.id.ivIcon);
		statusIcon = (ImageView) holder.getViewById(R.id.ivStatus);
		nameText = (TextView) holder.getViewById(R.id.tvPlateNumber);
		addressText = (TextView) holder.getViewById(R.id.tvModel);
		enduranceLayout = (LinearLayout) holder.getViewById(R.id.llEndurance);
		chargerLabel = (TextView) holder.getViewById(R.id.tv4battery1);
		chargerText = (TextView) holder.getViewById(R.id.tv4battery2);
		carInfoLayout = (LinearLayout) holder.getViewById(R.id.llCarInfo);
		chargerTypeText = (TextView) holder.getViewById(R.id.tvCarIndo);
	}
}
