/*
 * Shows the customer's one current car-rental order and runs the actions on it. loadOrderList
 * fetches the order from findCurrentOrder and stores it in orderInfo, along with flags for the
 * discount icon and billing queries. renderOrder and updateButtons then redraw the status, the
 * timers and the visible buttons from the order status and check status strings. Clicks reach
 * onClickEvent, which either sends device commands to the order's device URL or calls order
 * services; most successful calls reload the order. A Handler-driven runnable counts down the
 * pickup window and a CountDownTimer throttles the password SMS button, and onStop halts both.
 */
package cn.midaria.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.activity.CarFeedbackActivity;
import cn.midaria.activity.OrderDetailsRentCarPayActivity;
import cn.midaria.activity.RemindCheckCarActivity;
import cn.midaria.activity.SelfReturnCarActivity;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.CalcResponse;
import cn.midaria.model.EmptyResult;
import cn.midaria.model.FeedbackResult;
import cn.midaria.model.ImageInfo;
import cn.midaria.model.OrderDetail2;
import cn.midaria.model.TripRecord;
import cn.midaria.model.response.CustomerServiceInfo;
import cn.midaria.model.response.PriceResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.AnalyticsUtil;
import cn.midaria.util.DateUtil;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.DialogUtils;
import cn.midaria.util.ImageUtils;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.NetworkUtil;
import cn.midaria.util.PrefsUtils;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.ViewUtils;
import cn.midaria.widget.BillingQueryPopup;
import cn.midaria.widget.CustomDialog;
import cn.midaria.widget.GradeImageView;
import cn.midaria.widget.GradeImageViewTiming;
import cn.midaria.widget.PullRefreshView;
import cn.midaria.widget.photoview.HackyViewPager;
import cn.midaria.widget.photoview.PhotoView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租车业务订单状态里面的fragment
 */
public class RentalOrderListFragment extends BaseFragment
{
    private static final String firstUsePwdLockKey = "isFirstUsePwdLock";

    /**
     * Progress ring for the pickup countdown. It is visible only while the order is reserved, and
     * countdownRunnable redraws it once a second.
     */
    private GradeImageView circleBlue;

    private RelativeLayout noDataLayout;
    private FrameLayout cliView;
    private ScrollView scrolView;
    private TextView evaluateSummaryText;
    private TextView timeText;
    private TextView daysText;
    private TextView statusText;
    private TextView getCarTimeText;
    private TextView whistleText;
    private TextView openDoorText;
    private TextView carIdText;
    private TextView carTypeText;
    private TextView orderPayText;
    private TextView returnCarText;
    private TextView openDoorIngText;
    private TextView payCloseDoorText;
    private TextView kmText;
    private TextView cancelText;
    private TextView evaluateText;
    private TextView parkHideInfoText;
    private LinearLayout selfReturnCarLayout;
    private TextView callTelText;
    private TextView selfCarText;
    private TextView seeCarImgText;
    private View huiView;
    private TextView getCarAddressText;
    private RelativeLayout pwdLockLayout;
    private TextView pwdLockLabel;
    private TextView pwdLockValue;
    private TextView pwdLockGetText;
    private TextView cancelRepayText;
    private TextView selectBillingText;
    private TextView hideInfoText;
    private View mainView;
    /**
     * Counts down for 60 seconds after a password SMS is requested and then re-enables the send
     * button. It is created in onCreate so it exists before onStop or stopPwdCountdown cancels it.
     */
    private OrderCountDownTimer countDownTimer;
    /**
     * Counts the successful password SMS sends over the life of this fragment instance. From the
     * third one on, a different success message is shown.
     */
    private int pwdLockRetryCount;
    private int pagePosition;

    /**
     * Ring for elapsed rental time, shown instead of circleBlue once the order is past the
     * reserved state. setTiming gets a full day in seconds and the seconds already spent in the
     * current day.
     */
    private GradeImageViewTiming keepTimeCircle;
    /**
     * Overlay found in the host activity, not in this fragment's layout. The first tap swaps its
     * image; the second tap hides it and writes a preference.
     */
    private ImageView hideImage;
    /**
     * Tracks the two-tap sequence on hideImage. It is a boxed Boolean that starts as false, so the
     * negation in the click listener never unboxes null.
     */
    Boolean selfReturnTipShown = false;
    /**
     * Full-screen photo viewer, rebuilt on every showCarPhotos call. The back-key listener
     * dismisses it through this field.
     */
    private PopupWindow photoPopup;
    private HackyViewPager photoPager;
    private TextView pagerText;

    private PullRefreshView refreshView;

    /**
     * The current order as last kept by loadOrderList, and null until one arrives. The request
     * builders and renderOrder read from it, and onClickEvent does nothing while it is null.
     */
    private OrderDetail2 orderInfo = null;
    /**
     * Trip details from the same response. Only setBillingSpan uses them to fill the discount
     * popup, and when this is null the popup text stays empty.
     */
    private TripRecord rentalInfo = null;

    private boolean firstLoad = true;
    private Boolean isLoading = false;

    /**
     * Copied from the response's getIsIcCalCar flag. renderOrder shows huiView only when it is
     * true.
     */
    private boolean showHuiIcon = false;

