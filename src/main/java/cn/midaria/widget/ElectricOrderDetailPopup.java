/*
 * Shows a full-screen summary of a charging order from a ChargeOrderDetail. The constructor
 * configures the window, and initView fills in the duration, a total computed from two cost
 * fields, and rows for energy, cost and service cost. Each row is hidden when its value is zero,
 * through bindRow, and the close button dismisses the popup.
 */
package cn.midaria.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.model.ChargeOrderDetail;
import cn.midaria.util.DateUtil;
import cn.midaria.util.StringUtil;

/**
 * 充电订单详情页订单显示的PopupWindow
 */
public class ElectricOrderDetailPopup extends PopupWindow {

  private LinearLayout contentView;
  private Context context;

  private ChargeOrderDetail detail;

  private TextView totalText;
  private TextView costText;
  private TextView serverText;
  private TextView infoText;
  private TextView eqText;
  private TextView knowButton;

  public ElectricOrderDetailPopup(Context context, ChargeOrderDetail detail) {
    super(context);
    this.context = context;
    this.detail = detail;
    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    setOutsideTouchable(false);
    setFocusable(true);
    setBackgroundDrawable(null);

    initView();
  }

  private void initView() {


    contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_electric_order_detail, null);
    totalText = (TextView) contentView.findViewById(R.id.tv_order_detial_total);
    infoText = (TextView) contentView.findViewById(R.id.tv_order_detial_info);
    knowButton = (TextView) contentView.findViewById(R.id.tv_order_detial_iknow);
    eqText = (TextView) contentView.findViewById(R.id.tv_order_detial_eq);
    costText = (TextView) contentView.findViewById(R.id.tv_order_detial_cost);
    serverText = (TextView) contentView.findViewById(R.id.tv_order_detial_server);
    RelativeLayout eqViewRL = (RelativeLayout) contentView.findViewById(R.id.rl_eq_view);
    RelativeLayout costViewRL = (RelativeLayout) contentView.findViewById(R.id.rl_cost_view);
    RelativeLayout serverViewRL = (RelativeLayout) contentView.findViewById(R.id.rl_server_view);

    if (detail != null) {

      // getChargingTime must parse as a long, or Long.parseLong throws. The parsed value is
      // multiplied by 60 before formatting, so 90 becomes 5400.
      infoText.setText("充电" + DateUtil.formatDurationLong(Long.parseLong(detail.getChargingTime()) * 60L));
      // Unlike the displayed rows, the total is computed here as cost plus service cost, for
      // example 12.3 + 2 = 14.3. The sum is then rounded and formatted by StringUtil.
      String totalPrice = StringUtil.formatMoney(
          StringUtil.roundMoney(Double.valueOf(StringUtil.toDouble(detail.getCost()) +
              StringUtil.toDouble(detail.getSparkingCost()))));
      totalText.setText(totalPrice);

      // Energy takes the 度 unit and both costs take 元. A value that parses to zero hides its row.
      bindRow(detail.getEQ(), eqText, eqViewRL, "度");
      bindRow(detail.getCost(), costText, costViewRL, "元");
      bindRow(detail.getSparkingCost(), serverText, serverViewRL, "元");
    }

    knowButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ElectricOrderDetailPopup.this.dismiss();
      }
    });

    setContentView(contentView);
  }

  /**
   * Hides the row when the value parses to exactly zero. Otherwise it shows the row and prints the
   * raw string followed by the unit, so "8.5" with 度 becomes "8.5度".
   */
  private void bindRow(String text, TextView tv, RelativeLayout rl, String unit) {
    double v = StringUtil.toDouble(text);
    if (v == 0) {
      rl.setVisibility(View.GONE);
    } else {
      rl.setVisibility(View.VISIBLE);
      tv.setText(text + unit);
    }
  }
}
