/*
 * Drives the screen for the signed-in user's current parking booking: it loads the newest order,
 * shows either the booking card or an empty-state layout, and sends lock and parking commands for
 * that order. Data flows from loadOrders into the order field, then refreshView and updateStatus
 * turn the order's status string into visible buttons and a clock. The clock is a countdown driven
 * by timerRunnable on the handler while the booking is reserved, and a static elapsed-time readout
 * otherwise. The command methods post to the controller server named by the order, and most of
 * them end by calling loadOrders again.
 */
package cn.midaria.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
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
import cn.midaria.model.ParkingRecord;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.EmptyResult;
import cn.midaria.model.RecordList;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.DateUtil;
import cn.midaria.util.NetworkUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.CustomDialog;
import cn.midaria.widget.GradeImageView;
import cn.midaria.widget.GradeImageViewTiming;
import cn.midaria.widget.PullRefreshView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarParkFragment extends BaseFragment {

    /**
     * Current order, taken from the first record returned by loadOrders; every command method and
     * refreshView read it, so a click handler assumes loadOrders has already set it.
     */
    private ParkingRecord order = null;
    private PullRefreshView refreshView;
    private ScrollView scrollView;
    private RelativeLayout noDataLayout;
    private FrameLayout carLayout;

    /**
     * Countdown position in seconds, shared by timerRunnable (which increments it each tick) and
     * updateStatus (which seeds it from the server times).
     */
    private int elapsedSeconds = 1;
    /**
     * Countdown length in seconds; updateStatus replaces it with the reserved minutes times 60
     * before the timer starts.
     */
    private int totalSeconds = 1800;
    private int pageIndex = 1;
    private int pageSize = 10;
    private int offset = 0;

    private GradeImageView circleView;
    private GradeImageViewTiming timingView;
    private TextView beginParkButton;
    private TextView cancelParkButton;
    private TextView owerLockButton;
    private TextView litreLockButton;
    private TextView endParkButton;
    private TextView payParkButton;
    private TextView timeText;
    private TextView daysText;
    private TextView hideInfoText;
    private TextView nameText;
    private TextView typeText;
    private TextView getTimeText;
    private TextView getAddressText;
    private TextView statusText;
    private ImageView carImage;
    /**
     * Side of the space, written by each command method from the order's position and then sent
     * both inside ControlKey and as the parkingPosition parameter.
     */
    private String parkingSide;
    /**
     * Created at field initialisation, so it posts to the looper of the thread that builds the
     * fragment; timerRunnable touches views through it.
     */
    private Handler handler = new Handler();
    /**
     * One tick of the reservation countdown: it draws progress, shows the remaining time, and
     * reschedules itself one second later until elapsedSeconds reaches totalSeconds.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            circleView.setProgress(totalSeconds, elapsedSeconds);
            int remaining = totalSeconds - elapsedSeconds;
            timeText.setText(DateUtil.formatMinuteOfDay(remaining));
            // With totalSeconds 1800 and elapsedSeconds 1799, this run reposts and bumps elapsed
            // to 1800; the next run shows 0 remaining, fails this test and stops.
            if (elapsedSeconds < totalSeconds) {
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(timerRunnable);
            }
            // The increment comes after the reschedule decision, so the last run leaves
            // elapsedSeconds one past totalSeconds.
            elapsedSeconds = elapsedSeconds + 1;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_car_park;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setListeners();
        // Views must be bound before listeners are set and before the request callbacks write to
        // them.
        loadOrders();
    }

    @Override
    public void onDestroyView() {
        // Stops pending ticks so the runnable does not update views after they are destroyed.
        handler.removeCallbacks(timerRunnable);
        super.onDestroyView();
    }

    public void bindViews(View view) {
        refreshView = (PullRefreshView) view.findViewById(R.id.refresh_root);
        timingView = (GradeImageViewTiming) view.findViewById(R.id.circleViewKeepTime);
        circleView = (GradeImageView) view.findViewById(R.id.circleViewBlue);
        carLayout = (FrameLayout) view.findViewById(R.id.flCliView);
        carImage = (ImageView) view.findViewById(R.id.imgCar);
        timeText = (TextView) view.findViewById(R.id.tvTime);
        daysText = (TextView) view.findViewById(R.id.tvDays);
        hideInfoText = (TextView) view.findViewById(R.id.tvHideInfo);
        nameText = (TextView) view.findViewById(R.id.tvName);
        typeText = (TextView) view.findViewById(R.id.tvTypeInfo);
        getTimeText = (TextView) view.findViewById(R.id.tvGetTime);
        getAddressText = (TextView) view.findViewById(R.id.tvGetAddress);
        statusText = (TextView) view.findViewById(R.id.tvStatus);

        beginParkButton = (TextView) view.findViewById(R.id.tvBeginParkCar);
        cancelParkButton = (TextView) view.findViewById(R.id.tvCancelParkCar);
        owerLockButton = (TextView) view.findViewById(R.id.tvOwerLock);
        litreLockButton = (TextView) view.findViewById(R.id.tvLitreLock);
        endParkButton = (TextView) view.findViewById(R.id.tvEndParkCar);
        payParkButton = (TextView) view.findViewById(R.id.tvPayParkCar);

        scrollView = (ScrollView) view.findViewById(R.id.scrolView);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rlNoData);
    }

    /**
     * Toggles between the booking card (scroll view plus car layout) and the empty-state layout;
     * the two are always shown mutually exclusively.
     */
    private void setParkingVisible(Boolean b) {
        if (b) {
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
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.tvBeginParkCar:
                beginParking();
                break;

            case R.id.tvCancelParkCar:
                // Cancelling goes through a confirmation dialog; only the positive button calls
                // cancelOrder.
                CustomDialog.CustomDialogBuilder cancelOrderBuild = new CustomDialog.CustomDialogBuilder(getActivity());
                cancelOrderBuild.setMessage("您确定取消该订单吗");
                cancelOrderBuild.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelOrder();
                    }
                });

                cancelOrderBuild.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog cancleOrderDialog = cancelOrderBuild.create();
                // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick
                // one of the two buttons.
                cancleOrderDialog.setCancelable(false);
                cancleOrderDialog.show();
                break;

            case R.id.tvOwerLock:
                lowerLock();
                break;

            case R.id.tvLitreLock:
                raiseLock();
                break;

            case R.id.tvEndParkCar:
                // Ending parking also asks for confirmation first, warning that the ground lock
                // will rise; endParking runs only on the positive button.
                CustomDialog.CustomDialogBuilder endParkingBuild = new CustomDialog.CustomDialogBuilder(getActivity());
                endParkingBuild.setMessage("地锁将升起,请将您的爱车开出车位.");
                endParkingBuild.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        endParking();
                    }
                });

                endParkingBuild.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog endParkingDialog = endParkingBuild.create();
                endParkingDialog.setCancelable(false);
                endParkingDialog.show();
                break;
        }
    }

    /**
     * Fetches the user's orders, keeps the first one as the current order and redraws; it is the
     * common refresh step after start, cancel, finish and pull-to-refresh.
     */
    private void loadOrders() {
        HashMap<String, String> params = new HashMap();
        params.put("customerId", UserSession.getInstance().getUserId());
        // Always requests page 1.
        params.put("currentPage", "1");
        MyApplication.getServiceManager().getParkingOrderInfo(getActivity(), params, new RequestCallback() {
            @Override
            public void showNetworkError(String status, String error) {
                refreshView.finishRefresh();
            }

            @Override
            public void showServerMessage(BaseResponse result) {
                refreshView.finishRefresh();
            }

            @Override
            public void onSuccess(BaseResponse result) {
                // Every callback path ends the pull-to-refresh animation, whether the request
                // failed, the server replied with a message, or it succeeded.
                refreshView.finishRefresh();
                if (result.getMsg().isSuccess()) {
                    // An empty or null list, or a non-success flag, switches to the empty-state
                    // layout and leaves the previous order value in place.
                    List<ParkingRecord> parkingOrders = ((RecordList)result).getRecords();
                    if (parkingOrders != null && parkingOrders.size() > 0) {
                        order = parkingOrders.get(0);
                        setParkingVisible(true);
                        refreshView();
                    } else {
                        setParkingVisible(false);
                    }
                } else {
                    setParkingVisible(false);
                }
            }
        }, RecordList.class);
    }

    /**
     * 发送开始停车命令
     */
    private void sendStartCommand() {
        // Every control command in this class builds the same JSON payload from the order; they
        // differ only in CtrlOrderType, ctrlTag and what they do with the reply.
        HashMap<String, String> params = new HashMap<String, String>();

        JSONObject jo = new JSONObject();
        try {
            jo.put("IsOverComputCost", "false");
            jo.put("IsHeart", "false");
            jo.put("StationCode", order.getSiteCode());
            jo.put("BookingNo", order.getOrderId());
            jo.put("FactoryNo", order.getPFactoryNo());
            jo.put("GrooveNo", order.getPGrooveNo());

            // Any position other than the exact string "左" is treated as the right side.
            if(order.getPosition().equals("左")) {
                parkingSide = "left";
            } else {
                parkingSide = "right";
            }
            jo.put("CtrlOrderType", "3");

            // ControlKey is the plain concatenation of group number, factory number, side, groove
            // number and user id, e.g. "G1" + "F2" + "left" + "3" + "u9" gives "G1F2left3u9".
            jo.put("ControlKey", order.getGroupNo() + order.getPFactoryNo() + parkingSide + order.getPGrooveNo() + UserSession.getInstance().getUserId());
            jo.put("GroupNo", order.getGroupNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON goes as a single string parameter; start uses ctrlTag "1" with CtrlOrderType
        // "3".
        params.put("data", jo.toString());
        params.put("ctrlTag", "1");
        params.put("customerID", UserSession.getInstance().getUserId());
        params.put("spaceNo", order.getSpaceId());
        params.put("parkingPosition", parkingSide);
        // Sent to the order's own controller server rather than the default service endpoint; a
        // network error is ignored without feedback.
        MyApplication.getServiceManager().requestWithUrl(order.getSpaceControllerSystemServer(), CarParkFragment.this.getActivity(), params, new RequestCallback() {
            @Override
            public void showNetworkError(String status, String error) {

            }

            @Override
            public void onSuccess(BaseResponse result) {
                String message = null;
                try {
                    // 服务器消息按 ISO-8859-1 读取，需重新以 UTF-8 解码
                    message = new String(result.getMsg().getMessage().getBytes("ISO-8859-1"), "utf-8");
                    ToastUtil.show(CarParkFragment.this.getActivity(), message);
                    // The reload runs only if decoding and the toast did not throw, because it
                    // sits inside the same try.
                    loadOrders();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void showServerMessage(BaseResponse result) {
                String message = null;
                try {
                    // Server-message replies get the same re-decoding and also trigger a reload.
                    message = new String(result.getMsg().getMessage().getBytes("ISO-8859-1"), "utf-8");
                    ToastUtil.show(CarParkFragment.this.getActivity(), message);
                    loadOrders();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, EmptyResult.class);
    }

    /**
     * 升起地锁
     */
    private void raiseLock() {
        HashMap<String, String> params = new HashMap<String, String>();

        JSONObject jo = new JSONObject();
        try {
            jo.put("IsOverComputCost", "false");
            jo.put("IsHeart", "false");
            jo.put("StationCode", order.getSiteCode());
            jo.put("BookingNo", order.getOrderId());
            jo.put("FactoryNo", order.getPFactoryNo());
            jo.put("GrooveNo", order.getPGrooveNo());

            if(order.getPosition().equals("左")) {
                parkingSide = "left";
            } else {
                parkingSide = "right";
            }
            // Raising the lock uses CtrlOrderType "4" with ctrlTag "0".
            jo.put("CtrlOrderType", "4");

            jo.put("ControlKey", order.getGroupNo() + order.getPFactoryNo() + parkingSide + order.getPGrooveNo() + UserSession.getInstance().getUserId());
            jo.put("GroupNo", order.getGroupNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("data", jo.toString());
        params.put("ctrlTag", "0");
        params.put("customerID", UserSession.getInstance().getUserId());
        params.put("spaceNo", order.getSpaceId());
        params.put("parkingPosition", parkingSide);
        MyApplication.getServiceManager().requestWithUrl(order.getSpaceControllerSystemServer(), CarParkFragment.this.getActivity(), params, new RequestCallback() {
            @Override
            public void showNetworkError(String status, String error) {

            }

            // Success shows a fixed confirmation text instead of the server's message and does not
            // reload the orders.
            @Override
            public void onSuccess(BaseResponse result) {
                try {
                    ToastUtil.show(CarParkFragment.this.getActivity(), "地锁已升起");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void showServerMessage(BaseResponse result) {
                String message = null;
                try {
                    message = new String(result.getMsg().getMessage().getBytes("ISO-8859-1"), "utf-8");
                    ToastUtil.show(CarParkFragment.this.getActivity(), message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, EmptyResult.class);
    }

    /**
     * 落下地锁
     */
    private void lowerLock() {
        HashMap<String, String> params = new HashMap<String, String>();

        JSONObject jo = new JSONObject();
        try {
            jo.put("IsOverComputCost", "false");
            jo.put("IsHeart", "false");
            jo.put("StationCode", order.getSiteCode());
            jo.put("BookingNo", order.getOrderId());
            jo.put("FactoryNo", order.getPFactoryNo());
            jo.put("GrooveNo", order.getPGrooveNo());

            if(order.getPosition().equals("左")) {
                parkingSide = "left";
            } else {
                parkingSide = "right";
            }
            // Lowering the lock uses CtrlOrderType "3" with ctrlTag "0".
            jo.put("CtrlOrderType", "3");

            jo.put("ControlKey", order.getGroupNo() + order.getPFactoryNo() + parkingSide + order.getPGrooveNo() + UserSession.getInstance().getUserId());
            jo.put("GroupNo", order.getGroupNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("data", jo.toString());
        params.put("ctrlTag", "0");
        params.put("customerID", UserSession.getInstance().getUserId());
        params.put("spaceNo", order.getSpaceId());
        params.put("parkingPosition", parkingSide);
        // Unlike the other commands, this request also carries a user_token parameter, filled with
        // the user id.
        params.put("user_token", UserSession.getInstance().getUserId());
        MyApplication.getServiceManager().requestWithUrl(order.getSpaceControllerSystemServer(), CarParkFragment.this.getActivity(), params, new RequestCallback() {
            @Override
            public void showNetworkError(String status, String error) {

            }

            @Override
            public void onSuccess(BaseResponse result) {
                try {
                    ToastUtil.show(CarParkFragment.this.getActivity(), "地锁已降下");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void showServerMessage(BaseResponse result) {
                String message = null;
                try {
                    message = new String(result.getMsg().getMessage().getBytes("ISO-8859-1"), "utf-8");
                    ToastUtil.show(CarParkFragment.this.getActivity(), message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, EmptyResult.class);
    }

    /**
     * 结束停车
     */
    private void endParking() {
        HashMap<String, String> params = new HashMap<String, String>();

        JSONObject jo = new JSONObject();
        try {
            jo.put("IsOverComputCost", "false");
            jo.put("IsHeart", "false");
            jo.put("StationCode", order.getSiteCode());
            jo.put("BookingNo", order.getOrderId());
            jo.put("FactoryNo", order.getPFactoryNo());
            jo.put("GrooveNo", order.getPGrooveNo());

            if(order.getPosition().equals("左")) {
                parkingSide = "left";
            } else {
                parkingSide = "right";
            }
            // Ending parking uses CtrlOrderType "4" with ctrlTag "2".
            jo.put("CtrlOrderType", "4");

            jo.put("ControlKey", order.getGroupNo() + order.getPFactoryNo() + parkingSide + order.getPGrooveNo() + UserSession.getInstance().getUserId());
            jo.put("GroupNo", order.getGroupNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("data", jo.toString());
        params.put("ctrlTag", "2");
        params.put("customerID", UserSession.getInstance().getUserId());
        params.put("spaceNo", order.getSpaceId());
        params.put("parkingPosition", parkingSide);
        MyApplication.getServiceManager().requestWithUrl(order.getSpaceControllerSystemServer(), CarParkFragment.this.getActivity(), params, new RequestCallback() {
            @Override
            public void showNetworkError(String status, String error) {

            }

            @Override
            public void onSuccess(BaseResponse result) {
                try {
                    // After the controller accepts the end command, finishOrder rechecks the order
                    // status and then reloads the order list.
                    finishOrder();
                    ToastUtil.show(CarParkFragment.this.getActivity(), "你已结束停车.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void showServerMessage(BaseResponse result) {
                String message = null;
                try {
                    message = new String(result.getMsg().getMessage().getBytes("ISO-8859-1"), "utf-8");
                    ToastUtil.show(CarParkFragment.this.getActivity(), message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, EmptyResult.class);
    }

    /**
     * Checks the order status with the server first and sends the start command only when that
     * check reports success; a failure flag just shows the server's message.
     */
    public void beginParking() {
        HashMap<String, String> startParam = new HashMap<>();
        startParam.put("orderId", order.getOrderId());
        MyApplication.getServiceManager().checkOrderStatus(getActivity(), startParam, new RequestCallback() {

            @Override
            public void showNetworkError(String status, String error) {
            }

            @Override
            public void showServerMessage(BaseResponse result) {
                ToastUtil.show(getActivity(), result.getMsg().getMessage());
            }

            @Override
            public void onSuccess(BaseResponse result) {
                if (result.getMsg().isSuccess()) {
                    ToastUtil.show(getActivity(), result.getMsg().getMessage());
                    sendStartCommand();
                } else {
                    ToastUtil.show(getActivity(), result.getMsg().getMessage());
                }
            }
        }, BaseResponse.class);
    }

    /**
     * Cancels the booking for the order's space; only a successful reply reloads the list, a
     * non-success reply in onSuccess is silently dropped.
     */
    private void cancelOrder() {
        HashMap<String, String> params = new HashMap();
        params.put("spaceId", order.getSpaceId());
        params.put("orderId", order.getOrderId());
        MyApplication.getServiceManager().cancelParkBooking(getActivity(), params, new RequestCallback() {
            @Override
            public void showNetworkError(String status, String error) {
            }

            @Override
            public void showServerMessage(BaseResponse result) {
                ToastUtil.show(getActivity(), result.getMsg().getMessage());
            }

            @Override
            public void onSuccess(BaseResponse result) {
                if (result.getMsg().isSuccess()) {
                    ToastUtil.show(getActivity(), result.getMsg().getMessage());
                    loadOrders();
                }
            }
        }, BaseResponse.class);
    }

    /**
     * Does nothing until loadOrders has set an order; buttons are set by updateButtons and then
     * reset and set again by updateStatus, so the latter decides the final visibility.
     */
    public void refreshView() {
        if (order != null) {
            updateButtons(order.getStatus());
            nameText.setText(order.getSiteNameNo());
            // The type line is the position text followed directly by the space id, with no
            // separator.
            typeText.setText(order.getPosition() + order.getSpaceId());
            getTimeText.setText(DateUtil.toChineseDateTime(order.getCreatedTime()));
            getAddressText.setText(order.getSiteNameNo());
            updateStatus(order.getStatus());
        }
    }

    /**
     * Sets button visibility, the caption and the clock for the given status; statuses outside its
     * four cases switch the screen to the empty-state layout.
     */
    private void updateStatus(String status) {
        beginParkButton.setVisibility(View.GONE);
        cancelParkButton.setVisibility(View.GONE);
        owerLockButton.setVisibility(View.GONE);
        litreLockButton.setVisibility(View.GONE);
        endParkButton.setVisibility(View.GONE);
        payParkButton.setVisibility(View.GONE);

        // A reserved order offers start and cancel, a parked one offers both lock buttons and end;
        // "已离开" leaves all six buttons hidden.
        if (status.equals("已预约")) {
            beginParkButton.setVisibility(View.VISIBLE);
            cancelParkButton.setVisibility(View.VISIBLE);
            hideInfoText.setText("停车倒计时");
        } else if ("已停车".equals(status)) {
            hideInfoText.setText("停车计时中");
            owerLockButton.setVisibility(View.VISIBLE);
            litreLockButton.setVisibility(View.VISIBLE);
            endParkButton.setVisibility(View.VISIBLE);
        } else if ("已离开".equals(status)) {

        } else if ("待付费".equals(status)) {
            payParkButton.setVisibility(View.VISIBLE);
        } else {
            setParkingVisible(false);
        }

        // Branches on the order's own status, not on the argument, to choose between the
        // reservation countdown and the elapsed-time readout.
        if ("已预约".equals(order.getStatus())) {
            circleView.setVisibility(View.VISIBLE);
            timingView.setVisibility(View.GONE);

            String createdTime = order.getCreatedTime();
            String minutesStr = order.getReservedMinute();
            // With an empty creation time or reserved minutes, no countdown is set up and the
            // timer is left as it was.
            if (!TextUtils.isEmpty(createdTime) && !TextUtils.isEmpty(minutesStr)) {
                int minutes = Integer.parseInt(minutesStr);
                String targetTime = DateUtil.addMinutes(createdTime, minutes);
                if (!TextUtils.isEmpty(targetTime)) {
                    // The seconds between the server's current time and the reservation deadline
                    // (creation time plus reserved minutes), as computed by
                    // DateUtil.secondsBetween.
                    Long millis = DateUtil.secondsBetween(order.getCurrentTime(), targetTime);
                    // The countdown starts only when this gap fits inside the reserved window;
                    // otherwise any running timer is stopped.
                    boolean isTrue = (minutes * 60) >= millis;
                    if (isTrue) {
                        this.totalSeconds = minutes * 60;
                        // Seeds the countdown so remaining equals the gap: 30 reserved minutes
                        // gives totalSeconds 1800, and a gap of 600 gives elapsedSeconds 1200, so
                        // the first tick shows 600 seconds left.
                        this.elapsedSeconds = minutes * 60 - Integer.parseInt("" + millis);
                        // Removing first prevents two copies of the runnable running at once when
                        // the status is refreshed repeatedly.
                        handler.removeCallbacks(timerRunnable);
                        handler.postDelayed(timerRunnable, 1000);
                    } else {
                        handler.removeCallbacks(timerRunnable);
                    }
                } else {
                    handler.removeCallbacks(timerRunnable);
                }
            }
        } else {
            // Outside the reserved state the countdown stops and the other clock view is shown in
            // its place.
            handler.removeCallbacks(timerRunnable);
            circleView.setVisibility(View.GONE);
            timingView.setVisibility(View.VISIBLE);

            hideInfoText.setText("充电记时");
            daysText.setVisibility(View.VISIBLE);

            String createdTime = order.getCreatedTime();
            String currentTime = order.getCurrentTime();
            int hours = 0;
            int mins = 0;
            int days = 0;
            if (!TextUtils.isEmpty(createdTime)) {
                // Seconds from order creation to the server's current time; nothing here is
                // updated while the screen stays open.
                long millis = DateUtil.secondsBetween(createdTime, currentTime);

                try {
                    // Splits seconds into days, hours and minutes; 93784 gives 1 day, 2 hours and
                    // 3 minutes, shown as "+1" and "2:3" with no zero padding.
                    days = (int) millis / 86400;
                    hours = (int) millis % 86400 / 3600;
                    mins = (int) millis % 86400 % 3600 / 60;
                } catch (Exception e) {
                }

                // The days text is written only when there is at least one whole day, so a smaller
                // value leaves whatever text it already had.
                if (days > 0) {
                    daysText.setText("+" + days);
                }

                timeText.setText(hours + ":" + mins);

                // Sets the progress to the position within the current day out of 86400 seconds,
                // e.g. 7384 seconds into the day gives about 8.5 percent.
                circleView.setProgress(86400.0F, millis % 86400L);
            }
        }
    }

    /**
     * Shows buttons and the status caption for the given status; updateStatus runs right after it
     * and resets the same buttons.
     */
    private void updateButtons(String status) {
        beginParkButton.setVisibility(View.GONE);
        cancelParkButton.setVisibility(View.GONE);
        owerLockButton.setVisibility(View.GONE);
        litreLockButton.setVisibility(View.GONE);
        endParkButton.setVisibility(View.GONE);
        payParkButton.setVisibility(View.GONE);

        // status must be non-null here, since equals is called on it directly.
        if (status.equals("已预约")) {
            statusText.setText(status);
            beginParkButton.setVisibility(View.VISIBLE);
            cancelParkButton.setVisibility(View.VISIBLE);
        } else if (status.equals("已停车")) {
            statusText.setText(status);
            owerLockButton.setVisibility(View.VISIBLE);
            litreLockButton.setVisibility(View.VISIBLE);
            endParkButton.setVisibility(View.VISIBLE);
        } else if (status.equals("已离开")) {
            statusText.setText(status);
            endParkButton.setVisibility(View.VISIBLE);
        } else if (status.equals("待支付")) {
            payParkButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the fragment as click listener for all six buttons, and wires pull-to-refresh to
     * loadOrders.
     */
    public void setListeners() {
        beginParkButton.setOnClickListener(this);
        cancelParkButton.setOnClickListener(this);
        owerLockButton.setOnClickListener(this);
        litreLockButton.setOnClickListener(this);
        endParkButton.setOnClickListener(this);
        payParkButton.setOnClickListener(this);

        refreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView pullRefreshView) {
                // Without a network the refresh is closed at once instead of starting a request
                // that cannot complete.
                if (NetworkUtil.isAvailable(getActivity())) {
                    loadOrders();
                } else {
                    refreshView.finishRefresh();
                }
            }
        });
    }

    /**
     * 结束停车订单
     */
    private void finishOrder() {
        // Confirms the order's status after the end command; any reply in onSuccess leads to a
        // full reload, while errors only stop the refresh animation.
        HashMap<String, String> params = new HashMap();
        params.put("orderId", order.getOrderId());
        MyApplication.getServiceManager().checkOrderStatus(getActivity(), params, new RequestCallback() {
            @Override
            public void showNetworkError(String status, String error) {
                refreshView.finishRefresh();
            }

            @Override
            public void showServerMessage(BaseResponse result) {
                refreshView.finishRefresh();

            }

            @Override
            public void onSuccess(BaseResponse result) {
                loadOrders();
            }
        }, BaseResponse.class);
    }
}
