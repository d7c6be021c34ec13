/*
 * Shows a full-screen cost breakdown from an AccountResult, reusing the rental order detail
 * layout. initView looks up the label and amount views, takes the OrderDetail from the result's
 * data, and fills in the description, starting price, mileage, duration, total and fee rows. Each
 * amount row goes through bindRow, which hides zero amounts, and the close button dismisses the
 * popup.
 */
package cn.midaria.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.model.AccountResult;
import cn.midaria.model.OrderDetail;
import cn.midaria.util.DateUtil;
import cn.midaria.util.StringUtil;

/**
 * 订单详情页订单显示的PopupWindow
 */
public class RentOrderInfoPopup extends PopupWindow {

  /**
   * Fields ending in Hide receive a row's label and their partners receive the amount, matching
   * bindRow's tv1 and tv2. Each Layout field is the container that bindRow shows or hides.
   */
  private TextView discountHide, discountText, penaltyText, penaltyHide, otherHide, otherText;

  private TextView insuranceHide, insuranceText, maintainHide, maintainText, kmHide;

  private TextView festivalHide, festivalText, timeHide, timeText, totalText;

  private TextView favorableHide, knowButton, rentalText;

  private RelativeLayout penaltyLayout, otherLayout, insuranceLayout, maintainLayout,
      festivalLayout, discountLayout;

  private LinearLayout contentView;
  /**
   * Source data. A null result or a null order detail leaves every row at its layout visibility.
   */
  private AccountResult rentOrder;
  private Context context;

  /**
   * Fills the window, takes focus and disables outside touches. The content is built once here
   * from the result passed in.
   */
  public RentOrderInfoPopup(Context context, AccountResult rentOrder) {
    super(context);
    this.context = context;
    this.rentOrder = rentOrder;
    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    setOutsideTouchable(false);
    setFocusable(true);
    setBackgroundDrawable(null);
    initView();
  }

  private void initView() {
    // Inflates the same layout as RentOrderDetailPopup, so the view ids below match that class.
    contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_rent_order_detial, null);
    totalText = (TextView) contentView.findViewById(R.id.tv_order_detial_total);
    kmHide = (TextView) contentView.findViewById(R.id.tv_km_hide);
    rentalText = (TextView) contentView.findViewById(R.id.tv_order_detial_rental);
    timeHide = (TextView) contentView.findViewById(R.id.tv_time_hide);
    timeText = (TextView) contentView.findViewById(R.id.tv_order_detial_time);
    insuranceLayout = (RelativeLayout) contentView.findViewById(R.id.rl_insurance_view);
    insuranceHide = (TextView) contentView.findViewById(R.id.tv_order_detial_insurance_hide);
    insuranceText = (TextView) contentView.findViewById(R.id.tv_order_detial_insurance);
    maintainLayout = (RelativeLayout) contentView.findViewById(R.id.rl_maintain_view);
    maintainHide = (TextView) contentView.findViewById(R.id.tv_order_detial_maintain_hide);
    maintainText = (TextView) contentView.findViewById(R.id.tv_order_detial_maintain);
    festivalLayout = (RelativeLayout) contentView.findViewById(R.id.rl_festival_view);
    festivalHide = (TextView) contentView.findViewById(R.id.tv_order_detial_festival_hide);
    festivalText = (TextView) contentView.findViewById(R.id.tv_order_detial_festival);
    penaltyLayout = (RelativeLayout) contentView.findViewById(R.id.rl_pentalty_view);
    penaltyHide = (TextView) contentView.findViewById(R.id.tv_order_other_pentalty_hide);
    penaltyText = (TextView) contentView.findViewById(R.id.tv_order_other_pentalty);
    otherLayout = (RelativeLayout) contentView.findViewById(R.id.rl_othet_view);
    otherHide = (TextView) contentView.findViewById(R.id.tv_order_detial_other_hide);
    otherText = (TextView) contentView.findViewById(R.id.tv_order_detial_other);
    favorableHide = (TextView) contentView.findViewById(R.id.tv_favorable_hide);
    knowButton = (TextView) contentView.findViewById(R.id.tv_order_detial_iknow);
    discountLayout = (RelativeLayout) contentView.findViewById(R.id.rl_view_discount);
    discountHide = (TextView) contentView.findViewById(R.id.tv_discount_hide);
    discountText = (TextView) contentView.findViewById(R.id.tv_order_detial_discount);
    RelativeLayout rlKmView = (RelativeLayout) contentView.findViewById(R.id.rl_km_view);
    RelativeLayout rlTravel = (RelativeLayout) contentView.findViewById(R.id.rl_travel_tiem_view);
    RelativeLayout rlExpenses = (RelativeLayout) contentView.findViewById(R.id.rl_lowest_expense);
    TextView tvExpensesHide = (TextView) contentView.findViewById(R.id.tv_lowest_expense_hide);
    TextView tvExpenses = (TextView) contentView.findViewById(R.id.tv_lowest_expense);
    TextView tvDescribe = (TextView) contentView.findViewById(R.id.tv_info_describe);

