/*
 * Lists parking sites with a highlighted name and address, the number of free spaces, the distance
 * in km and a navigate button. convert stores each row's site on its button as a tag, and the
 * adapter is itself the button listener, so onClick reads the tag and navigateTo starts navigation
 * from origin to that site's coordinates through MapMarkerHelper, passing navigationCallback.
 * setFilterText changes the substring to highlight and rebinds the rows.
 */
package cn.midaria.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.SiteListResult;
import cn.midaria.util.MapMarkerHelper;

import com.baidu.mapapi.model.LatLng;

import java.text.DecimalFormat;
import java.util.List;

public class ParkingLotAdapter2 extends SimpleItemAdapter<SiteListResult.SiteInfo> implements View.OnClickListener {
    /**
     * These point at the views of the row being bound; bindViews overwrites them at the start of
     * each convert, so they only refer to the current row during that call.
     */
    private ImageView ivIcon;
    private TextView titleView;
    private TextView availView;
    private TextView distanceView;
    private TextView addressView;
    private TextView workTimeView;
    private Button naviButton;
    private Context context3;
    private LatLng origin;

    /**
     * An empty value means nothing is highlighted; matched text is colored with font_color_2.
     */
    private String filterText = "";//要过滤的字符串，高亮显示过滤字符串
    /**
     * Holds the site bound most recently.
     */
    private SiteListResult.SiteInfo currentSpot;

    /**
     * This constructor leaves origin and navigationCallback unset; the other constructor
     * sets them.
     */
    public ParkingLotAdapter2(List<SiteListResult.SiteInfo> data, Context context, int layoutResId) {
        super(data, context, layoutResId);
        this.context3 = context;
    }

    public ParkingLotAdapter2(LatLng origin, List<SiteListResult.SiteInfo> data, Context context, int layoutResId, MapMarkerHelper.Guard guard) {
        this(data, context, layoutResId);
        this.origin = origin;
        this.context3 = context;
        this.navigationCallback=guard;
    }

    @Override
    protected void convert(ViewHolder holder, SiteListResult.SiteInfo item) {
        bindViews(holder);
        ivIcon.setBackgroundResource(R.drawable.iv_parking);
        currentSpot = item;
        titleView.setText(highlightText(item.getSiteName()));
        availView.setText(item.getNum() + "可停车");
        distanceView.setText(formatDistance(item.getDistance()));
        addressView.setText(highlightText(item.getAddress()));
        // 每个导航按钮记住自己那一行的站点
        naviButton.setTag(item);
        // One shared listener serves every row; the tag set just above, not a captured variable,
        // tells it which site was tapped.
        naviButton.setOnClickListener(this);
    }
    private void bindViews(ViewHolder holder) {
        ivIcon = holder.getViewById(R.id.ivIcon);
        titleView = holder.getViewById(R.id.tvTitle);
        availView = holder.getViewById(R.id.tvAvail);
        distanceView = holder.getViewById(R.id.tvDistance);
        addressView = holder.getViewById(R.id.tvAddress);
        workTimeView = holder.getViewById(R.id.tvWorkTime);
        naviButton = holder.getViewById(R.id.btNavi);
    }

    /**
     * Treats the input as metres and returns km with two decimals, so "1534" becomes 1.534 and
     * then "1.53km". Empty or null input gives "0.0km".
     */
    private String formatDistance(String distance) {
        if (TextUtils.isEmpty(distance)){
            return "0.0km";
        }
        double i = Double.parseDouble(distance) / 1000;
        return  new DecimalFormat("0.00").format(i) + "km";
    }

    /**
     * Passed straight to startNavigation; it is only set by the five-argument constructor.
     */
    MapMarkerHelper.Guard navigationCallback;
    private void navigateTo(SiteListResult.SiteInfo spot) {
        LatLng end = new LatLng(spot.getLat(), spot.getLng());
        // origin is only set by the five-argument constructor; with the three-argument one it is
        // null here.
        MapMarkerHelper.startNavigation(context3,origin,end, navigationCallback);
    }

    /**
     * notifyDataSetChanged rebinds the visible rows so their highlights match the new text.
     */
    public void setFilterText(String text) {
        filterText = text;
        notifyDataSetChanged();
    }
    /**
     * Only the first occurrence is colored, and the match is case-sensitive. With filter "Park"
     * and title "Park North Park", characters 0 to 4 are colored and the second "Park" stays
     * plain.
     */
    private SpannableStringBuilder highlightText(String title) {
        if (TextUtils.isEmpty(title)) {
            return new SpannableStringBuilder();
        } else {
            if (TextUtils.isEmpty(filterText)) {
                return new SpannableStringBuilder(title);
            }
            if (title.indexOf(filterText) == -1) {
                return new SpannableStringBuilder(title);
            } else {
                SpannableStringBuilder style = new SpannableStringBuilder(title);
                style.setSpan(new ForegroundColorSpan(context3.getResources().getColor(R.color.font_color_2)), title.indexOf(filterText), title.indexOf(filterText) + filterText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return style;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is set to a SiteInfo in convert, so the cast holds for buttons bound by this
        // adapter.
        navigateTo((SiteListResult.SiteInfo) v.getTag());
    }
}
