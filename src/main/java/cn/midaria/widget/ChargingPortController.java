/*
 * Drives a charging panel: it creates four port radio buttons once, fills them from a station
 * lookup, and reacts to the panel's two action buttons. Tag -1 opens the code scanner. Tag -2
 * takes the checked port and runs a chain of requests in order: checkMerchant, then
 * requestChargeSetup, then startCharging, ending on the order list. stationInfo is shared state:
 * loadStation sets it, reset clears it, and the charge click needs it to be non-null. The loading
 * indicator is shown in checkMerchant and stays up until a later callback in the chain dismisses
 * it.
 */
package cn.midaria.widget;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.activity.BaseActivity;
import cn.midaria.activity.AgreementDialogActivity;
import cn.midaria.activity.MipcaActivityCapture;
import cn.midaria.activity.OrderListTabActivity;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.BookingControl;
import cn.midaria.model.ContractNotice;
import cn.midaria.model.DeviceInfoResponse;
import cn.midaria.model.DeviceInfoResponse.DeviceInfo;
import cn.midaria.net.RequestCallback;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargingPortController {

  /**
   * Fixed at four buttons, and setupPort has one case for each index from 0 to 3.
   */
  private static final int PORT_COUNT = 4;
  private BaseActivity activity;
  private ChargingPanel panel;
  /**
   * Filled once in the constructor and reused on every reset and rebind. Button i shows the i-th
   * port in the server's port list.
   */
  private List<View> portViews = new ArrayList<>();
  /**
   * 充电桩
   */
  private DeviceInfo stationInfo;
  /**
   * 按钮点击事件
   */
  private ChargingPanel.OnFunClickListener funClickListener;

  public ChargingPortController(BaseActivity context,
      ChargingPanel panel) {
    if (context == null || panel == null) {
      throw new NullPointerException("Context or view is null");
    }
    this.activity = context;
    this.panel = panel;
    // Only tags -1 and -2 get built-in handling. Any other tag is just passed on to
    // funClickListener.
    this.panel.setOnFunClickListener(new ChargingPanel.OnFunClickListener() {
      @Override public void onFunClick(View view, int tag) {
        switch (tag) {

          // The scanner result comes back under request code 25 to the hosting activity's
          // onActivityResult, not to this controller.
          case -1:
            //扫码充电
            // 打开扫描界面扫描条形码或二维码
            Intent openCameraIntent =
                new Intent(ChargingPortController.this.activity, MipcaActivityCapture.class);
            ChargingPortController.this.activity.startActivityForResult(openCameraIntent, 25);
            break;

          case -2:
            // 点击充电口
            if (ChargingPortController.this.panel.getCheckedPortViewId() == -1) {
              ChargingPortController.this.activity
                  .showToast(ChargingPortController.this.activity, "请选择充电口");
              break;
            }
            View portView = ChargingPortController.this.panel.getCheckedPortView();
            // The tag is the PortInfo stored by bindPortView. setupPort sets it to null, so a
            // button that has not been bound from a station has no port info.
            DeviceInfo.PortInfo portInfo = (DeviceInfo.PortInfo) portView.getTag();
            if (portInfo == null || stationInfo == null) {
              Log.d("TAGA", "Port info is null");
              break;
            }
            checkMerchant(stationInfo, portInfo);
            break;
        }

        // Each break above only leaves the switch, so the outside listener is still called after
        // an early exit, for example when no port was chosen.
        if (funClickListener != null) {
          funClickListener.onFunClick(view, tag);
        }
      }
    });

    // Add RadioButton views
    for (int i = 0; i < PORT_COUNT; i++) {
      // The button is inflated with no parent, so its layout params are set here. A weight of 1 on
      // each button shares the group's width evenly among the four.
      RadioButton radioButton =
          (RadioButton) LayoutInflater.from(this.activity)
              .inflate(R.layout.item_charging_port, null);
      RadioGroup.LayoutParams params =
          new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      params.weight = 1;
      params.gravity = Gravity.LEFT;

      radioButton.setLayoutParams(params);
      portViews.add(radioButton);
    }

    // Must run after the loop, because setupPort reads buttons from portViews by index.
    resetPanel();
  }

  /**
   * 重置按钮状态
   */
  private void resetPanel() {
    // Clears the panel, then adds the buttons back in index order, so panel position matches the
    // list index.
    this.panel.clearPortViews();

    // 重置左右充电口
    for (int i = 0; i < PORT_COUNT; i++) {
      setupPort(i);
    }
  }

  /**
   * Puts one button back to its default state: disabled, with no tag, unchecked, and with a fixed
   * id. The fixed id is what getCheckedPortViewId returns. Even indexes get the 32A look and odd
   * indexes the 16A look.
   */
  private void setupPort(int idx) {
    RadioButton rb = (RadioButton) portViews.get(idx);
    rb.setEnabled(false);
    rb.setTag(null);
    rb.setChecked(false);
    switch (idx) {
      case 0:
        // 左32
        rb.setId(R.id.charge_panel_port_view_1);
        rb.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_seven_port, 0, 0);
        rb.setText("左 32A");
        break;
      case 1:
        // 左16
        rb.setId(R.id.charge_panel_port_view_2);
        rb.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_three_port, 0, 0);
        rb.setText("左 16A");
        break;
      case 2:
        // 右32
        rb.setId(R.id.charge_panel_port_view_3);
        rb.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_seven_port, 0, 0);
        rb.setText("右 32A");
        break;
      case 3:
        // 右16
        rb.setId(R.id.charge_panel_port_view_4);
        rb.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_three_port, 0, 0);
        rb.setText("右 16A");
        break;
    }

    // Add to panel
    panel.detachPortView(rb);
    // Called on every reset, even though the same button objects are reused each time.
    panel.addPortView(rb, idx);
  }

  // Reset slot status
  public void reset() {
    // Clean station
    stationInfo = null;

    // Change button status
    panel.setFunViewVisibility(View.GONE, -2);
    panel.setFunViewText(activity.getString(R.string.scan_charge), -1);

    // Clean slot
    resetPanel();
  }

  public void show() {
    // INVISIBLE and GONE both become VISIBLE. hide, on the other hand, only acts when the panel is
    // VISIBLE.
    if (panel.getVisibility() == View.GONE || panel.getVisibility() == View.INVISIBLE) {
      panel.setVisibility(View.VISIBLE);
    }
  }

  public void hide() {
    if (panel.getVisibility() == View.VISIBLE) {
      panel.setVisibility(View.GONE);
    }
  }

  public void setFunClickListener(ChargingPanel.OnFunClickListener funClickListener) {
    this.funClickListener = funClickListener;
  }

  /**
   * Fills button idx from one port. Plug type "三插" picks the three-port drawable; any other value,
   * null included, picks the seven-port drawable. For example, chargePara "16A" and label "左" give
   * the text "16A 左". The PortInfo is stored as the tag for the click handler to read.
   */
  private View bindPortView(int idx, DeviceInfo.PortInfo portInfo) {
    RadioButton rb = (RadioButton) portViews.get(idx);

    if ("三插".equals(portInfo.getPlugType())) {
      rb.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_three_port, 0, 0);
    } else {
      rb.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_seven_port, 0, 0);
    }
    rb.setEnabled(portInfo.isAvailable());
    rb.setText(portInfo.getChargePara() + " " + portInfo.getLabel());
    rb.setTag(portInfo);

    return rb;
  }

  /**
   * 获取充电桩
   * @param factoryNo
   */
  public void loadStation(String factoryNo) {
    // Asks the server whether the device's ports are in use, sending the session user id and the
    // scanned factory number.
    Map<String, String> map = new HashMap<String, String>();
    map.put("customerId", UserSession.getInstance().getUserId());
    map.put("factoryNo", factoryNo);
    MyApplication.getServiceManager().judgePortInUse(activity, map, new RequestCallback() {
      @Override public void onSuccess(BaseResponse data) {
        DeviceInfoResponse resp = (DeviceInfoResponse) data;
        List<DeviceInfo.PortInfo> portInfos = resp.getMap().getPortList();

        panel.setFunViewVisibility(View.VISIBLE, -2);
        panel.setFunViewText(ChargingPortController.this.activity.getString(R.string.scan), -1);

        // Stored for the charge click, which passes it on to checkMerchant.
        stationInfo = resp.getMap();

        // Clears the checked port before rebinding so a selection from an earlier station is not
        // carried over. Buttons beyond the returned port count are reset to their disabled default.
        panel.clearCheck();
        resetPanel();
        // Binds ports by list position. If fewer than four come back, the remaining buttons stay
        // in the disabled state that resetPanel just gave them.
        for (int i = 0; i < portInfos.size(); i++) {
          panel.refreshPortView(bindPortView(i, portInfos.get(i)));
        }
      }

      @Override public void showNetworkError(String code, String msg) {
        activity.showNetworkErrorToast(activity);
      }

      @Override public void showServerMessage(BaseResponse data) {
        try {
          String msg = new String(data.getMsg().getContent());
          activity.showToast(activity, msg);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, DeviceInfoResponse.class);
  }

  private void checkMerchant(final DeviceInfo stationInfo,
      final DeviceInfo.PortInfo portInfo) {
    // The merchant id comes from the chosen port, not from the station.
    final String merchantId = portInfo.getMerchantId();
    Map<String, String> params = new HashMap<>();
    params.put("merchantId", merchantId);
    activity.showLoading();
    MyApplication.getServiceManager()
        .findMerchantAgreement(activity, params, new RequestCallback() {
          @Override public void onSuccess(BaseResponse data) {
            try {
              final ContractNotice notice = (ContractNotice) data;
              // Only the exact value "no" sends the user to the agreement screen. Any other value,
              // null included, goes straight on to create the order.
              if ("no".equals(notice.getIsRead())) {
                activity.dismissLoading();
                Intent intent =
                    new Intent(activity, AgreementDialogActivity.class);
                intent.putExtra("comeFrom", 3);
                Bundle bundle = new Bundle();
                bundle.putString("contractNO", notice.getContractNO());
                bundle.putString("merchantId", merchantId);
                intent.putExtras(bundle);

                // Request code 101 returns to the hosting activity. This controller does not pick
                // up the chain again after the agreement screen.
                activity.startActivityForResult(intent, 101);
              } else {
                // The loading indicator stays up here. startCharging's callbacks, or this chain's
                // error callbacks, dismiss it.
                requestChargeSetup(stationInfo, portInfo);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          @Override public void showNetworkError(String code, String msg) {
            activity.dismissLoading();
            activity.showNetworkErrorToast(activity);
          }

          @Override public void showServerMessage(BaseResponse data) {
            activity.dismissLoading();
            activity.showToast(activity, data.getMsg().getContent());
          }
        }, ContractNotice.class);
  }

  private void requestChargeSetup(final DeviceInfo dev,
      final DeviceInfo.PortInfo portInfo) {
    final String serialNo = dev.getFactoryNo();
    final String merchantId = portInfo.getMerchantId();
    final String powerStr = portInfo.getChargePara();
    try {
      Map<String, String> params = new HashMap<>();
      params.put("factoryNo", serialNo);
      params.put("chargePara", powerStr);
      params.put("merchantId", merchantId);
      MyApplication.getServiceManager()
          .createStakeChargeOrder(activity, (HashMap<String, String>) params, new RequestCallback() {
            @Override public void onSuccess(BaseResponse data) {
              // An order must be created before the device is told to start, so this call only
              // happens after the order request succeeds.
              startCharging(dev, portInfo);
            }

            @Override public void showNetworkError(String code, String msg) {
              activity.dismissLoading();
              activity.showNetworkErrorToast(activity);
            }

            @Override public void showServerMessage(BaseResponse data) {
              activity.dismissLoading();
              activity.showToast(activity, data.getMsg().getContent());
            }
          }, BaseResponse.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void startCharging(final DeviceInfo dev,
      final DeviceInfo.PortInfo portInfo) {
    try {
      // Position "左" maps to "left", and every other value maps to "right". buildChargeData maps
      // it the same way.
      final String pos = "左".equals(portInfo.getPosition()) ? "left" : "right";
      final String deviceNo = dev.getDeviceNo();
      Map<String, String> params = new HashMap<>();
      final String serverUrl = dev.getServerUrl();
      params.put("carTableName", "");
      params.put("carNumber", "");
      params.put("data", buildChargeData(dev, portInfo));
      params.put("customerID", UserSession.getInstance().getUserId());
      params.put("isControlSpot", String.valueOf(true));
      params.put("deviceNo", deviceNo);
      params.put("parkingPosition", pos);

      // The request goes to the server URL that the station lookup returned, not to a fixed
      // service endpoint.
      MyApplication.getServiceManager().requestUrl(activity, serverUrl, params, new RequestCallback() {
        @Override public void onSuccess(BaseResponse data) {
          activity.dismissLoading();
          activity.showToast(activity, "充电成功");
          Intent intent = new Intent(activity, OrderListTabActivity.class);
          intent.putExtra("key", "1");
          activity.startActivity(intent);
        }

        @Override public void showNetworkError(String code, String msg) {
          activity.dismissLoading();
          activity.showNetworkErrorToast(activity);
        }

        @Override public void showServerMessage(BaseResponse data) {
          try {
            activity.dismissLoading();
            // Takes the message's ISO-8859-1 bytes and reads them again as UTF-8. This restores
            // text whose UTF-8 bytes had been decoded as Latin-1.
            String msg = new String(data.getMsg().getContent().getBytes("ISO-8859-1"), "utf-8");
            activity.showToast(activity, msg);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }, BaseResponse.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the control payload as JSON with Gson. The flag fields are fixed strings. The control
   * key joins the ids with no separator, for example groupNo "G1", station "S2", device "D3",
   * "left", groove "4" and user "u5" give "G1S2D3left4u5".
   */
  private String buildChargeData(DeviceInfo dev, DeviceInfo.PortInfo portInfo) {
    String groupNo = dev.getGroupNo();
    String siteCode = dev.getStationCode();
    String factoryNo = dev.getFactoryNo();
    String deviceNo = dev.getDeviceNo();
    String carTableNo = "左".equals(portInfo.getPosition()) ? "left" : "right";
    String grooveNo = portInfo.getGrooveNo();
    String bookingNo = portInfo.getBookingNo();

    BookingControl data = new BookingControl();
    data.setIsOverComputeCost("true");
    data.setIsNotification("false");
    data.setIsHeart("false");
    data.setStationCode(siteCode);
    data.setBookingNo(bookingNo);
    data.setFactoryNo(factoryNo);
    data.setGrooveNo(grooveNo);
    data.setCtrlOrderType("0");
    data.setGroupNo(groupNo);
    data.setIsCancelBooking("false");
    data.setControlKey(
        groupNo + siteCode + deviceNo + carTableNo + grooveNo + UserSession.getInstance()
            .getUserId());

    Gson gson = new Gson();
    return gson.toJson(data);
  }
}