    /**
     * Copied from the response's getIsNewVersion flag. When it is false, the billing query button
     * shows a toast instead of requesting a settlement.
     */
    private boolean canQueryBilling = true;

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_car_rental_order_list;
    }

    @Override
    public void onCreate(Bundle saveBundle)
    {
        super.onCreate(saveBundle);
        // popupWidth starts as 200 dp and is converted to pixels here. onCreate runs once per
        // instance, so the value is scaled exactly once before showHuiPopup uses it as the popup
        // width.
        popupWidth = DensityUtil.dip2px(getContext(), popupWidth);
        // 60000 ms total with 1000 ms ticks, so the SMS button shows the remaining whole seconds
        // from about 60 down before onFinish restores its label.
        countDownTimer = new OrderCountDownTimer(60000, 1000);
    }

    @Override
    public void onViewCreated(View containerView, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(containerView, savedInstanceState);

        // hideImage must be looked up before bindViews, because bindClickListeners attaches a
        // listener to it.
        hideImage = (ImageView) getActivity().findViewById(R.id.img_hide);

        bindViews(containerView);
        // First load, with the loading indicator. onResume also loads, so the first display sends
        // two findCurrentOrder requests.
        loadOrderList("1", true);
    }

    /**
     * Redraws from the stored orderInfo without a network call. loadOrderList calls it after each
     * successful response.
     */
    public void refreshOrder()
    {
        renderOrder();
    }

    /**
     * Looks up every view of the order layout, then registers the listeners. bindClickListeners
     * dereferences these fields, so the lookups must come first.
     */
    public void bindViews(View view)
    {
        selectBillingText = (TextView) view.findViewById(R.id.tv_select_billing);
        parkHideInfoText = (TextView) view.findViewById(R.id.tv_park_hide_info);
        refreshView = (PullRefreshView )view.findViewById(R.id.refresh_root);
        statusText = (TextView) view.findViewById(R.id.tvStatus);
        carIdText = (TextView) view.findViewById(R.id.tvCarId);
        carTypeText = (TextView) view.findViewById(R.id.tvCarType);
        kmText = (TextView) view.findViewById(R.id.tvKm);
        getCarTimeText = (TextView) view.findViewById(R.id.tvGetCarTime);
        getCarAddressText = (TextView) view.findViewById(R.id.tvGetCarAddress);
        circleBlue = (GradeImageView) view.findViewById(R.id.circleViewBlue);
        keepTimeCircle =(GradeImageViewTiming) view.findViewById(R.id.circleViewKeepTime);
        cliView=(FrameLayout) view.findViewById(R.id.flCliView);
        timeText = (TextView) view.findViewById(R.id.tvTime);
        daysText = (TextView) view.findViewById(R.id.tvDays);
        hideInfoText =  (TextView) view.findViewById(R.id.tvHideInfo);
        whistleText = (TextView) view.findViewById(R.id.tvWhistle);
        openDoorText = (TextView) view.findViewById(R.id.tvOpenDoor);
        evaluateText = (TextView) view.findViewById(R.id.tvEvaluate);
        cancelText = (TextView) view.findViewById(R.id.tvCancel);
        openDoorIngText = (TextView) view.findViewById(R.id.tvOpenDoorIng);
        returnCarText = (TextView) view.findViewById(R.id.tvReturnCar);
        payCloseDoorText = (TextView) view.findViewById(R.id.tvPayCloseDoor);
        orderPayText = (TextView) view.findViewById(R.id.tvOrderPay);
        evaluateSummaryText = (TextView) view.findViewById(R.id.tvEvaluateS);
        scrolView=(ScrollView)view.findViewById(R.id.scrolView);
        noDataLayout=(RelativeLayout)view.findViewById(R.id.rlNoData);
        selfReturnCarLayout = (LinearLayout) view.findViewById(R.id.ll_self_return_car);
        callTelText = (TextView) view.findViewById(R.id.tv_call_tel);
        selfCarText = (TextView) view.findViewById(R.id.tv_self_car);
        seeCarImgText = (TextView) view.findViewById(R.id.tvSeeCarImg);
        huiView = view.findViewById(R.id.iv_hui);
        pwdLockLayout = (RelativeLayout)view.findViewById(R.id.layout_pwd_lock);
        // The password lock block starts hidden. updateButtons shows it only when the order
        // carries a non-empty lock password.
        pwdLockLayout.setVisibility(View.GONE);
        pwdLockLabel = (TextView)view.findViewById(R.id.tv_pwd_lock);
        pwdLockValue = (TextView)view.findViewById(R.id.tv_pwd_lock_value);
        pwdLockGetText = (TextView)view.findViewById(R.id.tv_pwd_lock_get);
        mainView =  view.findViewById(R.id.main);
        cancelRepayText = (TextView) view.findViewById(R.id.tv_cancel_repay_car);

        bindClickListeners();
    }
    /**
     * Handler on the looper of the thread that creates the fragment. It schedules
     * countdownRunnable once a second.
     */
    private Handler handler = new Handler();
    /**
     * Width of the discount popup: 200 dp until onCreate converts it to pixels.
     */
    int popupWidth = 200;
    /**
     * Offsets of the discount popup from the window's top-right corner. They are measured once,
     * after huiView is laid out; both being 0 means they have not been measured yet.
     */
    int popupOffsetX = 0;
    int popupOffsetY = 0;
    private int currentPage = 1;
    private int pageSize = 7;

    /**
     * Copied from the order in renderOrder for the reserved state: the reservation start, the
     * server's current time and the pickup limit. The limit is treated as minutes, since it is
     * multiplied by 60 before being compared with seconds.
     */
    private String startTime;
    private String endTime;
    private String timeLimit;

    /**
     * Both values are in seconds. countdownRunnable shows total minus elapsed as the remaining
     * time and stops once elapsed reaches total. renderOrder sets both before each restart.
     */
    private int countdownElapsed = 1;
    private int countdownTotal = 30 * 60; //秒为单位

    //前台倒计时器
    Runnable countdownRunnable = new Runnable()
    {

        @Override
        public void run()
        {

            // Each run redraws the ring and the label, reschedules itself a second later while
            // elapsed is below total, and then increments elapsed. Example: total 900, elapsed 898
            // shows 2 and reschedules; the next runs show 1 and then 0, and the run that shows 0
            // does not reschedule.
            circleBlue.setProgress(countdownTotal,countdownElapsed);
            int countRemaining = countdownTotal - countdownElapsed;
            timeText.setText(DateUtil.formatMinuteOfDay(countRemaining));
            if (countdownElapsed < countdownTotal)
            {
                handler.postDelayed(this, 1000);
            }
            else
            {
                // Clears any copy still queued. Since no new post follows, the countdown ends on
                // the zero frame.
                handler.removeCallbacks(countdownRunnable);
            }
            // The increment runs after the post, but the next run happens a second later on the
            // same looper, so it sees the new value.
            countdownElapsed++;

        }
    };

    /**
     * Redraws the whole order card from orderInfo. Shared fields are written first. The timer area
     * then depends on the status: a reserved order gets the pickup countdown, a picked-up order
     * shows rental time up to the server time, and a returned order shows rental time up to the
     * return time. updateButtons sets the action buttons and the status label is written last.
     */
    private void renderOrder()
    {

        // Resets the return button's text color on every redraw.
        returnCarText.setTextColor(getContext().getResources().getColor(R.color.color_rental_cal_bt));

        if (orderInfo != null)
        {
            // 只有有数据的情况下才显示全部details
            setContentVisible(true);
            // The discount icon follows the flag from the latest response, not anything in
            // orderInfo.
            if (showHuiIcon)
            {
                huiView.setVisibility(View.VISIBLE);
            }
            else
            {
                huiView.setVisibility(View.GONE);
            }

            carIdText.setText(orderInfo.getPlateNumber());
            carTypeText.setVisibility(View.VISIBLE);
            carTypeText.setText(orderInfo.getManufacturerName() + orderInfo.getCarTypeName());
            // The range is wrapped in HTML so the number appears in a highlight color.
            // updateButtons overwrites this text for picked-up and returned orders.
            kmText.setText(Html.fromHtml("当前续航里程约  <font color='#FFFD38'>" + orderInfo.getEnduranceMileage() + "km" + "</font>"));
            String status = orderInfo.getOrderStatus();
            String testCon = orderInfo.getCheckStatus();

            // These are the defaults. The picked-up and returned branches below replace them with
            // the pickup time, or the return time and address.
            getCarTimeText.setText("预约时间：" + DateUtil.toShortDateTime(orderInfo.getReserveTime()));
            getCarAddressText.setText("取车地址：" + orderInfo.getPickupAddress());
            // Reserved ('已预约'): the pickup countdown ring replaces the rental-time ring and the
            // day counter.
            if ("已预约".equals(status))
            {
                getCarTimeText.setText("预约时间：" + DateUtil.toShortDateTime(orderInfo.getReserveTime()));
                circleBlue.setVisibility(View.VISIBLE);
                keepTimeCircle.setVisibility(View.GONE);
                daysText.setVisibility(View.GONE);
                hideInfoText.setText("取车倒计时");
                startTime = orderInfo.getStartTime();
                endTime = orderInfo.getServerTime();
                timeLimit = orderInfo.getTimeLimit();
                // Without both times the countdown cannot be computed, so any queued tick is
                // cancelled and the label keeps '取车倒计时'.
                if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime))
                {
                    handler.removeCallbacks(countdownRunnable);
                }
                else
                {
                    // Seconds between the server time and the reservation start, as
                    // DateUtil.secondsBetween returns them for this argument order. If the result
                    // is zero or less, or the limit is empty, the countdown stops instead.
                    Long timePast = DateUtil.secondsBetween(endTime, startTime);
                    if (TextUtils.isEmpty(timeLimit) || timePast <= 0)
                    {
                        handler.removeCallbacks(countdownRunnable);
                    }
                    else
                    {
                        // The Long goes through its decimal string to reach an int. The value must
                        // fit in an int, and timeLimit must be a plain decimal integer, for
                        // parseInt to accept them.
                        int timePastInt = Integer.parseInt(timePast+"");
                        int timeLimiteInt = Integer.parseInt(timeLimit);

                        // Still inside the free window when the limit times 60 is at least the
                        // elapsed seconds. Example: timeLimit "15" and timePast 300 give total 900
                        // and elapsed 600, so the first run a second later shows 300.
                        if (timeLimiteInt * 60 >= timePastInt) //取车倒计时
                        {
                            countdownTotal = timeLimiteInt * 60 ;
                            countdownElapsed = timeLimiteInt * 60 - timePastInt;
                            // Removing before posting leaves exactly one chain of ticks when
                            // renderOrder runs again, for example on every reload.
                            handler.removeCallbacks(countdownRunnable);
                            handler.postDelayed(countdownRunnable, 1000);
                            hideInfoText.setText("取车倒计时");
                            parkHideInfoText.setVisibility(View.GONE);
                        }
                        else //暂停免费时间倒计时，显示 时间以前取车
                        {
                            // Past the window: the billing query button is hidden, the countdown
                            // stops and the note shows the start time followed by '前取车'.
                            // hideInfoText is emptied, and the billing query click compares
                            // against that label.
                            selectBillingText.setVisibility(View.GONE);
                            parkHideInfoText.setVisibility(View.VISIBLE);//显示以xx前取车
                            handler.removeCallbacks(countdownRunnable);
                            parkHideInfoText.setText(DateUtil.toShortDateTime(startTime)+"前取车");
                            hideInfoText.setText("");
                        }
                    }
                }

            }
            else
            { //订单详情页面计时

                // Any status other than reserved switches to the rental-time ring, and the pickup
                // time replaces the reservation time.
                getCarTimeText.setText("取车时间：" + DateUtil.toShortDateTime(orderInfo.getPickupTime()));
                // Stops a pickup countdown left over from an earlier render of the reserved state.
                handler.removeCallbacks(countdownRunnable);
                circleBlue.setVisibility(View.GONE);
                keepTimeCircle.setVisibility(View.VISIBLE);
                hideInfoText.setText("租车计时");
                daysText.setVisibility(View.VISIBLE);

                // In use ('已取车'): the elapsed time runs from pickup to the server's current time,
                // and it is skipped when the pickup time is empty.
                if (status.equals("已取车"))
                {

                    String begintime = orderInfo.getPickupTime();
                    String endtime = orderInfo.getServerTime();
                    if (!TextUtils.isEmpty(begintime))
                    {

                        // Splits the elapsed seconds into days, hours and minutes. Example: 93784
                        // s is 1 day with 7384 s left, which is 2 hours with 184 s left, which is
                        // 3 minutes. The ring then gets 86400 and 7384.
                        long alltime = DateUtil.secondsBetween(begintime, endtime);
                        int days = 0;
                        int hours = 0;
                        int minutes = 0;
                        try
                        {
                            // The cast applies to alltime before the division, so the seconds are
                            // narrowed to int first.
                            int daysInt = (int) alltime / (24 * 60 * 60);
                            days = daysInt;
                            hours = ((int) alltime % (24 * 60 * 60)) / (60 * 60);
                            minutes = (((int) alltime % (24 * 60 * 60)) % (60 * 60)) / 60;
                        }
                        catch (Exception e)
                        {
                        }
                        // The '+N' label is written only when days is above 0. For shorter
                        // rentals, daysText keeps whatever text it had before.
                        if (days > 0)
                        {
                            daysText.setText("+" + days);
                        }
                        timeText.setText(DateUtil.formatHourMinute(hours,minutes));
                        // The ring shows progress through the current day only, so it restarts
                        // after each full 86400 seconds.
                        keepTimeCircle.setTiming( (float)24*60*60,alltime%(24*60*60));
                    }
                }
                // Returned ('已还车'): the elapsed time runs from pickup to the return time, and the
                // guard checks only that the return time is non-empty.
                if (status.equals("已还车"))
                {

                    String begintime = orderInfo.getPickupTime();
                    String endtime = orderInfo.getReturnTime();
                    if (!TextUtils.isEmpty(endtime))
                    {

                        // The same day, hour and minute split as in the in-use branch, measured up
                        // to the return time instead of the server time.
                        long alltime = DateUtil.secondsBetween(begintime, endtime);
                        int days = 0;
                        int hours = 0;
                        int minutes = 0;
                        try
                        {
                            days = (int) alltime / (24 * 60 * 60);
                            hours = ((int) alltime % (24 * 60 * 60)) / (60 * 60);
                            minutes = (((int) alltime % (24 * 60 * 60)) % (60 * 60)) / 60;
                        }
                        catch (Exception e)
                        {
                        }
                        if (days > 0)
                        {
                            daysText.setText("+" + days);
                        }
                        timeText.setText(DateUtil.formatHourMinute(hours, minutes));
                        keepTimeCircle.setTiming((float)24*60*60,alltime%(24*60*60));

                    }
                    // Written after the timer math so the return time and address replace the
                    // pickup defaults from the top.
                    getCarTimeText.setText("还车时间：" + DateUtil.toShortDateTime(orderInfo.getReturnTime()));
                    getCarAddressText.setText("还车地址：" + orderInfo.getReturnAddress());

                }
            }

            // Runs before the status label, and its setContentVisible call decides the final
            // visibility. A cancelled or paid order hides the card even though renderOrder has
            // just shown it.
            updateButtons(status, testCon);
            // Status label: '已取车' shows '使用中'. A returned order shows '正在审查' for check status
            // '等待审查' or '已审查', and '待付费' for '已关门'. Any other check status leaves the earlier
            // label, and every other order status is shown as it comes.
            if (status.equals("已取车"))
            {
                statusText.setText("使用中");
            }
            else if (status.equals("已还车"))
            {
                if (testCon.equals("等待审查"))
                {
                    statusText.setText("正在审查");
                }
                else if (testCon.equals("已审查"))
                {
                    statusText.setText("正在审查");
                }

                else if (testCon.equals("已关门"))
                {
                    statusText.setText("待付费");
                }
            }
            else
            {
                statusText.setText(status);
            }

        }
        else
        {
            // No order: only the no-data layout is shown.
            setContentVisible(false);

        }

    }

    /**
     * Sets which action buttons show for an order status and check status. It first hides every
     * button except the horn, then turns on the set for the current state, so the reset must stay
     * ahead of the branches or buttons from the last state would remain. orderInfo must be
     * non-null here.
     */
    private void updateButtons(String status, String testCon)
    {

        // Cancelled ('已取消') and paid ('已付费') orders hide the whole card; every other status shows
        // it.
        if ("已取消".equals(status) || "已付费".equals(status))
        {//取消不显示底部控制条

            setContentVisible(false);
        }
        else
        {
            setContentVisible(true);
        }

        // The evaluation summary gets one text color when the order is evaluable and another when
        // it is not. openEvaluate recolors it later from the server's answer.
        if (orderInfo.isEvaluable())
        {
            evaluateSummaryText.setTextColor(Color.parseColor("#FFFFFFFF"));
        }
        else
        {
            evaluateSummaryText.setTextColor(Color.parseColor("#FFA8E4FF"));

        }
        selfReturnCarLayout.setVisibility(View.GONE);
        evaluateSummaryText.setVisibility(View.GONE);
        whistleText.setVisibility(View.VISIBLE); //寻车默认显示
        openDoorText.setVisibility(View.GONE);
        evaluateText.setVisibility(View.GONE);
        cancelText.setVisibility(View.GONE);
        openDoorIngText.setVisibility(View.GONE);
        returnCarText.setVisibility(View.GONE);
        payCloseDoorText.setVisibility(View.GONE);
        orderPayText.setVisibility(View.GONE);
        // The lock block shows whenever the order has a password. The reserved branch and the
        // returned '已关门' branch below hide it again. When the password is empty, nothing here
        // changes the block's current visibility.
        String pwdLock = orderInfo.getPwdLock();
        if (!TextUtils.isEmpty(pwdLock))
        {
            pwdLockValue.setText(pwdLock);
            pwdLockLayout.setVisibility(View.VISIBLE);
        }

        // Reserved: the open-door, evaluate and cancel buttons are offered alongside the horn.
        if ("已预约".equals(status))
        {
            evaluateSummaryText.setVisibility(View.GONE);
            openDoorText.setVisibility(View.VISIBLE);
            evaluateText.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.VISIBLE);
            pwdLockLayout.setVisibility(View.GONE);

        }
        else if ("已取车".equals(status))
        {
            clearPendingUi();
            // In use: the door control, return, pay-and-close and evaluation summary buttons are
            // offered. The range is rendered again in a different highlight color from the one
            // renderOrder used.
            openDoorIngText.setVisibility(View.VISIBLE);
            evaluateSummaryText.setVisibility(View.VISIBLE);
            returnCarText.setVisibility(View.VISIBLE);
            payCloseDoorText.setVisibility(View.VISIBLE);
            kmText.setText(Html.fromHtml("当前续航里程约  <font color='#f8e81c'>" + orderInfo.getEnduranceMileage() + "km" + "</font>"));
        }
        else if ("已还车".equals(status))
        {
            // Returned: the horn is hidden, and the distance driven replaces the range. The
            // distance is DialogUtils.getDifference of the start and end mileage.
            whistleText.setVisibility(View.GONE);
            String drivenKm = DialogUtils.getDifference(orderInfo.getStartMileage(), orderInfo.getEndMileage());
            kmText.setText(Html.fromHtml("行驶  <font color='#f8e81c'>" + drivenKm + "km" + "</font>"));
            // While under inspection, '等待审查' and '已审查' show the same two door buttons.
            if ("等待审查".equals(testCon))
            {
                payCloseDoorText.setVisibility(View.VISIBLE);
                openDoorIngText.setVisibility(View.VISIBLE);
            }
            else if ("已审查".equals(testCon))
            {
                payCloseDoorText.setVisibility(View.VISIBLE);
                openDoorIngText.setVisibility(View.VISIBLE);
            }
            else if ("已关门".equals(testCon))
            {
                pwdLockLayout.setVisibility(View.GONE);
                // After the door is closed, the pay button shows unless the pay status is "5".
                // getPayStatus must be non-null, because equals is called on it.
                if (orderInfo.getPayStatus().equals("5"))
                {
                    orderPayText.setVisibility(View.GONE);
                }
                else
                {
                    orderPayText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Switches between the order card (the scroll view plus the timer frame) and the no-data
     * layout, always as exact opposites.
     */
    private void setContentVisible(Boolean isVisible){
        if(isVisible){
            scrolView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            cliView.setVisibility(View.VISIBLE);
        }else{
            scrolView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            cliView.setVisibility(View.GONE);
        }

    }


    /**
     * Registers this fragment as the click listener of the action views, whose clicks onClickEvent
     * then dispatches by id. Pull-to-refresh, the overlay and the photo button get listeners of
     * their own.
     */
    public void bindClickListeners()
    {
        callTelText.setOnClickListener(this);
        selfCarText.setOnClickListener(this);
        whistleText.setOnClickListener(this);
        openDoorText.setOnClickListener(this);
        evaluateText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        openDoorIngText.setOnClickListener(this);
        returnCarText.setOnClickListener(this);
        payCloseDoorText.setOnClickListener(this);
        orderPayText.setOnClickListener(this);
        evaluateSummaryText.setOnClickListener(this);
        scrolView.setOnClickListener(this);
        selectBillingText.setOnClickListener(this);
        cancelRepayText.setOnClickListener(this);

        refreshView.setRefreshListener(new PullRefreshView.RefreshListener()
        {
            @Override
            public void onRefresh(PullRefreshView view)
            {
                // When offline, the pull is ended at once so the refresh indicator does not hang.
                // When online, loadOrderList's callbacks end it.
                if (NetworkUtil.isConnected(getActivity()))
                {
                    loadOrderList("1", true);
                }
                else
                {
                    refreshView.finishRefresh();
                }
            }
        });

        hideImage.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // The first tap shows the second tip image. The second tap hides the overlay and
                // stores a value under the user's telephone plus 'selfReturnCar'.
                if (!selfReturnTipShown)
                {
                    hideImage.setImageResource(R.drawable.self_help_retun_car2);
                    selfReturnTipShown = true;
                }
                else
                {
                    hideImage.setVisibility(View.GONE);
                    PrefsUtils.putValue(getActivity(), UserSession.getInstance().getTelephone() + "selfReturnCar", "isShowSuccesd");
                }

            }
        });

        seeCarImgText.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps before an order has loaded do nothing. An order without photos shows a
                // toast instead of an empty viewer.
                if (orderInfo != null)
                {
                    ArrayList<ImageInfo> photos = orderInfo.getCarImages();
                    if (photos != null && photos.size() > 0)
                    {
                        showCarPhotos(photos);
                    }
                    else
                    {
                        ToastUtil.show(getActivity(), "暂无车辆图片");
                    }
                }
            }
        });

        huiView.setOnClickListener(this);

        pwdLockGetText.setOnClickListener(this);
    }

    /**
     * Opens a full-screen, focusable popup with a swipeable pager of car photos and a
     * 'current/total' counter, and the back key closes it. Each call builds a new PopupWindow and
     * stores it in photoPopup.
     */
    private void showCarPhotos(List<ImageInfo> photos)
    {
        View photoPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.photoview_popwindos, null);

        // An alpha of 230 out of 255 leaves the popup background slightly see-through.
        photoPopupView.getBackground().setAlpha(230);

        // The final true makes the popup focusable, which lets its content receive the back key
        // handled below.
        photoPopup = new PopupWindow(photoPopupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        if (photoPopup.isShowing())
        {
            photoPopup.dismiss();
        }
        else
        {
            pagerText = (TextView) photoPopupView.findViewById(R.id.tvPager);
            photoPager = (HackyViewPager) photoPopupView.findViewById(R.id.view_pager);
            photoPager.setAdapter(new PhotoPagerAdapter(photos));
            // The counter is 1-based: page index 0 reads '1/N', and onPageSelected keeps it in
            // step as the user swipes.
            pagerText.setText("1/" + photos.size());
            photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {

                @Override
                public void onPageSelected(int arg0)
                {
                    // 1 + arg0 is added as ints first and only then joined to the strings.
                    // Example: the third of 5 photos has index 2 and reads '3/5'.
                    pagerText.setText(1 + arg0 + "/" + photos.size());
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2)
                {
                }

                @Override
                public void onPageScrollStateChanged(int arg0)
                {
                }
            });

            photoPager.setCurrentItem(0);

            // 设置PopupWindow的View可点击
            photoPopupView.setFocusable(true);
            // With the content view focusable in touch mode, its key listener receives the back
            // key while the popup is open.
            photoPopup.setTouchable(true);
            photoPopupView.setFocusableInTouchMode(true);

            photoPopupView.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View arg0, int key, KeyEvent arg2)
                {
                    boolean result = false;
                    // Back dismisses the viewer and consumes the event; other keys pass through.
                    if (key == KeyEvent.KEYCODE_BACK)
                    {
                        photoPopup.dismiss();
                        result = true;
                    }
                    return result;
                }
            });

            // Anchored to the scroll view for its window. CENTER with zero offsets places the
            // MATCH_PARENT popup over the whole screen.
            photoPopup.showAtLocation(scrolView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Dispatches clicks by view id, but only once an order has loaded. Every action reads
     * orderInfo at the moment of the click.
     */
    @Override
    public void onClickEvent(View v)
    {
        if (orderInfo != null)
        {
            switch (v.getId())
            {
                // A tap on the card body opens the payment screen only for a returned order whose
                // check status is '已关门'; otherwise it does nothing.
                case R.id.scrolView:

                    String status = orderInfo.getOrderStatus();
                    String testCon = orderInfo.getCheckStatus();
                    if ("已还车".equals(status) && "已关门".equals(testCon))
                    {
                        Intent carPayIntent = new Intent(getActivity(), OrderDetailsRentCarPayActivity.class);
                        carPayIntent.putExtra("plateNumber", orderInfo.getPlateNumber());
                        carPayIntent.putExtra("orderId", orderInfo.getOrderId());
                        carPayIntent.putExtra("carId", orderInfo.getCarId());
                        startActivity(carPayIntent);
                    }
                    break;

                case R.id.tvEvaluate:// 还车后跳转服务评价页面
                case R.id.tvEvaluateS:
                    if (orderInfo != null)
                    {
                        openEvaluate();
                    }
                    break;
                case R.id.tv_call_tel:
                    AnalyticsUtil.onEvent(getActivity(), "evt_telehone_call"); //客服电话
                    callServiceTel();
                    break;
                case R.id.tv_self_car://自助还车
                    AnalyticsUtil.onEvent(getActivity(), "evt_self_service"); //自助还车
                    // isFastDoubleClick keeps rapid repeated taps from starting two return checks.
                    if (!DialogUtils.isFastDoubleClick())
                    {
                        selfReturnCar();
                    }

                    break;
                case R.id.tvReturnCar:// 还车
                    if (!DialogUtils.isFastDoubleClick())
                    {
                        selfReturnCar();
                    }

                    break;
                case R.id.tvOrderPay:
                    if (!DialogUtils.isFastDoubleClick())
                    {
                        Intent payIntent = new Intent(getActivity(), OrderDetailsRentCarPayActivity.class);
                        payIntent.putExtra("plateNumber", orderInfo.getPlateNumber());
                        payIntent.putExtra("orderId", orderInfo.getOrderId());
                        payIntent.putExtra("carId", orderInfo.getCarId());
                        startActivity(payIntent);
                    }

                    break;
                case R.id.tvPayCloseDoor:// 完成付款，关门
                    // Sends the device command with Order value "7", the same command that follows
                    // a successful self return in onActivityResult.
                    closeDoorCarInternal();
                    break;
                case R.id.tvOpenDoorIng:// 开关门
                    // Sends the device command with Order value "6" and shows the resulting
                    // message.
                    closeDoorCar();
                    break;
                case R.id.tvOpenDoor: //开门
                    AnalyticsUtil.onEvent(getActivity(), "evt_open_door"); //开门
                    openDoorCar();
                    break;
                case R.id.tvWhistle: //寻车
                    AnalyticsUtil.onEvent(getActivity(), "evt_find_car"); //鸣笛
                    // Horn throttle. The preference 'mingdi' holds 'orderId-count-lastMillis'. For
                    // the same order, a new horn needs more than 10 s since the last one while the
                    // count is at most 3, and more than 60 s after that. Another order, or no
                    // record at all, horns at once. Example: a stored 'X-2-t' with now t+4000 ms
                    // gives between 4, so the toast asks to wait 6 s.
                    if (PrefsUtils.contains(getActivity(), "mingdi"))
                    {
                        String ordesID = PrefsUtils.getValue(getActivity(), "mingdi", "");// 存储的订单ID
                        // The split relies on the order id itself having no '-'. The count and the
                        // timestamp are parsed from positions 1 and 2.
                        String[] array = ordesID.split("-");

                        if (array[0].equals(orderInfo.getOrderId()))
                        {
                            int count = Integer.parseInt(array[1]);
                            if (count <= 3)
                            {
                                Date nowDate = new Date();
                                long nowLong = nowDate.getTime();
                                long odlLong = Long.parseLong(array[2]);
                                long between = (nowLong - odlLong) / 1000;
                                if (between > 10)
                                {
                                    whistleCar();
                                }
                                else
                                {
                                    ToastUtil.show(getActivity(), "再次鸣笛请等待" + (10 - between) + "秒");
                                }
                            }
                            else
                            {
                                Date nowDate = new Date();
                                long nowLong = nowDate.getTime();
                                long odlLong = Long.parseLong(array[2]);
                                long between = (nowLong - odlLong) / 1000;
                                if (between > 60)
                                {
                                    whistleCar();
                                }
                                else
                                {
                                    ToastUtil.show(getActivity(), "再次鸣笛请等待" + (60 - between) + "秒");
                                }
                            }

                        }
                        else
                        {
                            whistleCar();
                        }
                    }
                    else
                    {
                        whistleCar();
                    }
                    break;
                case R.id.tvCancel: //取消订单
                    AnalyticsUtil.onEvent(getActivity(), "evt_order_cancel"); //取消订单
                    // Cancelling is confirmed first. setCancelable(false) means only the dialog's
                    // buttons can close it.
                    CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity());
                    builder.setMessage("当日取消3次后将不能预约车辆,是否取消订单?");
                    builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            cancelOrder();
                        }
                    });
                    builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();

                    break;

                case R.id.iv_hui:
                    showHuiPopup(null);
                    break;

                case R.id.tv_pwd_lock_get:
                    // The password shown in the lock block is the one sent. The button counts down
                    // for 60 s while the request runs, and errors stop the countdown early.
                    String pwdLock = pwdLockValue.getText().toString();
                    if (!TextUtils.isEmpty(pwdLock))
                    {
                        // The countdown starts before the request, so the button is disabled at
                        // once and cannot fire a second send.
                        startPwdCountdown();
                        MyApplication.getServiceManager().sendPasswordSms(getActivity(), orderInfo.getOrderId(), pwdLock, new RequestCallback()
                        {

                            @Override
                            public void showNetworkError(String errCode, String msg)
                            {
                                stopPwdCountdown();
                                RentalOrderListFragment.this.showNetworkError(getActivity());
                            }

                            @Override
                            public void showServerMessage(BaseResponse response)
                            {
                                ToastUtil.show(getActivity(), response.getMsg().getText());
                                stopPwdCountdown();
                            }

                            @Override
                            public void onSuccess(BaseResponse response)
                            {
                                // A success lets the countdown run to its end. The third and later
                                // successful sends in this fragment's life show a different
                                // message.
                                pwdLockRetryCount++;
                                if (pwdLockRetryCount >= 3)
                                {
                                    ToastUtil.show(getActivity(), getString(R.string.pwd_lock_succ_msg3));
                                }
                                else
                                {
                                    ToastUtil.show(getActivity(), getString(R.string.pwd_lock_succ_msg));
                                }
                            }
                        });
                    }
                    break;
                case R.id.tv_cancel_repay_car:
                    CustomDialog.CustomDialogBuilder builder1 = new CustomDialog.CustomDialogBuilder(getActivity());
                    builder1.setMessage("取消还车后,订单将恢复计费");
                    builder1.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // cancelRepayCar starts before the dialog closes; its loading
                            // indicator and the reload come from the request's callback.
                            cancelRepayCar();
                            dialog.dismiss();
                        }
                    });
                    builder1.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog1 = builder1.create();
                    dialog1.setCancelable(false);
                    dialog1.show();
                    break;
                case R.id.tv_select_billing:
                    // Orders flagged as not queryable get a toast instead of a request.
                    if (!canQueryBilling)
                    {
                        ToastUtil.show(getActivity(), "本订单不可查询");

                        break;
                    }
                    else
                    {
                        // Whether billing has started is read from the timer label: while it reads
                        // '取车倒计时', the order is still in its pickup countdown. Changing that label
                        // string in renderOrder changes this check too.
                        if (hideInfoText.getText().equals("取车倒计时"))
                        {
                            ToastUtil.show(getActivity(), "尚未开始计费");
                        }
                        else
                        {
                            showLoading();
                            // The response is cast to PriceResponse, matching the class passed as
                            // the last argument, and its detail is shown in a centred
                            // BillingQueryPopup.
                            MyApplication.getServiceManager().getSettleAccount(getActivity(), orderInfo.getOrderId(), new RequestCallback()
                            {
                                @Override
                                public void showNetworkError(String errCode, String msg)
                                {
                                    dismissLoading();
                                    ToastUtil.show(getActivity(), msg);
                                }

                                @Override
                                public void showServerMessage(BaseResponse response)
                                {
                                    dismissLoading();
                                    ToastUtil.show(getActivity(), response.getMsg().getText());
                                }

                                @Override
                                public void onSuccess(BaseResponse response)
                                {
                                    dismissLoading();
                                    PriceResponse resp = (PriceResponse) response;
                                    PriceResponse.PriceDetail priceDetail = resp.getDetail();
                                    BillingQueryPopup queryPopup = new BillingQueryPopup(getActivity(), priceDetail);
                                    queryPopup.showAtLocation(scrolView, Gravity.CENTER, 0, 0);

                                }
                            }, PriceResponse.class);
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Asks the server to cancel the pending return, sending the customer id, the order id and the
     * session token. On success the order is reloaded without the loading indicator, so the card
     * shows the order's new state.
     */
    private void cancelRepayCar()
    {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("orderId", orderInfo.getOrderId());
        params.put("user_token", UserSession.getInstance().getToken());
        MyApplication.getServiceManager().cancelReturnCar(getActivity(), params, new RequestCallback()
        {
            @Override
            public void showNetworkError(String errCode, String msg)
            {
                dismissLoading();
                ToastUtil.show(getActivity(), msg);
            }

            @Override
            public void showServerMessage(BaseResponse response)
            {
                dismissLoading();
                ToastUtil.show(getActivity(), response.getMsg().getText());

            }

            @Override
            public void onSuccess(BaseResponse response)
            {
                dismissLoading();
                loadOrderList("1", false);

            }
        }, FeedbackResult.class);
    }

    /**
     * Asks the server whether this order can be evaluated before opening the feedback screen. If
     * it can, CarFeedbackActivity starts with request code 802, and an OK result reloads the
     * order. If not, the server's reason is shown and the summary button is recolored.
     */
    private void openEvaluate()
    {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("orderId", orderInfo.getOrderId());
        MyApplication.getServiceManager().checkCanFeedback(getActivity(), params, new RequestCallback()
        {
            @Override
            public void showNetworkError(String errCode, String msg)
            {
                dismissLoading();
                ToastUtil.show(getActivity(), msg);
            }

            @Override
            public void showServerMessage(BaseResponse response)
            {
                dismissLoading();

                ToastUtil.show(getActivity(), response.getMsg().getText());
            }

            @Override
            public void onSuccess(BaseResponse response)
            {
                dismissLoading();
                FeedbackResult resp = (FeedbackResult) response;
                if (resp.canEvaluate())
                {
                    evaluateSummaryText.setTextColor(Color.parseColor("#FFFFFFFF"));
                    Intent feedbackIntent = new Intent(getActivity(), CarFeedbackActivity.class);
                    feedbackIntent.putExtra("key_plate_num", orderInfo.getPlateNumber());
                    feedbackIntent.putExtra("key_car_id", orderInfo.getCarId());
                    feedbackIntent.putExtra("key_order_id", orderInfo.getOrderId());
                    startActivityForResult(feedbackIntent, 802);
                }
                else
                {
                    evaluateSummaryText.setTextColor(Color.parseColor("#FFA8E4FF"));
                    ToastUtil.show(getActivity(), resp.getMsg().getText());
                }
            }
        }, FeedbackResult.class);
    }

    /**
     * Checks with the server whether self return is allowed. Only on success does it open
     * SelfReturnCarActivity with request code 801; errors and refusals show a toast and leave the
     * screen as it is.
     */
    private void selfReturnCar()
    {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("orderId", orderInfo.getOrderId());
        MyApplication.getServiceManager().checkAutoReturnCar(getActivity(), params, new RequestCallback()
        {
            @Override
            public void showNetworkError(String errCode, String msg)
            {
                dismissLoading();
                ToastUtil.show(getActivity(), msg);
            }

            @Override
            public void showServerMessage(BaseResponse response)
            {
                dismissLoading();
                ToastUtil.show(getActivity(), response.getMsg().getText());
            }

            @Override
            public void onSuccess(BaseResponse response)
            {
                dismissLoading();

                Intent selfReturnCarIntent = new Intent(getActivity(), SelfReturnCarActivity.class);
                selfReturnCarIntent.putExtra("orderId", orderInfo.getOrderId());
                startActivityForResult(selfReturnCarIntent, 801);
            }
        }, BaseResponse.class);
    }

    /**
     * Submits the return through saveReturnCar with the customer, order, car and merchant ids,
     * then shows the message and reloads on success. A network error only hides the loading
     * indicator.
     */
    private void confirmReturnCar()
    {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("orderId", orderInfo.getOrderId());
        params.put("carId", orderInfo.getCarId());
        params.put("merchantId", orderInfo.getMerchantId());
        MyApplication.getServiceManager().saveReturnCar(getActivity(), params, new RequestCallback()
        {
            @Override
            public void showNetworkError(String errCode, String msg)
            {
                dismissLoading();

            }

            @Override
            public void showServerMessage(BaseResponse response)
            {
                dismissLoading();
                ToastUtil.show(getActivity(), response.getMsg().getText());
            }

            @Override
            public void onSuccess(BaseResponse response)
            {
                dismissLoading();
                ToastUtil.show(getActivity(), response.getMsg().getText());
                loadOrderList("1", false);
            }
        }, BaseResponse.class);
    }

    /**
     * Code 801 with OK (self return finished) sends the Order "7" device command and reloads. Code
     * 802 with OK (feedback done) reloads. Code 100, from the check reminder screen, calls
     * clearPendingUi whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 801 && resultCode == getActivity().RESULT_OK)
        {
            closeDoorCarInternal();
            loadOrderList("1", false);
        }
        else if (requestCode == 802 && resultCode == getActivity().RESULT_OK)
        {
            loadOrderList("1", false);
        }
        else if (requestCode == 100)
        {
            clearPendingUi();
        }
    }

    /**
     * Fetches the customer's current order with the customer id and user type. Every callback
     * hides the loading indicator and ends any pull refresh. On success it stores the flags and
     * trip info, keeps the order if one came back, redraws, and measures the discount popup
     * position if that has not been done yet.
     */
    public void loadOrderList(final String type, boolean isShowLoading)
    {
        if (isShowLoading)
        {
            showLoading();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("userType", UserSession.getInstance().getUserType() + "");
        MyApplication.getServiceManager().findCurrentOrder(getActivity(), params, new RequestCallback()
        {
            @Override
            public void showNetworkError(String errCode, String msg)
            {
                dismissLoading();
                if (refreshView != null)
                {
                    refreshView.finishRefresh();
                }

            }

            @Override
            public void showServerMessage(BaseResponse response)
            {
                dismissLoading();
                if (refreshView != null)
                {
                    refreshView.finishRefresh();
                }
            }

            @Override
            public void onSuccess(BaseResponse response)
            {
                dismissLoading();
                if (refreshView != null)
                {
                    refreshView.finishRefresh();
                }
                // A response not flagged as a success hides the card. refreshOrder below still
                // redraws from whatever orderInfo already holds, which shows the card again if an
                // earlier order is stored.
                if (response.getMsg().isSuccess())
                {
                    CalcResponse resp = (CalcResponse) response;
                    OrderDetail2 orderDetail = resp.getData();
                    showHuiIcon = resp.getIsIcCalCar();
                    canQueryBilling = resp.getIsNewVersion();
                    rentalInfo = resp.getCalInfo();
                    // No current order: the card is hidden and the method stops here. orderInfo
                    // keeps its earlier value and no redraw or measuring happens.
                    if (orderDetail == null)
                    {
                        setContentVisible(false);
                        return;
                    }
                    orderInfo = orderDetail;
                }
                else
                {
                    setContentVisible(false);
                }
                refreshOrder();
                // Measured once, after huiView is laid out, so its window position and size are
                // real. Example: a 1080 px screen with the icon at x 1000 and 40 px wide gives
                // 1080 − 1040 = 40, plus 20, minus 28 dp in pixels. offsetY is the icon's bottom
                // edge minus 6 dp.
                if (popupOffsetX == 0 && popupOffsetY == 0)
                {
                    ViewUtils.addLayoutListener(huiView, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            int[] location = new int[2];
                            huiView.getLocationInWindow(location);
                            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                            int width = wm.getDefaultDisplay().getWidth();
                            popupOffsetX = width - (location[0] + huiView.getWidth());
                            popupOffsetX += (huiView.getWidth() / 2) - DensityUtil.dip2px(getContext(), 28.0F);
                            popupOffsetY = location[1] + huiView.getHeight() - DensityUtil.dip2px(getContext(), 6.0F);
                        }
                    });
                }
            }
        }, CalcResponse.class);
    }

    /**
     * Drives the password SMS button. Each tick writes the remaining whole seconds, and the finish
     * re-enables the button with its normal label; stopPwdCountdown restores the button the same
     * way when the timer is cancelled.
     */
    private class OrderCountDownTimer extends CountDownTimer
    {
        public OrderCountDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            pwdLockGetText.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish()
        {
            pwdLockGetText.setEnabled(true);
            pwdLockGetText.setText(R.string.send_pwd_to_phone);
        }
    }

    /**
     * Sends a device request to the order's device URL: JSON with DeviceNO, Order "5", CheckOut
     * and BookID, plus the customer id. On success it updates the 'mingdi' record that the horn
     * click is throttled on; failures only hide the loading indicator.
     */
    private void whistleCar()
    {

        showLoading();
        HashMap<String, String> params = new HashMap<>();
        JSONObject data = new JSONObject();
        try
        {
            data.put("DeviceNO", orderInfo.getDeviceNo());
            data.put("Order", "5");
            data.put("CheckOut", "123456");
            data.put("BookID", orderInfo.getOrderId());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        params.put("data", data.toString());
        params.put("customerID", UserSession.getInstance().getUserId());
        MyApplication.getServiceManager().requestWithUrl(orderInfo.getDeviceUrl(), getActivity(), params, new RequestCallback()
        {

            @Override
            public void showNetworkError(String errCode, String msg)
            {
                dismissLoading();
            }

            @Override
            public void showServerMessage(BaseResponse response)
            {
                dismissLoading();
            }

            @Override
            public void onSuccess(BaseResponse response)
            {
                dismissLoading();
                try
                {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("呼叫");
                    buffer.append(orderInfo.getPlateNumber());
                    buffer.append("成功");
                    // Throttle bookkeeping. For the same order the count goes up by one with a
                    // fresh timestamp, for example 'X-2-t' becomes 'X-3-now'. A new order, or no
                    // record, starts at count 1. The success toast appears only when a record is
                    // started.
                    if (PrefsUtils.contains(getActivity(), "mingdi"))
                    {
                        String ordesID = PrefsUtils.getValue(getActivity(), "mingdi", "");// 存储的订单ID
                        String[] array = ordesID.split("-");
                        if (array[0].equals(orderInfo.getOrderId()))
                        {
                            int count = Integer.parseInt(array[1]);
                            PrefsUtils.putValue(getActivity(), "mingdi", orderInfo.getOrderId() + "-" + (count + 1) + "-"
                                    + new Date().getTime());

                        }
                        else
                        {
                            ToastUtil.show(getActivity(), buffer.toString());
                            PrefsUtils.putValue(getActivity(), "mingdi",
                                    orderInfo.getOrderId() + "-" + 1 + "-" + new Date().getTime());
                        }
                    }
                    else
                    {
                        PrefsUtils.putValue(getActivity(), "mingdi",
                                orderInfo.getOrderId() + "-" + 1 + "-" + new Date().getTime());
                        ToastUtil.show(getActivity(), buffer.toString());
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, EmptyResult.class);
    }

    /**
     * Same request shape as whistleCar, with Order "6". Server messages and success messages are
     * both re-decoded and shown as toasts.
     */
    private void closeDoorCar()
    {

        showLoading();
        HashMap<String, String> params = new HashMap<>();
        JSONObject data = new JSONObject();
        try
        {
            data.put("DeviceNO", orderInfo.getDeviceNo());
            data.put("Order", "6");
            data.put("CheckOut", "123456");
            data.put("BookID", orderInfo.getOrderId());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        params.put("data", data.toString());
        params.put("customerID", UserSession.getInstance().getUserId());
        MyApplication.getServiceManager().requestWithUrl(orderInfo.getDeviceUrl(), getActivity(), params, new RequestCallback()
        {

            @Override
            public void showNetworkError(String errCode, String msg)
            {
                dismissLoading();
            }

            @Override
            public void showServerMessage(BaseResponse response)
            {
                dismissLoading();
                try
                {
                    // Turns the message's characters into ISO-8859-1 bytes and decodes those bytes
                    // as UTF-8. Text whose UTF-8 bytes were read as Latin-1 thus becomes the
                    // intended characters again.
                    String msgStr = new String(response.getMsg().getText().getBytes("ISO-8859-1"), "utf-8");
                    ToastUtil.show(getActivity(), msgStr);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(BaseResponse response)
            {
                dismissLoading();
                try
                {
                    String msgStr = new String(response.getMsg().getText().getBytes("ISO-8859-1"), "utf-8");
                    ToastUtil.show(getActivity(), msgStr);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }, EmptyResult.class);

    }

    /**
     * The same device request with Order "7"; BookID is forced to a string by appending an empty
     * string. It runs from the pay-and-close button and after a successful self return.
     */
    private void closeDoorCarInternal()
    {

        showLoading();
        HashMap<String, String> params = new HashMap<>();
        JSONObject data = new JSONObject();
        try
        {
            data.put("DeviceNO", orderInfo.getDeviceNo());
            data.put("Order", "7");
            data.put("CheckOut", "123456");
            data.put("BookID", orderInfo.getOrderId() + "");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        params.put("data", data.toString());
        params.put("customerID", UserSession.getInstance().getUserId());
        MyApplication.getServiceManager().requestWithUrl(orderInfo.getDeviceUrl(), getActivity(), params, new RequestCallback()
        {

            @Override
            public void showNetworkError(String errCode, String msg)
            {
                dismissLoading();
            }

            @Override
            public void showServerMessage(BaseResponse response)
            {
                dismissLoading();
                try
                {
                    String msgStr = new String(response.getMsg().getText().getBytes("ISO-8859-1"), "utf-8");
                    ToastUtil.show(getActivity(), msgStr);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(BaseResponse response)
            {
                dismissLoading();
                try
                {
                    String msgStr = new String(response.getMsg().getText().getBytes("ISO-8859-1"), "utf-8");
                    ToastUtil.show(getActivity(), msgStr);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }, EmptyResult.class);
    }

    /**
     * Device request with Order "8" that also sends the order, car, plate and merchant ids as
     * separate parameters. On success it shows the message, reloads the order without the loading
     * indicator and opens the check reminder screen.
     */
    private void openDoorCar()
    {

        showLoading();
        HashMap<String, String> params = new HashMap<>();
        JSONObject data = new JSONObject();
        try
        {
            data.put("DeviceNO", orderInfo.getDeviceNo());
            data.put("Order", "8");
            data.put("CheckOut", "123456");
            data.put("BookID", orderInfo.getOrderId());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        params.put("data", data.toString());
        params.put("customerID", UserSession.getInstance().getUserId());
        params.put("orderID", orderInfo.getOrderId());
        params.put("car_ID", orderInfo.getCarId());
        params.put("carid", orderInfo.getPlateNumber());
        params.put("merchantID", orderInfo.getMerchantId());
        MyApplication.getServiceManager().requestWithUrl(orderInfo.getDeviceUrl(), getActivity(), params, new RequestCallback()
        {

            @Override
            public void showNetworkError(String errCode, String msg)
            {
                dismissLoading();
                ToastUtil.show(getActivity(), msg);
            }

            @Override
            public void showServerMessage(BaseResponse response)
            {
                dismissLoading();
                try
                {
                    String msgStr = new String(response.getMsg().getText().getBytes("ISO-8859-1"), "utf-8");
                    ToastUtil.show(getActivity(), msgStr);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(BaseResponse response)
            {
                dismissLoading();
                try
                {
                    String msgStr = new String(response.getMsg().getText().getBytes("ISO-8859-1"), "utf-8");
                    ToastUtil.show(getActivity(), msgStr);
                    loadOrderList("1", false);
                    // Runs right after the reload is requested, using orderInfo as it stands at
                    // that moment.
                    remindCheckCar();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }, EmptyResult.class);

    }

    /**
     * Opens RemindCheckCarActivity with the car id, order id, plate and matters. Request code 100
     * makes onActivityResult call clearPendingUi when that screen returns.
     */
    private void remindCheckCar()
    {
        if (orderInfo != null)
        {
            Intent intent = new Intent(getActivity(), RemindCheckCarActivity.class);
            intent.putExtra("key_car_id", orderInfo.getCarId());
            intent.putExtra("key_order_id", orderInfo.getOrderId());
            intent.putExtra("key_car_plater_number", orderInfo.getPlateNumber());
            intent.putExtra("key_matters", orderInfo.getMatters());
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Cancels the reservation, sending the order and car details. Success shows the server message
     * in a dialog whose OK finishes the host activity. A server message becomes a toast, and
     * network errors show nothing.
     */
    private void cancelOrder()
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("orderId", orderInfo.getOrderId());
        params.put("carTypeName", orderInfo.getCarTypeName());
        params.put("manufacturerName", orderInfo.getManufacturerName());
        params.put("carNumber", orderInfo.getPlateNumber());
        params.put("carId", orderInfo.getCarId());
        MyApplication.getServiceManager().cancelOrder(getActivity(), params, new RequestCallback()
        {

            @Override
            public void showNetworkError(String errCode, String msg)
            {

            }

            @Override
            public void showServerMessage(BaseResponse response)
            {
                ToastUtil.show(getActivity(), response.getMsg().getText());
            }

            @Override
            public void onSuccess(BaseResponse response)
            {
                showFinishDialog(response.getMsg().getText());
            }
        }, BaseResponse.class);
    }

    /**
     * Sends the same saveReturnCar request as confirmReturnCar. Only after it succeeds does it
     * dial the service number passed in from callServiceTel, show the message and reload.
     */
    private void submitServiceCall(final String tel)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("orderId", orderInfo.getOrderId());
        params.put("carId", orderInfo.getCarId());
        params.put("merchantId", orderInfo.getMerchantId());
        MyApplication.getServiceManager().saveReturnCar(getActivity(), params, new RequestCallback()
        {
            @Override
            public void showNetworkError(String errCode, String msg)
            {
            }

            @Override
            public void showServerMessage(BaseResponse response)
            {
                ToastUtil.show(getActivity(), response.getMsg().getText());
            }

            @Override
            public void onSuccess(BaseResponse response)
            {
                IntentHelper.dial(getActivity(), tel);
                ToastUtil.show(getActivity(), response.getMsg().getText());
                loadOrderList("1", false);
            }
        }, BaseResponse.class);
    }

    /**
     * Fetches the merchant hotline. With a non-empty number it asks for confirmation, and OK hands
     * the number to submitServiceCall, which dials after the return is saved. An empty number or a
     * failed request only clears the loading indicator.
     */
    public void callServiceTel()
    {
        showLoading();
        MyApplication.getServiceManager().getMerchantHotTel(getContext(), new RequestCallback()
        {
            @Override
            public void onSuccess(BaseResponse response)
            {
                dismissLoading();
                CustomerServiceInfo resp = (CustomerServiceInfo) response;
                final String tel = resp.getTel();
                if (!StringUtil.isEmpty(tel))
                {
                    CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity());
                    builder.setMessage("请致电" + tel + "联系客服审核车辆");
                    builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            submitServiceCall(tel);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void showNetworkError(String errCode, String msg)
            {
                dismissLoading();
            }

            @Override
            public void showServerMessage(BaseResponse response)
            {
                dismissLoading();
            }
        });
    }

    /**
     * Shows a centred message that cannot be dismissed by back; its OK button closes the dialog
     * and finishes the host activity.
     */
    private void showFinishDialog(String msg)
    {
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity());
        builder.setMessageAlign(CustomDialog.CustomDialogBuilder.ALIGN_CENTER);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows a small focusable popup with the rental summary from setBillingSpan. It is placed from
     * the window's top-right corner using the offsets measured in loadOrderList.
     */
    private void showHuiPopup(SpannableString ss)
    {
        LinearLayout hLayout = new LinearLayout(getContext());
        hLayout.setBackgroundResource(R.drawable.bg_hui_pop);
        TextView t = new TextView(getContext());
        t.setTextColor(getActivity().getResources().getColor(R.color.color_gray_one)); // 字体颜色
        t.setTextSize(14);
        t.setPadding(10, 10, 10, 10);

        setBillingSpan(t);

        hLayout.addView(t);
        PopupWindow popup = new PopupWindow(hLayout, popupWidth, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A background drawable lets the PopupWindow handle outside touches and the back key to
        // dismiss itself.
        popup.setBackgroundDrawable(new BitmapDrawable());

        hLayout.setFocusable(true);
        popup.setTouchable(true);
        hLayout.setFocusableInTouchMode(true);

        popup.showAtLocation(huiView, Gravity.TOP | Gravity.RIGHT, popupOffsetX, popupOffsetY);
    }

    /**
     * Builds '本车辆在{endTime}还至{address},租车费用{money}' and styles the three inserted parts: the time
     * in red, the address and the price in blue. Each span starts at the sum of the lengths before
     * it. Example: a 12-char endTime gives a red span 4..16 and the address starts at 18; with a
     * 10-char address the price starts at 18 + 10 + 5 = 33. The return address must be non-null
     * because its length is used.
     */
    private void setBillingSpan(TextView t)
    {
        if (rentalInfo != null)
        {

            String endTime = DateUtil.toShortDateTime(rentalInfo.getReturnTime()) + "前";
            String toAddress = rentalInfo.getReturnAddress();
            String money = "仅收" + rentalInfo.getPrice() + "元";

            SpannableString ss = new SpannableString("本车辆在" + endTime + "还至" + toAddress + ",租车费用" + money);

            ss.setSpan(new RedSpan(endTime), "本车辆在".length(), "本车辆在".length() + endTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new BlueSpan(toAddress), "本车辆在".length() + endTime.length() + "还至".length(), "本车辆在".length() + endTime.length()
                    + "还至".length() + toAddress.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(
                    new BlueSpan(money),
                    "本车辆在".length() + endTime.length() + "还至".length() + toAddress.length() + ",租车费用".length(),
                    "本车辆在".length() + endTime.length() + "还至".length() + toAddress.length() + ",租车费用".length()
                            + money.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            t.setText(ss);
        }

    }

    private void clearPendingUi()
    {
    }

    /**
     * Stops both timers when the fragment leaves the screen: the password button is re-enabled and
     * the pickup countdown stops. onResume reloads the order, and renderOrder restarts the
     * countdown from fresh times.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        stopPwdCountdown();
        handler.removeCallbacks(countdownRunnable);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads with the loading indicator on every return to the screen, so states changed
        // elsewhere show up.
        loadOrderList("1", true);
    }

    /**
     * Starts the 60-second SMS countdown and disables the button until onFinish or
     * stopPwdCountdown enables it again.
     */
    private void startPwdCountdown()
    {
        countDownTimer.start();
        pwdLockGetText.setEnabled(false);
    }

    /**
     * Cancels the countdown and restores the button at once. Failed sends and onStop call it so
     * the button never stays disabled.
     */
    private void stopPwdCountdown()
    {
        countDownTimer.cancel();
        pwdLockGetText.setEnabled(true);
        pwdLockGetText.setText(R.string.send_pwd_to_phone);
    }



    /**
     * Styling-only span that draws its text blue and bold with no underline; its click does
     * nothing.
     */
    private class BlueSpan extends ClickableSpan
    {
        private String text;

        public BlueSpan(String text)
        {
            this.text = text;
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            ds.setColor(getActivity().getResources().getColor(R.color.color_blue_one));
            ds.setFakeBoldText(true);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget)
        {

        }

    }

    /**
     * Styling-only span that draws its text red and bold with no underline, used for the return
     * deadline; its click does nothing.
     */
    private class RedSpan extends ClickableSpan
    {

        private String text;

        public RedSpan(String text)
        {
            this.text = text;
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            ds.setColor(getActivity().getResources().getColor(R.color.color_red_one));
            ds.setFakeBoldText(true);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget)
        {
        }

    }

    /**
     * Pager over the car photos. Each page is a new PhotoView that ImageUtils fills from the photo
     * URL, and the page view also serves as the pager's key object, so isViewFromObject compares
     * by identity.
     */
    class PhotoPagerAdapter extends PagerAdapter
    {

        private List<ImageInfo> pages;

        public PhotoPagerAdapter(List<ImageInfo> pages)
        {
            this.pages = pages;
        }

        @Override
        public int getCount()
        {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            return createPage(container, position);
        }
        public View createPage(ViewGroup container, int position)
        {

            PhotoView pForegound = new PhotoView(container.getContext());

            // The image is loaded from the photo's URL into the new PhotoView before the view is
            // added to the pager.
            ImageUtils.displayImage( pages.get(position).getUrl(), pForegound);

            // The page fills the pager and is returned as the key object that destroyItem later
            // receives.
            container.addView(pForegound, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return pForegound;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view)
        {
            // Removes the page view the pager no longer keeps, undoing the addView in createPage.
            container.removeView((View) view);
        }
    }

}
