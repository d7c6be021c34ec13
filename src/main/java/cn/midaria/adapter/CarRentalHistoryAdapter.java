/*
 * Binds each rental order into a history row showing car number, model, status, amount, pickup and
 * return details and badge icons, plus an optional checkbox for selecting several rows. Checked
 * state is stored on the OrderDetail3 objects through their check flag, not on the views, so it
 * survives row recycling and can be read back through getItems. The base class calls convert for
 * each row. Row taps, long presses and taps on the lucky-money icon all go to one
 * OnItemActionListener, tagged ACTION_ITEM, ACTION_LONG_PRESS or ACTION_MONEY. setSelectAll and
 * setCheckable change flags that convert reads on its next bind.
 */
package cn.midaria.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.adapter.list.SimpleItemAdapter;
import cn.midaria.adapter.list.base.ViewHolder;
import cn.midaria.model.OrderDetail3;
import cn.midaria.util.ImageUtils;
import cn.midaria.util.StringUtil;

import java.util.List;

@SuppressWarnings("deprecation")
public class CarRentalHistoryAdapter extends SimpleItemAdapter<OrderDetail3> {
    /**
     * Action codes passed as the first argument of onItemAction, so a single listener can tell
     * which part of the row was used.
     */
    public static final int ACTION_ITEM = 0;
    public static final int ACTION_MONEY = 1;
    public static final int ACTION_LONG_PRESS = 2;
    /**
     * Held apart from the base class's context; convert uses both for resource lookups.
     */
    private Context context2;
    /**
     * Controls whether every row shows its checkbox on the next bind; changed through
     * setCheckable.
     */
    private Boolean checkable = false;
    /**
     * While true, convert marks each item it binds as checked, including items added after
     * setSelectAll(true) was called, until setSelectAll(false).
     */
    private boolean selectAll = false;
    private OnItemActionListener listener;

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public CarRentalHistoryAdapter(Context context, Boolean checkable) {
        super(context, R.layout.item_fragment_car_rental_history);
        this.context2 = context;
        this.checkable = checkable;
    }