    if (this.rentOrder != null) {
      // The detail is reached through getData(). A null detail skips all filling, but the close
      // button is still wired.
      OrderDetail cost = this.rentOrder.getData().getOrderDetail();
      if (cost != null) {
        // calType "2" shows the supplied description, and any other non-empty value clears it. An
        // empty or null value leaves the layout text in place.
        if (!TextUtils.isEmpty(cost.getCalType())) {
          if (cost.getCalType().equals("2")) {
            tvDescribe.setText(cost.getDescribe());
          } else {
            tvDescribe.setText("");
          }
        }
        double startPrice = StringUtil.toDouble(cost.getStartingPrice());//起步限价
        double totleCost = StringUtil.toDouble(cost.getKmsCost()) + StringUtil.toDouble(cost.getTimeCost());

        // Starting price, mileage and time rows are bound independently, each shown only when its
        // amount is non-zero. For example, a km cost of 0 hides the mileage row even when the
        // starting-price row is shown.
        bindRow("起步价", cost.getStartingPrice(), tvExpensesHide, tvExpenses, rlExpenses);
        bindRow("里程" + "(" + cost.getKms() + "公里" + ")", cost.getKmsCost(), kmHide, rentalText, rlKmView);
        // The duration label is the span between getRealityGetTime and getRealityReturnTime, as
        // formatted by DateUtil.formatMinutesBetween.
        bindRow("时长" + "(" + DateUtil.formatMinutesBetween(cost.getRealityGetTime(), cost.getRealityReturnTime()) + ")", cost.getTimeCost(), timeHide, timeText, rlTravel);

        // The total is the supplied string, not a sum of the visible rows.
        totalText.setText(cost.getTotalCost());
        bindRow("保险费", cost.getInsuranceCost(), insuranceHide, insuranceText, insuranceLayout);
        bindRow("维修费", cost.getMaintenanceCost(), maintainHide, maintainText, maintainLayout);
        bindRow("溢价", cost.getFestivalCost(), festivalHide, festivalText, festivalLayout);
        bindRow("额外费用", cost.getPenaltyCost(), penaltyHide, penaltyText, penaltyLayout);
        // The discount row's label comes from the data rather than from a fixed string.
        bindRow(cost.getCityDiscountDes(), cost.getCityDiscountCost(), discountHide, discountText, discountLayout);
        bindRow("其他", cost.getOtherCost(), otherHide, otherText, otherLayout);
      }
    }
    // Wired regardless of the data, so the popup can always be closed from its button.
    knowButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        RentOrderInfoPopup.this.dismiss();
      }
    });

    setContentView(contentView);
  }

  /**
   * Parses text2; exactly zero hides rl. Otherwise rl is made visible, text1 goes into tv1, and
   * text2 with 元 goes into tv2, so "7.5" becomes "7.5元". Both outcomes set visibility, so rows
   * hidden in the layout can appear.
   */
  private void bindRow(String text1, String text2, TextView tv1, TextView tv2,
                       RelativeLayout rl) {
    double v = StringUtil.toDouble(text2);
    if (v == 0) {
      rl.setVisibility(View.GONE);
    } else {
      rl.setVisibility(View.VISIBLE);
      tv1.setText(text1);
      tv2.setText(text2 + "元");
    }
  }
}
