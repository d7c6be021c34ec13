/*
 * Lists rental stations with the search keyword highlighted in each station's name and address.
 * The station's distance is shown in kilometres. A per-row button starts navigation from origin to
 * that station through MapMarkerHelper. Row views are held in fields that bindViews reassigns on
 * every convert, so they refer only to the row currently being bound. The adapter itself is the
 * button's click listener, and the button's tag identifies which station was tapped.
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
import cn.midaria.activity.PointListActivity;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.SiteListResponse.SiteItem;
import cn.midaria.util.MapMarkerHelper;
import cn.midaria.util.MapMarkerHelper.Guard;

import com.baidu.mapapi.model.LatLng;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 搜索&附近站点adapter
 */
public class PointListAdapter extends SimpleItemAdapter<SiteItem> implements View.OnClickListener {
    //起点坐标
    private LatLng origin;
    //当前网点信息
    private SiteItem point;
    //上下文
    private Context pageContext;
    //导航回调
    Guard naviCallback;
    /************ 界面控件 ***********/
    private TextView titleText; //网点名称
    private TextView addressText; //网点地址
    private TextView workTimeText;//营业时间
    private TextView distanceText; //距离
    private TextView availText; //可用车辆
    private ImageView iconView; //图标
    private Button naviButton; //导航按钮

    /************ 关键字高亮显示 ************/
    private String keyword = "";

    /**
     * This constructor leaves origin, pageContext and naviCallback null. highlightKeyword reads
     * pageContext when a keyword matches, and navigateTo reads all three.
     */
    public PointListAdapter(List<SiteItem> list, Context context, int itemRes) {
        super(list, context, itemRes);
    }

    public PointListAdapter(LatLng lp, List<SiteItem> list, Context context,
                            int itemRes, Guard callback) {
        super(list, context, itemRes);
        origin = lp;
        pageContext = context;
        naviCallback = callback;
    }

    @Override
    protected void convert(ViewHolder holder, SiteItem item) {
        bindViews(holder);
        iconView.setBackgroundResource(R.drawable.iv_rentcar);
        // point keeps the most recently bound station and is the fallback target in onClick when a
        // button carries no station tag.
        point = item;
        //网点名字
        titleText.setText(highlightKeyword(item.getSiteName()));
        //可租车数
        availText.setText(item.getUseable() + "辆可租");
        //距离
        distanceText.setText(formatDistance(item.getDistance()));
        //地址
        addressText.setText(highlightKeyword(item.getAddress()));
        //营业时间
        workTimeText.setText("营业：" + item.getStartTimeForWork() + "-" + item.getEndTimeForWork());

        // A list type of 4 hides the navigation button; other types tag it and attach this adapter
        // as its listener.
        if (PointListActivity.listType == 4) {
            naviButton.setVisibility(View.GONE);
        } else {
            // 记录本行网点，点击时导航到对应网点
            naviButton.setTag(item);
            naviButton.setOnClickListener(this);
        }
    }

    private void bindViews(ViewHolder holder) {
        iconView = (ImageView) holder.getViewById(R.id.ivIcon);
        titleText = (TextView) holder.getViewById(R.id.tvTitle);
        availText = (TextView) holder.getViewById(R.id.tvAvail);
        distanceText = (TextView) holder.getViewById(R.id.tvDistance);
        addressText = (TextView) holder.getViewById(R.id.tvAddress);
        workTimeText = (TextView) holder.getViewById(R.id.tvWorkTime);
        naviButton = (Button) holder.getViewById(R.id.btNavi);
    }


    /**
     * 将坐标传入 跳转导航
     *
     * @param siteItem
     */
    private void navigateTo(SiteItem siteItem) {
        //目标坐标
        LatLng end = new LatLng(siteItem.getLat(), siteItem.getLng());
        MapMarkerHelper.startNavigation(pageContext, origin, end, naviCallback);

    }

    /**
     * Redraws every row so the highlight follows the new keyword.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
    }


    private String formatDistance(String distance) {
        // Distance is read as metres and shown in km with two decimals, for example 1534 gives
        // 1.53km. An empty value shows 0.0km, and a non-numeric value throws
        // NumberFormatException.
        return TextUtils.isEmpty(distance) ? "0.0km" : new DecimalFormat("0.00").format(Double.parseDouble(distance) / 1000) + "km";
    }

    private SpannableStringBuilder highlightKeyword(String text) {
        SpannableStringBuilder builder;
        if (TextUtils.isEmpty(text)) {
            builder = new SpannableStringBuilder();
        } else if (TextUtils.isEmpty(this.keyword)) {
            builder = new SpannableStringBuilder(text);
        } else {
            // Only the first match is highlighted, and matching is case-sensitive. For text 东站停车场
            // with keyword 站, the span covers index 1 to 2.
            int start = text.indexOf(this.keyword);
            if (start == -1) {
                builder = new SpannableStringBuilder(text);
            } else {
                builder = new SpannableStringBuilder(text);
                //字体显示颜色
                builder.setSpan(new ForegroundColorSpan(pageContext.getResources().getColor(R.color.font_color_2)), start, start + this.keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return builder;
    }

    @Override
    public void onClick(View v) {
        Object tag = v != null ? v.getTag() : null;
        // A tag that is not a station, or a null view, falls back to the last bound station.
        navigateTo(tag instanceof SiteItem ? (SiteItem) tag : point);
    }
}
