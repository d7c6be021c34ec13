/*
 * Shows the customer's current reserved-charging order and drives it through its stages: reserve,
 * start charging, stop, pay, or cancel. loadOrderList fetches the order list, keeps only the first
 * item in the shared order field, and hands it to refreshOrderView, which fills the labels and
 * calls updateButtons to choose which action buttons show by status. Start goes through
 * beginCharging, which checks the order with the server before sendControlCommand posts a start
 * command to the order's control URL; stopCharging posts a stop command the same way. Each
 * successful action calls loadOrderList again, so the screen is redrawn from the server. A
 * Handler-driven countdownRunnable ticks the reservation countdown once a second until the view is
 * destroyed.
 */
package cn.midaria.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.activity.OrderDetailsElectricizePayActivity;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.ElectricizeHistoryItem;
import cn.midaria.model.EmptyResult;
import cn.midaria.model.ItemListResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.DateUtil;
import cn.midaria.util.ImageUtils;
import cn.midaria.util.NetworkUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.CustomDialog;
import cn.midaria.widget.GradeImageView;
import cn.midaria.widget.GradeImageViewTiming;
import cn.midaria.widget.PullRefreshView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约充电订单
 */
public class CarElectricizeFragment extends BaseFragment {

    private PullRefreshView pullRefreshView;
    private TextView pilesIdText;
    private TextView pilesInfoText;
    private TextView statusText;
    private TextView getTimeText;
    private TextView getAddressText;
    private TextView beginButton;
    private TextView cancelButton;
    private TextView endButton;
    private TextView payButton;
    private GradeImageView blueCircleView;
    private FrameLayout carLayout;
    private ImageView carImage;
    private TextView timeText;
    private TextView daysText;
    private TextView hideInfoText;
    private GradeImageViewTiming timingCircleView;
    private ScrollView scrollView;
    private RelativeLayout noDataLayout;

    /**
     * The order currently shown, the first entry of the last successful list load; every action
     * method reads it, so those actions assume a load has already filled it.
     */
    private ElectricizeHistoryItem order = null;
    /**
     * Length of the reservation countdown in seconds; it starts at 1800 and is reset to the
     * reserved minutes times 60 whenever a reserved order is shown.
     */
    private int totalSeconds;
    /**
     * Seconds of the countdown already used; countdownRunnable increases it by one on each tick
     * and stops once it reaches totalSeconds.
     */
    private int elapsedSeconds = 1;
    private int currentPage = 1;
    private int pageSize = 10;
    private int pageOffset = 0;
    /**
     * Created in the constructor with no Looper argument, so it is bound to the constructing
     * thread's looper; countdownRunnable is posted here one second at a time.
     */
    private Handler handler;
    /**
     * Set to "left" or "right" from the order's parking side by the control-command builders, then
     * sent both inside ControlKey and as its own request field.
     */
    private String parkingPosition;

    public CarElectricizeFragment() {
        totalSeconds = 1800;
        handler = new Handler();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_car_electricize;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindListeners();
        initData();
    }

