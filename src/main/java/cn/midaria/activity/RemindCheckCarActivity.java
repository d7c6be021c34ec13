/*
 * Shows a reminder to check a car. The toolbar title is the plate number, the text view shows the
 * matters, and the pager shows car photos fetched from the server. Intent extras are read into
 * fields in initData, and initAfterViews and the click handlers use those fields. "Been sure"
 * saves a fixed feedback record and, on success, finishes with RESULT_OK. "Feedback" first asks
 * the server whether this customer may give feedback for the order. If allowed, it opens
 * CarFeedbackActivity for a result, and this screen closes when that screen returns OK or cancel.
 * Each request shows the loading indicator and dismisses it in every callback.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.adapter.VehiclePhotoPagerAdapter;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.FeedbackResult;
import cn.midaria.model.ImageListResult;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;
import java.util.List;

public class RemindCheckCarActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to recognize the return from CarFeedbackActivity.
     */
    private static final int REQUEST_CODE_FEEDBACK = 1001;

    /**
     * The car and order keys are also forwarded to CarFeedbackActivity, but the plate number goes
     * out under the separate key "key_plate_num".
     */
    public static final String EXTRA_CAR_ID = "key_car_id";
    public static final String EXTRA_CAR_PLATE_NUMBER = "key_car_plater_number";
    public static final String EXTRA_MATTERS = "key_matters";
    public static final String EXTRA_ORDER_ID = "key_order_id";

    @BindView(R.id.vp_car_pics)
    ViewPager vpPics;
    @BindView(R.id.indicator)
    CirclePageIndicator indicator;
    @BindView(R.id.tv_matters)
    TextView tvMatters;
    @BindView(R.id.btn_been_sure)
    Button btnBeenSure;
    @BindView(R.id.btn_feedback)
    Button btnFeedback;

    /**
     * These are filled from the intent; any of them stays null when its extra is absent.
     */
    private String plateNumber;
    private String matters;
    private String carId;
    private String orderId;

    private VehiclePhotoPagerAdapter picsAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_remind_check_car;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A colour resource is set here as the whole content view's background drawable.
        getContentView().setBackgroundDrawable(getResources().getDrawable(R.color.color_gray_bg));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        carId = getIntent().getStringExtra(EXTRA_CAR_ID);
        plateNumber = getIntent().getStringExtra(EXTRA_CAR_PLATE_NUMBER);
        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        matters = getIntent().getStringExtra(EXTRA_MATTERS);
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();

        // toolbar is the view found through getToolbarId.
        toolbar.setTitle(plateNumber);

        tvMatters.setText(matters);

        // The photo request is sent with carId even when it is null; no check is made first.
        loadCarPics();
    }

    @OnClick({R.id.btn_been_sure, R.id.btn_feedback})
    void onClick(View v) {
        // Both buttons share this handler, so the view id decides the action; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_been_sure:
                submitFeedback();
                break;
            case R.id.btn_feedback:
                checkFeedback();
                break;
        }
    }

    private void checkFeedback() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        // The permission check sends the session's user id and the order id; carId is not part of
        // it.
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("orderId", orderId);

        MyApplication.getServiceManager().checkCanFeedback(this,
                params,
                new RequestCallback() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        dismissLoading();
                        // The cast holds because FeedbackResult.class is passed below as the
                        // response type.
                        FeedbackResult result = (FeedbackResult) data;
                        // When refused, the server's message is toasted and the feedback screen is
                        // not opened.
                        if(result.getCanFeedback()){
                            openFeedbackActivity();
                        }else{
                            ToastUtil.show(RemindCheckCarActivity.this,result.getMsg().getMessage());
                        }
                    }

                    @Override
                    public void showNetworkError(String method, String errorMessage) {
                        dismissLoading();
                        ToastUtil.show(RemindCheckCarActivity.this,errorMessage);
                    }

                    @Override
                    public void showServerMessage(BaseResponse data) {
                        dismissLoading();
                        ToastUtil.show(RemindCheckCarActivity.this,data.getMsg().getMessage());
                    }
                },
                FeedbackResult.class);
    }

    private void submitFeedback() {
        // With either id empty, nothing is sent and no loading is shown, so the tap has no visible
        // effect.
        if (StringUtil.isEmpty(carId) || StringUtil.isEmpty(orderId)) {
            return;
        }
        showLoading();

        HashMap<String, String> params = new HashMap<>();
        params.put("carId", carId);
        params.put("orderId", orderId);
        // Fixed values: judgement "0", top rating "5" for appearance, health and performance, and
        // empty comment and image lists. This records a confirmation with no user input.
        params.put("judgement", "0");
        params.put("appearance", "5");
        params.put("health", "5");
        params.put("performance", "5");
        params.put("userComment", "");
        params.put("imageList", "");
        params.put("fastImageList", "");

        MyApplication.getServiceManager().saveFeedback(this,
                params,
                new RequestCallback() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        dismissLoading();
                        // RESULT_OK tells the caller the feedback was saved before this screen
                        // closes.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void showNetworkError(String method, String errorMessage) {
                        dismissLoading();
                        RemindCheckCarActivity.this.showNetworkError(RemindCheckCarActivity.this);
                    }

                    @Override
                    public void showServerMessage(BaseResponse data) {
                        dismissLoading();
                        ToastUtil.show(RemindCheckCarActivity.this, data.getMsg().getMessage());
                    }
                },
                BaseResponse.class);
    }


    private void openFeedbackActivity() {
        // All three values are required by the next screen; if any is empty the tap is silently
        // dropped.
        if (StringUtil.isEmpty(plateNumber)
                || StringUtil.isEmpty(carId)
                || StringUtil.isEmpty(orderId)) {
            return;
        }
        Intent intent = new Intent(this, CarFeedbackActivity.class);
        intent.putExtra("key_plate_num", plateNumber);
        intent.putExtra(EXTRA_CAR_ID, carId);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        startActivityForResult(intent, REQUEST_CODE_FEEDBACK);
    }

    private void loadCarPics() {
        HashMap<String, String> map = new HashMap<>();
        map.put("carId", carId);
        showLoading();
        MyApplication.getServiceManager().getCarImages(this,
                map,
                new RequestCallback() {
                    @Override
                    public void showNetworkError(String method, String errorMessage) {
                        dismissLoading();
                        RemindCheckCarActivity.this.showNetworkError(RemindCheckCarActivity.this);
                    }

                    @Override
                    public void showServerMessage(BaseResponse data) {
                        dismissLoading();
                        showToast(RemindCheckCarActivity.this, data.getMsg().getMessage());
                    }

                    @Override
                    public void onSuccess(BaseResponse data) {
                        dismissLoading();

                        ImageListResult imageListResult = (ImageListResult) data;
                        // Both branches below do the same thing: they attach a new adapter over
                        // the returned list and then link the indicator. An empty list therefore
                        // still gets an adapter.
                        List imageBeans = imageListResult.getList();

                        if (imageBeans.size() > 0) {
                            picsAdapter = new VehiclePhotoPagerAdapter(RemindCheckCarActivity.this, imageBeans);
                            vpPics.setAdapter(picsAdapter);
                            picsAdapter.notifyDataSetChanged();
                            // The indicator is linked only after the pager has its adapter, so it
                            // can read the page count.
                            indicator.setViewPager(vpPics);
                        } else {
                            picsAdapter = new VehiclePhotoPagerAdapter(RemindCheckCarActivity.this, imageBeans);
                            vpPics.setAdapter(picsAdapter);
                            picsAdapter.notifyDataSetChanged();
                            indicator.setViewPager(vpPics);
                        }
                    }
                },
                ImageListResult.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A return from the feedback screen with either RESULT_OK or RESULT_CANCELED finishes this
        // screen too. Other result codes leave it open.
        if(REQUEST_CODE_FEEDBACK == requestCode){
            switch (resultCode) {
                case RESULT_OK:
                case RESULT_CANCELED:
                    finish();
                    break;
            }
        }
    }
}
