/*
 * Shows order pre-settlement results, one row per car. Each row has the plate, the calculated
 * price, the pickup and return sites, a return-deadline sentence with the duration highlighted,
 * the remaining range and a car image. Tapping the car area opens the order-placement screen with
 * the car and pickup-site details. Tapping the route area opens route planning between the two
 * sites. bindViews refetches all row views into fields on every convert and restyles the price
 * text and divider each time.
 */
package cn.midaria.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.activity.RentCarPlaceAnOrderActivity;
import cn.midaria.activity.RoutePlanActivity;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.CarInfo;
import cn.midaria.model.Order;
import cn.midaria.model.OrderCalcResult;
import cn.midaria.model.Site;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.ImageUtils;
import cn.midaria.widget.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 订单 预结算 样式
 */
public class RentCarAdapter extends SimpleItemAdapter<OrderCalcResult> {

    public RentCarAdapter(List<OrderCalcResult> list, Context context, int itemRes) {
        super(list, context, itemRes);
        // Field initializers run before this body, so iconSizePx is still 75 here and is converted
        // from dp exactly once. The divider is 1dp high with 20dp margins, rounded to pixels.
        dividerMargin = DensityUtil.dpToPx(context, 20);
        dividerHeight = DensityUtil.dpToPx(context, 1);
        //车图大小：将dp转换为px
        iconSizePx = DensityUtil.dpToPx(context, iconSizePx);
    }

    // 界面控件
    private RelativeLayout imageLayout;
    private RoundedImageView carImage; // 车图
    private ImageView statusIcon; // 车状态
    private TextView plateNumberText; // 车牌号
    private TextView carModelText; // 车型
    private LinearLayout enduranceLayout; // 续航容器
    private TextView batteryText; // 剩余续航
    private LinearLayout carInfoLayout;
    private TextView carInfoText;
    private View divider; // 分割线
    private TextView takeText; // 取车网点
    private TextView timeText; // 用车时间
    private TextView returnText; // 还车网点
    private TextView routeText; // 路线信息
    private LinearLayout preferentialCarLayout; //优惠车辆容器
    private LinearLayout preferentialRouteLayout; //优惠路线容器

    /************ 布局参数 ************/
    private LinearLayout.LayoutParams dividerParams;

    /**
     * The divider's side margins in pixels, set in the constructor and applied to every row's
     * divider in bindViews.
     */
    private int dividerMargin;
    //分割线高度
    private int dividerHeight;
    //车图大小
    private int iconSizePx = 75;

