package cn.midaria.adapter;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.Coupon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Binds coupon cards the same way as CouponAdapter, always in the unused category style, and adds
 * a checkbox per row for picking coupons. Picks are stored in a SparseArray keyed by adapter
 * position, holding the coupon at that position. setSelected adds or removes one entry and
 * redraws, and bindItem reads the entry back to set each checkbox. An optional PickFilter lets the
 * caller refuse each new pick, given the candidate position and the current picks.
 * getSelectedItems copies the picks out in ascending position order.
 */
public class CouponPickAdapter extends SimpleItemAdapter<Coupon> {
    private String type;
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat dateFormat;
    private int rentalColor = -1;
    private int chargeColor = -1;
    private int parkingColor = -1;
    private int invalidColor = -1;
    private int invalidWhiteColor = -1;
    /**
     * Keys are adapter positions, so a pick follows the row index rather than the coupon object
     * itself.
     */
    SparseArray<Coupon> selectedItems = new SparseArray<>(0);

    private PickFilter pickFilter;

    public CouponPickAdapter(Context context, String type) {
        super(context, R.layout.item_coupon_pick);
        this.type = type;
        rentalColor = getColor(R.color.color_text_coupon_rental_car);
        chargeColor = getColor(R.color.color_text_coupon_charge);
        parkingColor = getColor(R.color.color_text_coupon_parking);
        invalidColor = getColor(R.color.color_text_coupon_invalid);
        invalidWhiteColor = getColor(R.color.color_text_coupon_invalid_in_white);
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
    }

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
        CheckBox cb_pick = (CheckBox) holder.getViewById(R.id.cb_pick);

        // Checkbox state comes only from selectedItems, so a recycled row shows its own state each
        // time it is bound.
        cb_pick.setChecked(isSelected(holder.getPosition()));

        SpannableString span = new SpannableString("￥");
        span.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_balance.setText(span);
        //取整数
        if ("1".equals(type)){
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

        tv_coupon_status.setText("");
        applyTypeStyle(holder, type);
    }

    private void applyTypeStyle(ViewHolder holder, String type) {
        RelativeLayout rl_coupon_bg_top = (RelativeLayout) holder.getViewById(R.id.rl_coupon_bg_top);
        TextView tv_valid_until = (TextView) holder.getViewById(R.id.tv_valid_until);
        if ("1".equals(type)) {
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

    /**
     * Guards positions passed in by callers: with three coupons only 0, 1 and 2 are accepted, and
     * other values are ignored by setSelected and reported as not selected.
     */
    private boolean isValidPosition(int position) {
        return (position >= 0 && position < data.size());
    }

    public boolean isSelected(int position) {
        return (isValidPosition(position) && getSelectedItem(position) != null);
    }

    public void setSelected(int position, boolean add) {
        if (isValidPosition(position)) {
            // A pick the filter rejects falls through to the else branch and also removes any
            // existing pick at that position. With no filter, every pick is accepted. Picking a
            // position that is already picked replaces its entry.
            if (add && (pickFilter == null || pickFilter.accept(position, selectedItems))) {
                selectedItems.put(position, getItem(position));
            } else {
                selectedItems.delete(position);
            }
            // Redraws every row even when nothing changed, e.g. when deselecting a row that was
            // not picked.
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for any position that is not picked, which is what isSelected relies on.
     */
    public Coupon getSelectedItem(int index) {
        return selectedItems.get(index);
    }

    public List<Coupon> getSelectedItems() {
        List<Coupon> selected = new ArrayList<>();
        final int count = selectedItems.size();
        // SparseArray keeps its keys sorted, so picks made at positions 3 and then 1 come back as
        // position 1, then 3.
        for (int i = 0; i < count; i++) {
            selected.add(selectedItems.valueAt(i));
        }
        return selected;
    }

    /**
     * Does not redraw; the checkboxes change only on the next bind.
     */
    public void clearSelection() {
        selectedItems.clear();
    }

    public void setPickFilter(PickFilter filter) {
        this.pickFilter = filter;
    }

    /**
     * Called before each new pick with the candidate position and the current picks, which do not
     * yet include it; returning false refuses the pick.
     */
    public interface PickFilter {
        boolean accept(int checkedPosition, SparseArray<Coupon> selectedItems);
    }
}