    /**
     * Removes any pending countdown tick before the views go away, so the runnable never touches
     * views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        handler.removeCallbacks(countdownRunnable);
        super.onDestroyView();
    }

    private void bindViews(View view) {
        pullRefreshView = (PullRefreshView) view.findViewById(R.id.refresh_root);
        pilesIdText = (TextView) view.findViewById(R.id.tvPilesId);
        pilesInfoText = (TextView) view.findViewById(R.id.tvPilesInfo);
        statusText = (TextView) view.findViewById(R.id.tvStatus);
        getTimeText = (TextView) view.findViewById(R.id.tvGetTime);
        getAddressText = (TextView) view.findViewById(R.id.tvGetAddress);
        beginButton = (TextView) view.findViewById(R.id.tvBeginElectricize);
        cancelButton = (TextView) view.findViewById(R.id.tvCancelElectricize);
        endButton = (TextView) view.findViewById(R.id.tvEndElectricize);
        payButton = (TextView) view.findViewById(R.id.tvPayElectricize);
        blueCircleView = (GradeImageView) view.findViewById(R.id.circleViewBlue);
        timingCircleView = (GradeImageViewTiming) view.findViewById(R.id.circleViewKeepTime);
        carLayout = (FrameLayout) view.findViewById(R.id.flCliView);
        carImage = (ImageView) view.findViewById(R.id.imgCar);
        timeText = (TextView) view.findViewById(R.id.tvTime);
        daysText = (TextView) view.findViewById(R.id.tvDays);
        hideInfoText = (TextView) view.findViewById(R.id.tvHideInfo);
        scrollView = (ScrollView) view.findViewById(R.id.scrolView);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rlNoData);
    }

    private void initData() {
        loadOrderList();
    }

    private void bindListeners() {
        beginButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        payButton.setOnClickListener(this);

        // A pull to refresh reloads only when a network is present; otherwise the spinner is ended
        // at once, because no callback would arrive to end it.
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(final PullRefreshView view) {
                if (NetworkUtil.isConnected(getActivity())) {
                    loadOrderList();
                } else {
                    CarElectricizeFragment.this.pullRefreshView.finishRefresh();
                }
            }
        });
    }

    /**
     * 没有预约是隐藏内容
     */
    private void setContentVisible(Boolean isVisible) {
        // Switches between the order content and the empty placeholder; the car picture follows
        // the scroll view's visibility.
        if (isVisible) {
            scrollView.setVisibility(View.VISIBLE);
            carLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            carLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tvCancelElectricize:
                // Cancelling asks for confirmation first; only the positive button goes on to
                // cancelOrder.
                final CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity());
                builder.setMessage("您确定取消该订单吗");
                builder.setPositiveButton(R.string.dialog_positive_button_text, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelOrder();
                    }
                });
                builder.setNegativeButton(R.string.dialog_negative_button_text, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog dialog = builder.create();
                // Not cancelable, so back or an outside tap cannot close it, and the user must
                // pick one of the two buttons.
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.tvEndElectricize:
                stopCharging();
                break;
            case R.id.tvBeginElectricize:
                beginCharging();
                break;
            case R.id.tvPayElectricize:
                // Opens the payment screen with the order status and order id as extras, taken
                // from the order currently loaded.
                Intent it = new Intent(getActivity(), OrderDetailsElectricizePayActivity.class);
                it.putExtra("orderStatus", order.getOrderStatus());
                it.putExtra("id", order.getOrderId());
                startActivity(it);
                break;
        }
    }

    /**
     * First step of starting a charge: asks the server to check the order, and only a reply
     * flagged as success goes on to sendControlCommand.
     */
    public void beginCharging() {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", order.getOrderId());
        showLoading();
        MyApplication.getServiceManager().judgeOrderStatus(getActivity(), params, new RequestCallback() {
            @Override
            public void showNetworkError(String statusCode, String errorMessage) {
                dismissLoading();
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                ToastUtil.show(getActivity(), response.getMsg().getMessage());
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                if (response.getMsg().isSuccess()) {
                    // The control command is sent only after this check passes; a server message
                    // is toasted and a network error just clears the loading indicator.
                    sendControlCommand();
                }
            }
        }, BaseResponse.class);
    }

    /**
     * Builds a start-charging command for the charging pile and posts it to the order's own
     * control URL rather than a fixed service endpoint. The command travels as a JSON string in
     * the "data" field, with its flags written as the strings "true" and "false".
     */
    public void sendControlCommand() {
        HashMap<String, String> childMap = new HashMap<>();
        JSONObject param = new JSONObject();
        try {
            param.put("IsOverComputeCost", "true");
            param.put("IsNotification", "false");
            param.put("IsHeart", "false");
            param.put("StationCode", order.getStationCode());//充电站 编码
            param.put("BookingNo", order.getOrderId());//订单ID
            param.put("FactoryNo", order.getFactoryNo());//充电站枪 编号
            param.put("GrooveNo", order.getGrooveNo());//车位 编码
            param.put("CtrlOrderType", "0");//充电指令 0启动充电
            param.put("GroupNo", order.getGroupNo());//终端 编号
            param.put("IsCancelBooking", "false");
            // Only the exact text "左" maps to "left"; any other side value, including an
            // unexpected one, becomes "right".
            if (order.getParkingSide().equals("左")) {
                parkingPosition = "left";
            } else {
                parkingPosition = "right";
            }
            // ControlKey joins group number, station code, device number, side, groove number and
            // user id with no separators; stopCharging builds its key with the factory number in
            // the device number's place.
            param.put("ControlKey", order.getGroupNo() + order.getStationCode() + order.getDeviceNo() + parkingPosition + order.getGrooveNo() + UserSession.getInstance().getUserId());// 控制密钥 终端编号+充电站编号+充电桩编号+左右+车位编号+用户ID
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The car table name and car number go out as empty strings.
        childMap.put("carTableName", "");
        childMap.put("carNumber", "");
        childMap.put("data", param.toString());
        childMap.put("customerID", UserSession.getInstance().getUserId());
        childMap.put("isControlSpot", String.valueOf(true));
        childMap.put("deviceNo", order.getDeviceNo());
        childMap.put("parkingPosition", parkingPosition);
        // EmptyResult is passed as the response type, so only the message part of the reply is
        // read here.
        MyApplication.getServiceManager().requestWithUrl(order.getControlUrl(), getActivity(), childMap, new RequestCallback() {
            @Override
            public void showNetworkError(String statusCode, String errorMessage) {
                String erroMess = new String(errorMessage);
                ToastUtil.show(getActivity(), erroMess);
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                try {
                    // Takes the message's characters as ISO-8859-1 bytes and decodes those bytes
                    // as UTF-8, which recovers Chinese text whose UTF-8 bytes had been read as
                    // Latin-1; any failure is printed and no toast is shown.
                    String a = new String(response.getMsg().getMessage().getBytes("ISO-8859-1"), "utf-8");
                    ToastUtil.show(getActivity(), a);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Reloads first so the new order status is shown, then toasts the decoded message.
                loadOrderList();
                try {
                    String a = new String(response.getMsg().getMessage().getBytes("ISO-8859-1"), "utf-8");
                    ToastUtil.show(getActivity(), a);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, EmptyResult.class);
    }

    /**
     * Stop-charging command. It has the same shape as the start command, except that CtrlOrderType
     * is "2", IsCancelBooking is "true" and the user token is added; it also shows a loading
     * indicator while the request runs.
     */
    public void stopCharging() {
        HashMap<String, String> childMap = new HashMap<>();
        JSONObject param = new JSONObject();
        try {
            param.put("IsOverComputeCost", "true");
            param.put("IsNotification", "false");
            param.put("IsHeart", "false");
            param.put("StationCode", order.getStationCode());//充电站 编码
            param.put("BookingNo", order.getOrderId());//订单ID
            param.put("FactoryNo", order.getFactoryNo());//充电站枪 编号
            param.put("GrooveNo", order.getGrooveNo());//车位 编码
            param.put("CtrlOrderType", "2");//充电指令 2停止充电
            param.put("GroupNo", order.getGroupNo());//终端 编号
            param.put("IsCancelBooking", "true");
            if (order.getParkingSide().equals("左")) {
                parkingPosition = "left";
            } else {
                parkingPosition = "right";
            }
            // Here the key uses the factory (gun) number in the third slot, where
            // sendControlCommand uses the device number.
            param.put("ControlKey", order.getGroupNo() + order.getStationCode() + order.getFactoryNo() + parkingPosition + order.getGrooveNo() + UserSession.getInstance().getUserId());// 控制密钥 终端编号+充电站编号+充电枪编号+左右+车位编号+用户ID
        } catch (JSONException e) {
            e.printStackTrace();
        }
        childMap.put("data", param.toString());
        childMap.put("customerID", UserSession.getInstance().getUserId());
        childMap.put("isControlSpot", String.valueOf(true));
        childMap.put("deviceNo", order.getDeviceNo());
        childMap.put("parkingPosition", parkingPosition);
        // Only the stop request carries the session token among the outer fields.
        childMap.put("user_token", UserSession.getInstance().getToken());
        showLoading();
        MyApplication.getServiceManager().requestWithUrl(order.getControlUrl(), getActivity(), childMap, new RequestCallback() {
            @Override
            public void showNetworkError(String statusCode, String errorMessage) {
                dismissLoading();
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                try {
                    String a = new String(response.getMsg().getMessage().getBytes("ISO-8859-1"), "utf-8");
                    ToastUtil.show(getActivity(), a);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                try {
                    String a = new String(response.getMsg().getMessage().getBytes("ISO-8859-1"), "utf-8");
                    ToastUtil.show(getActivity(), a);
                    // The reload sits inside the try, after the toast, so if decoding the message
                    // throws, the list is not refreshed.
                    loadOrderList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, EmptyResult.class);
    }

    /**
     * Cancels the reservation by order id; no loading indicator is shown, and a network error is
     * dropped without any message.
     */
    public void cancelOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", order.getOrderId());
        MyApplication.getServiceManager().cancelStakeOrder(getActivity(), params, new RequestCallback() {
            @Override
            public void showNetworkError(String statusCode, String errorMessage) {
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                ToastUtil.show(getActivity(), response.getMsg().getMessage());
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Only a reply flagged as success toasts its message and reloads; the reload then
                // shows either the next order or the empty placeholder.
                if (response.getMsg().isSuccess()) {
                    ToastUtil.show(getActivity(), response.getMsg().getMessage());
                    loadOrderList();
                }
            }
        }, BaseResponse.class);
    }

    /**
     * 接口请求
     */
    private void loadOrderList() {
        // Always asks for page 1 of the customer's orders of kind "预约充电"; the paging fields of the
        // class are not used here.
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("currentPage", "1");
        params.put("kind", "预约充电");
        showLoading();
        MyApplication.getServiceManager().getCurrentChargeOrders(getActivity(), params, new RequestCallback() {
            @Override
            public void showNetworkError(String statusCode, String errorMessage) {
                dismissLoading();
                // Each of the three callbacks ends the pull-to-refresh spinner, so a failed load
                // never leaves it spinning.
                pullRefreshView.finishRefresh();
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                pullRefreshView.finishRefresh();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                pullRefreshView.finishRefresh();
                if (response.getMsg().isSuccess()) {
                    ItemListResponse res = (ItemListResponse) response;
                    // A null or empty list shows the placeholder and keeps the previous order
                    // object in the field.
                    if (res.getList() == null || res.getList().size() == 0) {
                        setContentVisible(false);
                    } else {
                        // Only the first order in the list is shown; any further entries are
                        // ignored.
                        order = res.getList().get(0);
                        setContentVisible(true);
                        refreshOrderView();
                    }
                }
            }
        }, ItemListResponse.class);

    }

    /**
     * Fills the order views, then branches on status. Reserved orders run the countdown in the
     * blue circle. Charging ("未结算") and awaiting-payment ("待付费") orders show an elapsed duration
     * in the timing circle.
     */
    private void refreshOrderView() {
        if (order != null) {
            pilesIdText.setText(order.getStationAddress() + order.getDeviceNo());
            pilesInfoText.setText(order.getPilesInfo());
            getTimeText.setText("充电时间：" + DateUtil.toChineseDateTime(order.getStartTime()));
            ImageUtils.displayImage(order.getImageUrl(), carImage);
            //设置按钮状态
            updateButtons(order.getOrderStatus());
            order.getStartTime();
            getAddressText.setText("充电地址：" + order.getStationAddress());
            // "已预约" and "预约中" are both treated as reserved.
            if ("已预约".equals(order.getOrderStatus()) || "预约中".equals(order.getOrderStatus())) {
                statusText.setText("已预约");
                blueCircleView.setVisibility(View.VISIBLE);
                timingCircleView.setVisibility(View.GONE);
                String start = order.getStartTime();
                String end = order.getEndTime();
                String wastedTime = order.getReserveMinutes();
                String newTime;
                // both the start time and the reserved minutes are needed below
                if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(wastedTime)) {
                    // The reserved minutes must be a decimal integer string; Integer.parseInt
                    // throws NumberFormatException otherwise.
                    int num = Integer.parseInt(wastedTime);
                    newTime = DateUtil.addMinutes(start, num);
                    if (!TextUtils.isEmpty(newTime)) {
                        // Gap in seconds, as returned by DateUtil.secondsBetween, between the
                        // order's end time and its deadline (start time plus reserved minutes).
                        Long newTime1 = DateUtil.secondsBetween(end, newTime);
                        // The countdown runs only while the gap fits inside the reservation. For
                        // example, with 30 reserved minutes and a gap of 600, totalSeconds becomes
                        // 1800 and elapsedSeconds becomes 1200, leaving 600 one-second ticks.
                        if (num * 60 >= newTime1) {
                            totalSeconds = num * 60;
                            elapsedSeconds = (num * 60) - Integer.parseInt("" + newTime1);
                            // Any earlier tick is removed before posting, so repeated refreshes
                            // never leave two countdowns running at once.
                            handler.removeCallbacks(countdownRunnable);
                            handler.postDelayed(countdownRunnable, 1000);
                        } else {
                            handler.removeCallbacks(countdownRunnable);
                        }
                    } else {
                        handler.removeCallbacks(countdownRunnable);
                    }
                }
            } else {
                // The countdown belongs only to reserved orders, so it is stopped as soon as the
                // order has moved on to another status.
                handler.removeCallbacks(countdownRunnable);
                blueCircleView.setVisibility(View.GONE);
                timingCircleView.setVisibility(View.VISIBLE);
                hideInfoText.setText("充电时长");
                daysText.setVisibility(View.VISIBLE);
                //未结算
                if ("未结算".equals(order.getOrderStatus())) {
                    String start = order.getStartTime();//开始时间
                    String end = order.getEndTime();//充电结束时间
                    if (!TextUtils.isEmpty(start)) {
                        // Charging time runs from the start time to the end time; when the start
                        // time is empty, the duration views keep their earlier text.
                        long newTime = DateUtil.secondsBetween(start, end);
                        int newDays = 0;
                        int newHour = 0;
                        int newMinute = 0;
                        try {
                            // Splits the seconds into whole days, hours within the day, and
                            // minutes within the hour. For example, 93784 seconds gives 1 day, 2
                            // hours and 3 minutes, shown as "+1" and "2:3".
                            newDays = (int) newTime / (24 * 60 * 60);
                            newHour = (int) newTime % (24 * 60 * 60) / (60 * 60);
                            newMinute = (int) newTime % (24 * 60 * 60) % (60 * 60) / 60;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (newDays > 0) {
                            daysText.setText("+" + newDays);
                        } else {
                            daysText.setText("");
                        }
                        // Hours and minutes are not zero-padded, so 2 hours and 3 minutes reads
                        // "2:3".
                        timeText.setText(newHour + ":" + newMinute);
                        // The circle shows the seconds within the current day out of a full day of
                        // 86400, so it starts again from empty each time a whole day passes.
                        timingCircleView.setProgressAndMax(24 * 60 * 60F, newTime % (24 * 60 * 60));
                    }
                    statusText.setText("充电中");
                }
                if ("待付费".equals(order.getOrderStatus())) {
                    statusText.setText("待支付");
                    String start = order.getStartTime();//开始时间
                    // For an order awaiting payment, the duration runs from the start time to the
                    // payment time instead of the end time.
                    String end = order.getPayTime();//付款时间
                    if (!TextUtils.isEmpty(start)) {
                        long newTime = DateUtil.secondsBetween(start, end);
                        int newDays = 0;
                        int newHour = 0;
                        int newMinute = 0;
                        try {
                            newDays = (int) newTime / (24 * 60 * 60);
                            newHour = (int) newTime % (24 * 60 * 60) / (60 * 60);
                            newMinute = (int) newTime % (24 * 60 * 60) % (60 * 60) / 60;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (newDays > 0) {
                            daysText.setText("+" + newDays);
                        } else {
                            daysText.setText("");
                        }
                        timeText.setText(newHour + ":" + newMinute);
                        timingCircleView.setProgressAndMax(24 * 60 * 60F, newTime % (24 * 60 * 60));
                    }
                }
            }
        }
    }

    /**
     * One countdown tick: draws progress, shows the seconds left, and reposts itself one second
     * later until the used seconds reach the total. Starting from elapsed 1799 of 1800, it shows
     * 1, reposts, then on the next tick shows 0 and stops.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            blueCircleView.setProgress(totalSeconds, elapsedSeconds);
            // Despite its name, this value is in seconds, and it is passed to
            // DateUtil.formatMinuteOfDay as is.
            int minuteUntilExpire = totalSeconds - elapsedSeconds;
            timeText.setText(DateUtil.formatMinuteOfDay(minuteUntilExpire));
            if (elapsedSeconds < totalSeconds) {
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(countdownRunnable);
            }
            // The count goes up after the repost decision, so the tick that reaches the total is
            // the last one posted.
            elapsedSeconds++;
        }
    };

    /**
     * Every button is hidden first, and then only the buttons for the given status are shown, so
     * buttons from an earlier status never stay visible.
     */
    private void updateButtons(String status) {
        setContentVisible(true);
        beginButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        endButton.setVisibility(View.GONE);
        payButton.setVisibility(View.GONE);
        if ("已预约".equals(status) || "预约中".equals(status)) {
            beginButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            hideInfoText.setText("充电倒计时");
            // The day counter is hidden for reservations; refreshOrderView shows it again for the
            // other statuses.
            daysText.setVisibility(View.GONE);
        } else if ("未结算".equals(status)) {
            endButton.setVisibility(View.VISIBLE);
            hideInfoText.setText("充电时长");
        } else if ("待付费".equals(status)) {
            payButton.setVisibility(View.VISIBLE);
        } else {
            // Any status other than reserved, charging or awaiting payment hides the order content
            // and shows the empty placeholder, reversing the setContentVisible(true) call above.
            setContentVisible(false);
        }
    }
}
