/*
 * Connects the order activity's view fields to the views in its layout, and later disconnects
 * them. bind hands the target, a Finder and the view source to a Bindings object. Its constructor
 * looks up each ID in the source and stores the typed view in the matching field of the target.
 * The returned Unbinder's unbind sets those same fields back to null. The field list here must
 * match the @BindView fields in the activity, and unbind may run only once per bind.
 */
package cn.midaria.activity;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;
import cn.midaria.widget.roundedimageview.RoundedImageView;

public class RentCarPlaceAnOrderActivity$$ViewBinder<T extends RentCarPlaceAnOrderActivity> implements ViewBinder<T> {
  /**
   * Each call builds a fresh Bindings, so binding twice yields two independent unbinders that both
   * point at the same target.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new Bindings<>(target, finder, source);
  }

  /**
   * Holds the target only between binding and unbinding; the null reference left after unbind is
   * what marks the bindings as cleared.
   */
  protected static class Bindings<T extends RentCarPlaceAnOrderActivity> implements Unbinder {
    protected T target;

    protected Bindings(T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType looks up the ID in the source and casts the view to the given
      // class. A missing view or a wrong type fails the bind with an error naming the quoted
      // field, so every ID here must exist in the layout the source carries.
      target.llEnterprise = finder.findRequiredViewAsType(source, R.id.ll_enterprise_layout, "field 'llEnterprise'", LinearLayout.class);
      target.cbEnterprise = finder.findRequiredViewAsType(source, R.id.cb_enterprise, "field 'cbEnterprise'", CheckBox.class);
      target.ivCar = finder.findRequiredViewAsType(source, R.id.iv_car_rent, "field 'ivCar'", RoundedImageView.class);
      target.tvPlate = finder.findRequiredViewAsType(source, R.id.tv_plate_rent, "field 'tvPlate'", TextView.class);
      target.tvBattery = finder.findRequiredViewAsType(source, R.id.tv_rent_battery, "field 'tvBattery'", TextView.class);
      target.tvCarinfo = finder.findRequiredViewAsType(source, R.id.tv_rent_CarIndo, "field 'tvCarinfo'", TextView.class);
      target.tvCount = finder.findRequiredViewAsType(source, R.id.tv_place_an_order_count, "field 'tvCount'", Button.class);
      target.tvInfo1 = finder.findRequiredViewAsType(source, R.id.tv_rent_info1, "field 'tvInfo1'", TextView.class);
      target.tvInfo2 = finder.findRequiredViewAsType(source, R.id.tv_rent_info2, "field 'tvInfo2'", TextView.class);
      target.tvInfo3 = finder.findRequiredViewAsType(source, R.id.tv_rent_info3, "field 'tvInfo3'", TextView.class);
      target.tvImageCount = finder.findRequiredViewAsType(source, R.id.tv_image_count, "field 'tvImageCount'", TextView.class);
      target.ivHelp = finder.findRequiredViewAsType(source, R.id.iv_insurance_help, "field 'ivHelp'", ImageView.class);
      target.mNoDataView = finder.findRequiredViewAsType(source, R.id.rl_no_data_view, "field 'mNoDataView'", RelativeLayout.class);
      target.mBtAgainLoad = finder.findRequiredViewAsType(source, R.id.bt_again_load, "field 'mBtAgainLoad'", Button.class);
      target.tvNormTitle = finder.findRequiredViewAsType(source, R.id.tv_norm, "field 'tvNormTitle'", TextView.class);
      target.tvTypeName = finder.findRequiredViewAsType(source, R.id.tv_type_name, "field 'tvTypeName'", TextView.class);
      target.tvCorporateUserTitle = finder.findRequiredViewAsType(source, R.id.tv_corporate_user_title, "field 'tvCorporateUserTitle'", TextView.class);
      // This is the only field declared as a plain View, so no cast is needed and findRequiredView
      // is used instead.
      target.viewDividerCombo = finder.findRequiredView(source, R.id.view_divider_combo, "field 'viewDividerCombo'");
      target.llselectOtheNorm = finder.findRequiredViewAsType(source, R.id.ll_select_other_norm, "field 'llselectOtheNorm'", LinearLayout.class);
      target.cbSelectNormTariff = finder.findRequiredViewAsType(source, R.id.cb_select_norm_tariff, "field 'cbSelectNormTariff'", CheckBox.class);
      target.cbselectFavorable = finder.findRequiredViewAsType(source, R.id.checkbox_select_favorable, "field 'cbselectFavorable'", CheckBox.class);
      target.rlCbSelectFavorable = finder.findRequiredViewAsType(source, R.id.rl_cb_select_favorable, "field 'rlCbSelectFavorable'", RelativeLayout.class);
      target.llSelectOtherCombo = finder.findRequiredViewAsType(source, R.id.ll_select_other_combo, "field 'llSelectOtherCombo'", LinearLayout.class);
      target.tvFavorablePrice = finder.findRequiredViewAsType(source, R.id.tv_favorable_price, "field 'tvFavorablePrice'", TextView.class);
      target.tvFavorablePriceHide = finder.findRequiredViewAsType(source, R.id.tv_favorable_price_hide, "field 'tvFavorablePriceHide'", TextView.class);
      target.ivFavorableHelp = finder.findRequiredViewAsType(source, R.id.iv_favorable_help, "field 'ivFavorableHelp'", ImageView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind, or one after the bindings were cleared, throws instead of silently doing
      // nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Clearing every field drops the activity's references to its views. Any code that touches
      // these fields after unbind sees null.
      target.llEnterprise = null;
      target.cbEnterprise = null;
      target.ivCar = null;
      target.tvPlate = null;
      target.tvBattery = null;
      target.tvCarinfo = null;
      target.tvCount = null;
      target.tvInfo1 = null;
      target.tvInfo2 = null;
      target.tvInfo3 = null;
      target.tvImageCount = null;
      target.ivHelp = null;
      target.mNoDataView = null;
      target.mBtAgainLoad = null;
      target.tvNormTitle = null;
      target.tvTypeName = null;
      target.tvCorporateUserTitle = null;
      target.viewDividerCombo = null;
      target.llselectOtheNorm = null;
      target.cbSelectNormTariff = null;
      target.cbselectFavorable = null;
      target.rlCbSelectFavorable = null;
      target.llSelectOtherCombo = null;
      target.tvFavorablePrice = null;
      target.tvFavorablePriceHide = null;
      target.ivFavorableHelp = null;

      // Dropping the target last lets the check above detect repeated unbinding.
      this.target = null;
    }
  }
}
