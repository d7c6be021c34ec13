/*
 * Builds a full-screen fare breakdown popup from a PriceResponse.PriceDetail. The constructor
 * configures the window, then initView inflates the layout and fills in the total, the
 * description, one row per cost item and the joined discount notes, and finally installs the
 * inflated tree as content. Each cost row goes through bindRow, which hides the row when its
 * amount parses to zero. The kept state is the context, the detail and the views, and the content
 * is built once in the constructor.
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
import cn.midaria.model.response.PriceResponse;
import cn.midaria.util.StringUtil;

import java.util.ArrayList;

/**
 * 计费查询显示的PopupWindow
 */

public class BillingQueryPopup extends PopupWindow {

  private LinearLayout contentView;
  private Context context;

  /**
   * Price data to render. When null, every cost row keeps the visibility set in the layout, and
   * only the discount text is cleared.
   */
  private PriceResponse.PriceDetail detail;


  private TextView knowButton;

  /**
   * Fills the whole window, takes focus and disables outside touches. initView then builds and
   * installs the content in one pass.
   */
  public BillingQueryPopup(Context context, PriceResponse.PriceDetail detail) {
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

    contentView =
        (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_pop_biling_query, null);
    knowButton = (TextView) contentView.findViewById(R.id.tv_order_detial_iknow);

    TextView totalText = (TextView) contentView.findViewById(R.id.tv_biling_total);

    // Each cost item is a container plus two TextViews: the view named with Hide receives the
    // label and its partner receives the amount, matching bindRow's tv1 and tv2.
    RelativeLayout kmViewRL = (RelativeLayout) contentView.findViewById(R.id.rl_km_view);
    TextView kmHide = (TextView) contentView.findViewById(R.id.tv_km);
    TextView rentalText = (TextView) contentView.findViewById(R.id.tv_order_detial_rental);

    RelativeLayout travelTiemViewRL =
        (RelativeLayout) contentView.findViewById(R.id.rl_travel_tiem_view);
    TextView timeHide = (TextView) contentView.findViewById(R.id.travel_tiem);
    TextView timeText = (TextView) contentView.findViewById(R.id.tv_order_detial_insurance);

    RelativeLayout viewDiscountRL = (RelativeLayout) contentView.findViewById(R.id.rl_view_discount);
    TextView discountHide = (TextView) contentView.findViewById(R.id.tv_discount_hide);
    TextView discountText = (TextView) contentView.findViewById(R.id.tv_order_detial_discount);

    RelativeLayout viewInsuranceRL =
        (RelativeLayout) contentView.findViewById(R.id.rl_view_insurance);
    TextView insuranceHide = (TextView) contentView.findViewById(R.id.tv_order_insurance_price_hide);
    TextView insuranceText = (TextView) contentView.findViewById(R.id.tv_order_insurance_price);

    RelativeLayout viewExceedPriceRL =
        (RelativeLayout) contentView.findViewById(R.id.rl_view_exceed_price);
    TextView festivalHide = (TextView) contentView.findViewById(R.id.tv_order_exceed_price_hide);
    TextView festivalText = (TextView) contentView.findViewById(R.id.tv_order_exceed_price);

    RelativeLayout otherViewRL = (RelativeLayout) contentView.findViewById(R.id.rl_othet_view);
    TextView otherHide = (TextView) contentView.findViewById(R.id.tv_order_detial_other_hide);
    TextView otherText = (TextView) contentView.findViewById(R.id.tv_order_detial_other);

    RelativeLayout pentaltyViewRL = (RelativeLayout) contentView.findViewById(R.id.rl_pentalty_view);
    TextView penaltyHide = (TextView) contentView.findViewById(R.id.tv_order_other_pentalty_hide);
    TextView penaltyText = (TextView) contentView.findViewById(R.id.tv_order_other_pentalty);

    RelativeLayout maintainViewRL = (RelativeLayout) contentView.findViewById(R.id.rl_maintain_view);
    TextView maintainHide = (TextView) contentView.findViewById(R.id.tv_order_detial_maintain_hide);
    TextView maintainText = (TextView) contentView.findViewById(R.id.tv_order_detial_maintain);

    TextView viewFavorableHideTV = (TextView) contentView.findViewById(R.id.tv_favorable_hide);

    RelativeLayout rlExpenses = (RelativeLayout) contentView.findViewById(R.id.rl_lowest_expense);
    TextView tvExpensesHide = (TextView) contentView.findViewById(R.id.tv_lowest_expense_hide);
    TextView tvExpenses = (TextView) contentView.findViewById(R.id.tv_lowest_expense);

    TextView tvDescribe = (TextView) contentView.findViewById(R.id.text_view_describe);

    if (this.detail != null) {

      // The total is shown exactly as supplied and is not recomputed from the rows below.
      totalText.setText(detail.getTotalCost());

      double startPrice = StringUtil.toDouble(detail.getStartingPrice());//起步限价

      // Mileage and time costs are summed to decide which rows appear. For example, a km cost of
      // 3.5 and a time cost of 4.0 give 7.5, and with a starting price of 10 the minimum-charge
      // branch below is taken.
      double totleCost = StringUtil.toDouble(detail.getKmsCost()) + StringUtil.toDouble(detail.getTimeCost());

      // The description is shown only when calType is "2". Any other non-empty type clears it, and
      // an empty or null type leaves the layout's text untouched.
      if (!TextUtils.isEmpty(this.detail.getCalType())) {
        if (this.detail.getCalType().equals("2")) {
          tvDescribe.setText(this.detail.getDescribe());
        } else {
          tvDescribe.setText("");
        }
      }
      // Below the starting price, the km and time rows are hidden and a single minimum-charge row
      // shows the starting price instead. Otherwise that row is hidden, and km and time are bound
      // with the distance and duration in their labels.
      if (totleCost < startPrice) {
        kmViewRL.setVisibility(View.GONE);
        travelTiemViewRL.setVisibility(View.GONE);
        bindRow("最低消费", detail.getStartingPrice(), tvExpensesHide, tvExpenses, rlExpenses);

      } else {
        rlExpenses.setVisibility(View.GONE);
        bindRow("里程" + "(" + detail.getRunKm() + "公里" + ")", detail.getKmsCost(), kmHide, rentalText, kmViewRL);
        bindRow("时长" + "(" + detail.getRunTime() + ")", detail.getTimeCost(), timeHide, timeText, travelTiemViewRL);
      }
      // These rows are bound in both branches, and each one hides itself when its amount is zero.
      bindRow("额外费用", detail.getPenaltyCost(), penaltyHide, penaltyText, pentaltyViewRL);
      bindRow("维修费", detail.getMaintenanceCost(), maintainHide, maintainText, maintainViewRL);
      bindRow("其他", detail.getOtherCost(), otherHide, otherText, otherViewRL);
      bindRow("保险费", detail.getInsuranceCost(), insuranceHide, insuranceText, viewInsuranceRL);
      bindRow("溢价", detail.getFestivalCost(), festivalHide, festivalText, viewExceedPriceRL);
      // The discount row takes its label from the data rather than from a fixed string.
      bindRow(detail.getCityDiscountDes(), detail.getCityDiscountCost(), discountHide, discountText, viewDiscountRL);
    }
    // Notes are joined with newlines and no trailing separator, so ["A", "B"] becomes "A\nB". A
    // null detail, a null list or an empty list clears the text.
    ArrayList<String> list = detail != null ? detail.getDiscountDesList() : null;
    if (list != null && list.size() > 0) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < list.size(); i++) {
        sb.append(list.get(i));
        // Breaking after the last entry keeps a separator from being appended at the end.
        int n = i + 1;
        if (n == list.size()) {
          break;
        }
        sb.append("\n");
      }

      viewFavorableHideTV.setText(sb);
    } else {

      viewFavorableHideTV.setText("");
    }

    // The close button is the only control wired here, and it dismisses the popup.
    knowButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        BillingQueryPopup.this.dismiss();
      }
    });

    // Content is set only after all views are filled, so the window receives the finished tree.
    setContentView(contentView);
  }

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