    @Override
    protected void convert(ViewHolder holder, final OrderCalcResult orderCalc) {
        // 获取界面控件
        bindViews(holder);

        // Car info, calculation info and both sites are read here without null checks, unlike the
        // route handler below.
        CarInfo car = orderCalc.getCarInfo();
        /***************车牌号*****************/
        plateNumberText.setText(car.getCarNumber());
        /***************价格*****************/
        Order calInfo = orderCalc.getCalInfo();
        carModelText.setText("¥" + calInfo.getCalPrice());
        /******************取车网点**************/
        takeText.setText(calInfo.getStartSite().getName());
        /**************还车网点******************/
        returnText.setText(calInfo.getEndSite().getName());
        /*******用车时间***********/
        String str = "请于租车后" + formatDuration(calInfo.getCalTimecost()) + "内还车";
        SpannableString spannableString = new SpannableString(str);
        // The span runs from index 5, just after the five-character prefix, up to the first 内, so
        // it covers only the duration text.
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.text_red), 5, str.indexOf("内"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        timeText.setText(spannableString);
        /******剩余续航里程**********/
        batteryText.setText(car.getSurplusKms() + "km");
        /*******车辆图片**************/
        String imgUrl = ImageUtils.appendSizeSuffix(car.getFastdfsUrl(), iconSizePx, iconSizePx);
        // The same placeholder drawable is passed for both stub arguments.
        ImageUtils.displayStubImage(imgUrl, carImage, R.drawable.iv_default_placeholder, R.drawable.iv_default_placeholder);
        //点击发送订单
        preferentialCarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /** 待下单界面 */

                Order order = orderCalc.getCalInfo();
                CarInfo carInfo = orderCalc.getCarInfo();

                Site site1 = order.getStartSite();
                // The merchant id is taken from the pickup site and turned into a string by
                // concatenation.
                String merchantId = site1.getMerchantId() + "";
                String carId = carInfo.getCarId();
                String carNo = carInfo.getCarNumber(); //车牌号
                String mLittleImage = carInfo.getLittleImgs();  //车小图
                String carTypeName = carInfo.getManufacturerName(); //品牌
                String littleImgs = carInfo.getLittleImgs();//车小图
                String carInfo2 = carInfo.getCarTypeName(); //车型
                // The car counts as having a GPS device when its device number is non-empty.
                Boolean mHaveCar = TextUtils.isEmpty(carInfo.getDeviceNO()) ? false : true;   //车是否有Gps
                // The billing-scheme id is always sent as an empty string.
                String mScheming = "";  //计费方案Id

                //跳转线下下单界面
                Intent intent = new Intent(context, RentCarPlaceAnOrderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("manufacturerName", carTypeName);    //品牌
                bundle.putString("carTypeName", carInfo2);      //车型
                bundle.putString("carNumber", carNo);            //车牌号
                bundle.putString("carId", carId);                //车Id
                bundle.putString("merchantId", merchantId);      //商户Id
                bundle.putString("mLittleImage", mLittleImage);  //车小图
                bundle.putString("schemingGetSiteId", mScheming); //计费方案Id
                bundle.putString("littleImgs", littleImgs);  //车小图
                bundle.putInt("siteId", site1.getId());          //网点id号
                bundle.putBoolean("hasDevice", mHaveCar);        //是否有gps设备
                bundle.putDouble("siteLat", site1.getLat());         //网点坐标
                bundle.putDouble("siteLng", site1.getLng());
                //封装车信息
                intent.putExtra("bean", carInfo);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        preferentialRouteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Site takeSite;
                Site returnSite;
                // Any exception while reading the sites, or a null site, abandons the tap silently
                // with no screen opened.
                try {
                    takeSite = orderCalc.getCalInfo().getStartSite();
                    returnSite = orderCalc.getCalInfo().getEndSite();
                    if (takeSite == null || returnSite == null) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                //规划路线
                Intent intent = new Intent(context, RoutePlanActivity.class);
                intent.putExtra("key_start_position", takeSite);
                intent.putExtra("key_end_position", returnSite);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 将秒转换为中文格式输出
     *
     * @param seconds
     * @return
     */
    private String formatDuration(int seconds) {
        // Seconds are split into hours and leftover minutes, and leftover seconds are dropped. The
        // hours part is left out when zero, so 3599 gives 59分钟 and 3660 gives 1小时1分钟.
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        String chineseFormat = (hours == 0 ? "" : (hours + "小时"))
                + minutes + "分钟";
        return chineseFormat;
    }

    private void bindViews(ViewHolder holder) {
        imageLayout = (RelativeLayout) holder.getViewById(R.id.rl_img_layout);
        carImage = (RoundedImageView) holder.getViewById(R.id.ivIcon);
        statusIcon = (ImageView) holder.getViewById(R.id.ivStatus);
        plateNumberText = (TextView) holder.getViewById(R.id.tvPlateNumber);
        carModelText = (TextView) holder.getViewById(R.id.tvModel);
        // The price style is reset on every bind: size 24 in scaled pixels and the red text
        // colour.
        carModelText.setTextSize(24);
        carModelText.setTextColor(context.getResources().getColor(R.color.color_text_red));

        enduranceLayout = (LinearLayout) holder.getViewById(R.id.llEndurance);
        batteryText = (TextView) holder.getViewById(R.id.tv4battery2);
        carInfoLayout = (LinearLayout) holder.getViewById(R.id.llCarInfo);
        // The car info block is hidden on every row.
        carInfoLayout.setVisibility(View.GONE);
        carInfoText = (TextView) holder.getViewById(R.id.tvCarIndo);

        divider = holder.getViewById(R.id.vDivider);
        // The divider's existing layout params object is changed in place to the precomputed
        // height and margins.
        dividerParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
        dividerParams.height = dividerHeight;
        dividerParams.setMargins(dividerMargin, 0, dividerMargin, 0);

        takeText = (TextView) holder.getViewById(R.id.tvTake);
        timeText = (TextView) holder.getViewById(R.id.tvTime);
        returnText = (TextView) holder.getViewById(R.id.tvReture);
        routeText = (TextView) holder.getViewById(R.id.tvRoute);
        preferentialCarLayout = (LinearLayout) holder.getViewById(R.id.llPreferentialCarInfo);
        preferentialRouteLayout = (LinearLayout) holder.getViewById(R.id.llPreferentialRouteInfo);
    }

    /**
     * Returns the inherited data list itself, not a copy.
     */
    public List<OrderCalcResult> getItems() {
        return data;
    }
}