    public void setCheckable(Boolean checkable) {
        this.checkable = checkable;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void convert(ViewHolder holder, final OrderDetail3 item) {
        final RelativeLayout checkBoxLayout = holder.getViewById(R.id.rlCheckBox);
        final RelativeLayout itemLayout = holder.getViewById(R.id.rlItemView);
        final CheckBox checkBox = holder.getViewById(R.id.rbCheck);
        RelativeLayout layoutTop = holder.getViewById(R.id.rlTop);
        TextView carNum = holder.getViewById(R.id.tvCarNum);
        TextView orderStatus = holder.getViewById(R.id.tvPayStatus);
        ImageView amdImage = holder.getViewById(R.id.amdImage);
        TextView orderMoney = holder.getViewById(R.id.tvMoney);
        TextView itemCarType = holder.getViewById(R.id.tvCarType);
        ImageView imgLuckyMoney = holder.getViewById(R.id.imgLuckyMoney);

        // 领取人
        TextView getName = holder.getViewById(R.id.tv_history_get_name);
        // 领取时间
        TextView getTime = holder.getViewById(R.id.tv_history_get_time);
        // 归还人
        TextView retName = holder.getViewById(R.id.tv_history_return_name);
        // 归还时间
        TextView retTime = holder.getViewById(R.id.tv_history_return_time);
        // 箭头
        ImageView imgReturn = holder.getViewById(R.id.img_return);
        // 取车标志
        ImageView imgGet = holder.getViewById(R.id.iv_get);
        // 出行信息
        RelativeLayout rlHistroyTravel = holder.getViewById(R.id.rl_histroy_travel);
        // 企业帮办
        ImageView is_company = holder.getViewById(R.id.iv_company);
        // 优惠类型
        ImageView favorableType = holder.getViewById(R.id.iv_favorable_type);


        carNum.setText(item.getCarNumber());
        Double money = item.getPayMoney();
        // Zero or negative amounts are shown as 0; for example a pay amount of -3.5 is formatted
        // as 0.0.
        if (money <= 0) {
            money = 0.0;
        }
        String itemStatus = item.getOrderStatus();
        itemCarType.setText(item.getManufacturerName() + item.getTypeName());
        // Cancelled orders get the cancel-styled top background and an empty amount. Every other
        // status shows the formatted amount with a 元 suffix, and the literal status "已付费" is
        // shortened to "已付" while other statuses show unchanged.
        if ("已取消".equals(itemStatus)) {
            orderStatus.setText("已取消");
            layoutTop.setBackground(context.getResources().getDrawable(R.drawable.rectangle_up_cancel));
            orderMoney.setText("");
        } else {
            layoutTop.setBackground(context.getResources().getDrawable(R.drawable.rectangle_up));
            orderStatus.setText(itemStatus.equals("已付费") ? "已付" : itemStatus);
            orderMoney.setText(StringUtil.formatMoney(money) + "元");
        }

        // 如果是个人用户显示图标 否 不显示
        if (UserSession.getInstance().isPersonalUser()) {
            // 是否分享状态
            if ("1".equals(item.getRedShare())) {
                imgLuckyMoney.setVisibility(View.VISIBLE);
            } else {
                imgLuckyMoney.setVisibility(View.GONE);
            }
        } else {
            imgLuckyMoney.setVisibility(View.GONE);
        }

        if (checkable) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // 全选
        if (selectAll && !item.getIsCheckButton()) {
            item.setIsCheckButton(selectAll);
        }
        // The box always mirrors the item's stored flag, so a recycled view never keeps the
        // previous row's check.
        checkBox.setChecked(item.getIsCheckButton());

        // Tapping the checkbox area flips both the item's flag and the box; no listener is told. A
        // new click listener is created on every bind and captures the current item, so a recycled
        // view updates the right order.
        checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    item.setIsCheckButton(false);
                    checkBox.setChecked(false);
                } else {
                    item.setIsCheckButton(true);
                    checkBox.setChecked(true);
                }
            }
        });

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(ACTION_ITEM, item);
                }
            }
        });

        itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemAction(ACTION_LONG_PRESS, item);
                }
                // Returning true consumes the long press, so the row's click listener does not
                // also fire when the finger lifts.
                return true;
            }
        });

        // 红包标签
        imgLuckyMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(ACTION_MONEY, item);
                }
            }
        });

        // Loads the item's image URL into the row's image view on every bind, replacing whatever
        // the recycled view showed.
        ImageUtils.displayImage(item.getFastdfsUrl(),amdImage);
        // 取消订单 领取人时间显示创建时间
        if ("已取消".equals(itemStatus)) {
            // Both branches set every pickup and return field because views are reused. Cancelled
            // rows show the creation time in the pickup slot, use the body text color, hide the
            // arrow and pickup mark with INVISIBLE (their space stays) and blank the return
            // fields.
            getName.setTextColor(context2.getResources().getColor(R.color.cui_body_text_color));
            getName.setText(item.getRelityGetName());
            getTime.setText(item.getCreatedTime());

            imgReturn.setVisibility(View.INVISIBLE);
            imgGet.setVisibility(View.INVISIBLE);
            retName.setText("");
            retTime.setText("");
        } else {
            imgReturn.setVisibility(View.VISIBLE);
            imgGet.setVisibility(View.VISIBLE);


            getName.setTextColor(context2.getResources().getColor(R.color.cui_heading_text_color_blue));
            getName.setText(item.getRelityGetName());
            getTime.setText(item.getRealityGetTime());
            retName.setText(item.getRelityReturnName());
            retTime.setText(item.getRealityReturnTime());
        }

        // The company and discount badges show only when order type or price type equals the
        // string "5"; any other value hides them.
        if (item.getOrderType().equals("5")) {
            is_company.setVisibility(View.VISIBLE);
        } else {
            is_company.setVisibility(View.GONE);
        }

        if (item.getPriceType().equals("5")) {
            favorableType.setVisibility(View.VISIBLE);
        } else {
            favorableType.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the same list object the adapter binds from, so callers see the current check flags
     * set by the rows.
     */
    public List<OrderDetail3> getItems() {
        return this.data;
    }

    /**
     * Parses a money string, giving 0.0 for empty text, the literal "null" or any parse failure;
     * "12.5" yields 12.5 and "abc" yields 0.0.
     */
    private Double toDouble(String str) {
        Double money;
        if (TextUtils.isEmpty(str)) {
            money = 0.0;
        } else if (str.equals("null")) {
            money = 0.0;
        } else {
            try {
                money = Double.parseDouble(str);
            } catch (Exception e) {
                money = 0.0;
            }
        }
        return money;
    }

    /**
     * Writes the flag onto every item currently held and remembers it for later binds. It does not
     * call notifyDataSetChanged, so rows already on screen change only when they are bound again.
     */
    public void setSelectAll(boolean b) {
        this.selectAll = b;
        for (int i = 0; i < this.getCount(); i++) {
            this.getItem(i).setIsCheckButton(selectAll);
        }
    }

    /**
     * Implemented by the host screen; action is one of the ACTION_ constants and item is the order
     * of the row that was used.
     */
    public interface OnItemActionListener {
        void onItemAction(int action, OrderDetail3 item);
    }
}
