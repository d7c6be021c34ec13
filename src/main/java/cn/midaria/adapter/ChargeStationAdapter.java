/*
 * Binds charging-site entries into rows that show name, free count, distance and address, and
 * highlights the current search keyword in the name and address. bindItem first looks up the row's
 * views into shared fields and then fills them, so those fields refer to the row bound most
 * recently. Each row's navigation button carries its site as a tag. The adapter itself is the
 * click listener and starts navigation through MapMarkerHelper, from the stored origin location to
 * the tagged site. setKeyword changes the highlight and redraws every row.
 */
package cn.midaria.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.SiteListResult2;
import cn.midaria.util.MapMarkerHelper;

import com.baidu.mapapi.model.LatLng;

import java.text.DecimalFormat;
import java.util.List;

public class ChargeStationAdapter extends SimpleItemAdapter<SiteListResult2.SiteItem> implements View.OnClickListener{

	
	/**
	 * Navigation origin; it is set only by the five-argument constructor, as are mContext and
	 * navigator.
	 */
	private LatLng location;
	private Context mContext;
	private ImageView iconView;
	private TextView titleView;
	private TextView availableView;
	private TextView distanceView;
	private TextView addressView;
	private TextView workTimeView;
	private Button naviButton;
	private SiteListResult2.SiteItem station;
	MapMarkerHelper.Guard navigator;
	private String keyword = "";


	public ChargeStationAdapter(List<SiteListResult2.SiteItem> siteList, Context context, int layoutId) {
		super(siteList,context,layoutId);
	}
	
	
	public ChargeStationAdapter(LatLng location, List<SiteListResult2.SiteItem> siteList, Context context, int layoutId, MapMarkerHelper.Guard navigator) {
		this(siteList,context,layoutId);
		this.location = location;
		this.mContext = context;
		this.navigator = navigator;
	}
	
	@Override
	protected void bindItem(ViewHolder holder, SiteListResult2.SiteItem item) {
		bindViews(holder);
		// Kept as the fallback target for clicks on a view that carries no site tag.
		station = item;
		iconView.setBackgroundResource(R.drawable.iv_charge);
		titleView.setText(highlightKeyword(item.getSiteName()));
		availableView.setText(item.getFreeCounts() + "可充电");
		distanceView.setText(formatDistance(item.getDistance()));
		addressView.setText(highlightKeyword(item.getAddress()));
		// 每行的导航按钮记住自己的站点
		naviButton.setTag(item);
		naviButton.setOnClickListener(this);
	}
	
	private void bindViews(ViewHolder holder) {
		iconView = (ImageView) holder.getViewById(R.id.ivIcon);
		titleView = (TextView) holder.getViewById(R.id.tvTitle);
		availableView = (TextView) holder.getViewById(R.id.tvAvail);
		distanceView = (TextView) holder.getViewById(R.id.tvDistance);
		addressView = (TextView) holder.getViewById(R.id.tvAddress);
		workTimeView = (TextView) holder.getViewById(R.id.tvWorkTime);
		naviButton = (Button) holder.getViewById(R.id.btNavi);
	}
	
	private String formatDistance(String distance) {
		// Treats the value as metres and shows kilometres with two decimals, e.g. "1500" becomes
		// "1.50km"; an empty or null value shows "0.0km".
		return TextUtils.isEmpty(distance) ? "0.0km" :
	              new DecimalFormat("0.00").format(Double.parseDouble(distance) / 1000) + "km";
	}
	
	private void navigateTo(SiteListResult2.SiteItem site) {
		LatLng endPoint = new LatLng(site.getLat(), site.getLng());
		MapMarkerHelper.startNavigation(mContext, location, endPoint, navigator);
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
		notifyDataSetChanged();
	}

	/**
	 * Colours only the first occurrence of the keyword: with keyword "AB" and text "AB-AB", only
	 * characters 0 to 2 are coloured. Empty text gives an empty builder, and an empty keyword
	 * leaves the text uncoloured.
	 */
	private SpannableStringBuilder highlightKeyword(String text) {
		SpannableStringBuilder sb;
		if (TextUtils.isEmpty(text)) {
			sb = new SpannableStringBuilder();
		} else if (TextUtils.isEmpty(keyword)) {
			sb = new SpannableStringBuilder(text);
		} else {
			int index = text.indexOf(keyword);
			if (index == -1) {
				sb = new SpannableStringBuilder(text);
			} else {
				sb = new SpannableStringBuilder(text);
				sb.setSpan(
						new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_color_2)),
						index,
						index + keyword.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sb;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Uses the tapped button's tag first, so the site matches the row that was tapped; the
		// shared station field is used only when the tag is not a SiteItem.
		navigateTo(tag instanceof SiteListResult2.SiteItem ? (SiteListResult2.SiteItem) tag : station);
	}
	
}
