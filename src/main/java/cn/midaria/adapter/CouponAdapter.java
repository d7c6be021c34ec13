package cn.midaria.adapter;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.Coupon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Binds coupons of one fixed category into coupon cards. The category string given to the
 * constructor ("1", "2" or "3") picks the label, colours and background for every row. Colours and
 * the two date formats are resolved once in the constructor and reused on each bind. bindItem
 * fills the balance, description, expiry and category. It then styles the card in one of two ways,
 * set by the used flag also fixed at construction: as used or expired, showing the coupon's status
 * text, or by category.
 */
public class CouponAdapter extends SimpleItemAdapter<Coupon> {
    private String type;
    private boolean used;
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat dateFormat;
    /**
     * Each colour starts at -1 and is replaced with a resolved resource colour in the constructor
     * before any bind.
     */
    private int rentalColor = -1;
    private int chargeColor = -1;
    private int parkingColor = -1;
    private int invalidColor = -1;
    private int invalidWhiteColor = -1;

    public CouponAdapter(Context context, String type, boolean used) {
        super(context, R.layout.item_coupon);
        this.type = type;
        this.used = used;
        rentalColor = getColor(R.color.color_text_coupon_rental_car);
        chargeColor = getColor(R.color.color_text_coupon_charge);
        parkingColor = getColor(R.color.color_text_coupon_parking);
        invalidColor = getColor(R.color.color_text_coupon_invalid);
        invalidWhiteColor = getColor(R.color.color_text_coupon_invalid_in_white);
        // dateTimeFormat parses the full timestamp stored on a coupon, and dateFormat writes the
        // shorter day-only form that is displayed.
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
    }

    /**
     * Uses the single-argument Resources.getColor, which is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private int getColor(@ColorRes  int resourceId) {
        return context.getResources().getColor(resourceId);
    }

    @Override
    protected void bindItem(ViewHolder holder, Coupon item) {
        TextView tv_balance = (TextView) holder.getViewById(R.id.tv_balance);
        TextView tv_coupon_description = (TextView) holder.getViewById(R.id.tv_coupon_description);
        TextView tv_valid_until = (TextView) holder.getViewById(R.id.tv_valid_until);
        TextView tv_coupon_type = (TextView) holder.getViewById(R.id.tv_coupon_type);
        TextView tv_coupon_status = (TextView) holder.getViewById(R.id.tv_coupon_status);

        // The yuan sign is drawn at half the size of the amount appended after it.
        SpannableString span = new SpannableString("￥");
        span.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_balance.setText(span);
        //取整数
        if ("1".equals(type)){
            // Category "1" shows whole numbers only: "12.8" is parsed as a double and truncated to
            // 12, not rounded. Other categories show the balance string as received.
            tv_balance.append(String.valueOf(Double.valueOf(item.getBalance()).intValue()));
        } else {
            tv_balance.append(item.getBalance());
        }

        tv_coupon_description.setText(item.getDescribe());
        //设置有效期至
        tv_valid_until.setText(context.getString(R.string.valid_until, formatDate(item.getToDate())));

        if ("1".equals(type)) {
            tv_coupon_type.setText(R.string.coupon_car_rental);
        } else if ("2".equals(type)) {
            tv_coupon_type.setText(R.string.coupon_charge);
        } else if ("3".equals(type)) {
            tv_coupon_type.setText(R.string.coupon_parking);
        } else {
            tv_coupon_type.setText("");
        }

        // Used mode applies only the grey invalid style and unused mode only the category style,
        // so the two sets of colours are not both applied to one card.
        if (used) {//已使用或失效
            tv_coupon_status.setText(item.getStatus());
            applyInvalidStyle(holder);
        } else {//未使用
            tv_coupon_status.setText("");
            applyTypeStyle(holder, type);
        }
    }

    private void applyTypeStyle(ViewHolder holder, String type) {
        RelativeLayout rl_coupon_bg_top = (RelativeLayout) holder.getViewById(R.id.rl_coupon_bg_top);
        TextView tv_valid_until = (TextView) holder.getViewById(R.id.tv_valid_until);
        if ("1".equals(type)) {
            // The first card in the list gets the full-colour background and every later card the
            // light variant. An unknown category leaves the background and colour as they are.
            rl_coupon_bg_top.setBackgroundResource(holder.getPosition() == 0 ? R.drawable.bg_coupon_rental : R.drawable.bg_coupon_rental_light);
            tv_valid_until.setTextColor(rentalColor);
        } else if ("2".equals(type)) {
            rl_coupon_bg_top.setBackgroundResource(holder.getPosition() == 0 ? R.drawable.bg_coupon_charge : R.drawable.bg_coupon_charge_light);
            tv_valid_until.setTextColor(chargeColor);
        } else if ("3".equals(type)) {
            rl_coupon_bg_top.setBackgroundResource(holder.getPosition() == 0 ? R.drawable.bg_coupon_parking : R.drawable.bg_coupon_parking_light);
            tv_valid_until.setTextColor(parkingColor);
        }
    }

    private void applyInvalidStyle(ViewHolder holder) {
        RelativeLayout rl_coupon_bg_top = (RelativeLayout) holder.getViewById(R.id.rl_coupon_bg_top);
        TextView tv_balance = (TextView) holder.getViewById(R.id.tv_balance);
        TextView tv_coupon_type = (TextView) holder.getViewById(R.id.tv_coupon_type);
        TextView tv_valid_until = (TextView) holder.getViewById(R.id.tv_valid_until);
        // Besides the background, this recolours the balance, category and expiry texts, with the
        // expiry line in a separate colour meant for a white background.
        rl_coupon_bg_top.setBackgroundResource(R.drawable.bg_coupon_invalid);
        tv_balance.setTextColor(invalidColor);
        tv_coupon_type.setTextColor(invalidColor);
        tv_valid_until.setTextColor(invalidWhiteColor);
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" value into "yyyy.MM.dd"; a value that does not match the
     * pattern gives an empty string, so the expiry line shows no date.
     */
    private String formatDate(String orignal) {
        String date = "";
        try {
            Date dateTime = dateTimeFormat.parse(orignal);
            date = dateFormat.format(dateTime);
        } catch (ParseException e) {
            //ignore
        }
        return date;
    }
}
