/*
 * Builds a map info window view once, in the constructor. Three binders, for rental, charging and
 * parking sites, then fill the same views. Because the views are reused, each binder sets the
 * business-hours row itself: rental shows it, and charging and parking hide it. Each binder turns
 * the site's latitude and longitude strings into a LatLng and returns it. The endLoc argument is
 * only overwritten, so callers must use the returned value. Distances arrive as strings and are
 * shown in kilometres through formatDistance.
 */
package cn.midaria.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.model.SiteResponse;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.text.DecimalFormat;

public class MapInfoWindow {

	/**
	 * 弹窗整体视图
	 */
	private View view;
	
	private LayoutInflater inflater;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 租车点地址
	 */
	private TextView addressView;
	/**
	 * 地址小图标
	 */
	private ImageView iconView;
	/**
	 * 距离
	 */
	private TextView distanceView;
	/**
	 * 可用数量
	 */
	private TextView canRentView;
	/**
	 * 地点类型详情
	 */
	private TextView detailsView;
	/**
	 * 营业时段
	 */
	private TextView businessHoursView;
	
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/**
	 * 预约租车
	 */
	private Button appointButton;
	/**
	 * 导航
	 */
	private Button navButton;
	
	public MapInfoWindow(Context context) {
		super();
		this.context = context;
		initView();
	}
	
	private void initView(){
		// The inflater is looked up only once, the first time it is needed.
		if (inflater == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// The cast requires the layout's root view to be a LinearLayout.
		view = (LinearLayout) inflater.inflate(R.layout.view_map_info_window, null);
		iconView = ((ImageView) view.findViewById(R.id.ivAddress));
		addressView = ((TextView) view.findViewById(R.id.tvAddress));
		distanceView = ((TextView) view.findViewById(R.id.tvDistance));
		canRentView = ((TextView) view.findViewById(R.id.tvCanRentCar));
		detailsView = ((TextView) view.findViewById(R.id.tvAddDetails));
		businessHoursView = ((TextView) view.findViewById(R.id.tvBusinessHours));
		navButton = ((Button)view.findViewById(R.id.BtNav));
		appointButton = ((Button)view.findViewById(R.id.BtMakeAppoint));
	}
	
	public View getNavButton(){
		return navButton;
	}
	public View getAppointButton(){
		return appointButton;
	}
	public TextView getCanRentView(){
		return canRentView;
	}
	/**
	 * 绑定租车点信息
	 * @param rentCarResponse
	 * @param endLoc
	 * @return
	 */
	public LatLng bindRentInfo(SiteResponse rentCarResponse,LatLng endLoc){
		businessHoursView.setVisibility(View.VISIBLE);
		// The text reads "营业：" followed by open time, a dash, and close time.
		businessHoursView.setText("营业："+rentCarResponse.getData().getOpenTime()+"-"+rentCarResponse.getData().getCloseTime());
		iconView.setBackgroundResource(R.drawable.iv_rentcar);
		addressView.setText(rentCarResponse.getData().getAddress());//地址
		detailsView.setText(rentCarResponse.getData().getDetails());
		// Double.parseDouble throws on a null or non-numeric coordinate, so both strings must hold
		// numbers.
		endLoc = new LatLng(Double.parseDouble(rentCarResponse.getData().getLatitude()),//租车点纬度
				Double.parseDouble(rentCarResponse.getData().getLongitude()));//租车点经度
		distanceView.setText("距离"+formatDistance(rentCarResponse.getData().getDistance()));
		canRentView.setText(rentCarResponse.getData().getCanRentCount()+"  可租");
		return endLoc;
	}
	
	/**
	 * 绑定充电点信息
	 * @param chargeResponse
	 * @param type
	 * @param chargeMaker
	 * @param endLoc
	 * @return
	 */
	public LatLng bindChargeInfo(SiteResponse chargeResponse,int type,Marker chargeMaker,LatLng endLoc){
		businessHoursView.setVisibility(View.GONE);
		iconView.setBackgroundResource(R.drawable.iv_charge);
		addressView.setText(chargeResponse.getData().getAddress());//地址
		detailsView.setText(chargeResponse.getData().getDetails());
		canRentView.setText(chargeResponse.getData().getCanChargeCount()+" 可充电");
		endLoc = new LatLng(Double.parseDouble(chargeResponse.getData().getLatitude()),//纬度
				Double.parseDouble(chargeResponse.getData().getLongitude()));//经度
		distanceView.setText("距离"+formatDistance(chargeResponse.getData().getDistance()));
		return endLoc;
	}
	
	/**
	 * 绑定停车点信息
	 * @param parkResponse
	 * @param type
	 * @param parkingMaker
	 * @param endLoc
	 * @return
	 */
	public LatLng bindParkingInfo(SiteResponse parkResponse,int type,Marker parkingMaker,LatLng endLoc){
		businessHoursView.setVisibility(View.GONE);
		iconView.setBackgroundResource(R.drawable.iv_parking);
		String address = parkResponse.getData().getAddress();
		// Empty or null text fields are set to "", so no text from a previously bound site is left
		// behind.
		if (TextUtils.isEmpty(address)) {
			address = "";
		}
		addressView.setText(address);//地址
		address = parkResponse.getData().getDetails();
		if (TextUtils.isEmpty(address)) {
			address = "";
		}
		detailsView.setText(address);
		address = parkResponse.getData().getCanParkCount();
		// With no count, the view is left blank instead of showing the " 可停车" suffix on its own.
		if (TextUtils.isEmpty(address)) {
			canRentView.setText("");
		} else {
			canRentView.setText(address+" 可停车");
		}
		endLoc = new LatLng(Double.parseDouble(parkResponse.getData().getLatitude()),//纬度
				Double.parseDouble(parkResponse.getData().getLongitude()));//经度
		distanceView.setText("距离"+formatDistance(parkResponse.getData().getDistance()));
		return endLoc;
	}
	
	/**
	 * The input is divided by 1000 before "km" is added, so it is treated as metres. For example,
	 * "1500" gives "1.50km". Empty or null input gives "0.0km", which has one decimal place
	 * instead of two.
	 */
	private String formatDistance(String distance){
		if (TextUtils.isEmpty(distance)) {
			return "0.0km";
		}
		return new DecimalFormat("0.00").format(Double.parseDouble(distance)/1000)+"km";
	}
	
	public View getView() {
		return view;
	}
}
