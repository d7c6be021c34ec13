/*
 * Lets the user type a coupon serial number and bind it through the service manager. The bind
 * button first checks that the field is not empty and then sends the field's text. Success shows a
 * toast and closes the screen; errors hide the loader and keep the form open.
 */
package cn.midaria.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.model.BaseResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;

import java.util.HashMap;

/**
 * 绑定优惠券，提交优惠券序列号
 */
public class CouponBinderActivity extends BaseActivity {

    private EditText couponEdit;
    private Button bindButton;

    private String couponCode = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon_binder;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initViews() {
        super.initViews();
        couponEdit = (EditText) findViewById(R.id.edt_coupon_serial_number);
        bindButton = (Button) findViewById(R.id.btn_bind);
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkCouponInput()) {
                    bindCoupon();
                }

            }
        });
    }

    private boolean checkCouponInput() {
        // The field text is read directly, not from couponCode. Empty input shows the serial
        // number hint as a toast and blocks the request.
        if (StringUtil.isEmpty(couponEdit.getText().toString())) {
            ToastUtil.show(this, R.string.hint_input_coupon_serial_number);
            return false;
        }
        return true;
    }

    /**
     * 绑定优惠券
     */
    private void bindCoupon() {
        showLoading();
        final HashMap<String, String> pairs = new HashMap<>();
        String value = couponEdit.getText().toString();
        if (StringUtil.isEmpty(value)) {
            value = "";
        }
        // The code is passed as its own argument to bindCoupon. Success always closes the screen;
        // a network error shows the base network error, and a server error shows the server's
        // message.
        MyApplication.getServiceManager().bindCoupon(this, value, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                dismissLoading();
                ToastUtil.show(CouponBinderActivity.this,
                        R.string.success_binding);
                finish();
            }

            @Override
            public void showNetworkError(String requestUrl, String response) {
                dismissLoading();
                CouponBinderActivity.this.showNetworkError(CouponBinderActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse baseResponse) {
                dismissLoading();
                ToastUtil.show(CouponBinderActivity.this,
                        baseResponse.getMsg().getMessage());
            }
        });
    }
}
