/*
 * Resets a password using a verification code requested for a phone number. The code button checks
 * only the phone field, starts a 60-second countdown that disables the button, and asks the server
 * to send a code; a network error or a server reply with code 1 cancels the countdown. Submit runs
 * validateForm, then sends the phone, the encrypted password and the code through forgetPassword.
 * On success the phone is saved for auto-fill and the user is sent to sign-in. The countdown runs
 * in a static timer that holds only a weak reference, and onDestroy cancels it.
 */
package cn.midaria.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.midaria.AppHelper;
import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.response.EmptyCallback;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.EncryptUtil;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText verifyCodeInput;
    private TextView sendCodeButton;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private TextView submitButton;
    private TextView backButton;

    /**
     * Created once in onCreate for 60 seconds with one-second ticks, and reused by every start and
     * cancel.
     */
    private CodeCountdownTimer codeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        codeTimer = new CodeCountdownTimer(this, 60 * 1000, 1000);
        getContentView().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_login));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks once the activity is destroyed; otherwise the weak reference would only
        // skip updates after the activity had been collected.
        cancelCountdown();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    protected void initViews() {
        phoneInput = (EditText) findViewById(R.id.edt_phone);
        verifyCodeInput = (EditText) findViewById(R.id.edt_verification_code);
        sendCodeButton = (TextView) findViewById(R.id.tv_ver_code);
        passwordInput = (EditText) findViewById(R.id.edt_pwd);
        confirmPasswordInput = (EditText) findViewById(R.id.edt_pwd_again);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        backButton = (TextView) findViewById(R.id.tv_back);
    }

    @Override
    protected void initAfterViews() {
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ver_code:
                // Only the phone number is checked before a code is requested.
                if (isPhoneValid()) {
                    requestVerifyCode();
                }
                break;
            case R.id.btn_submit:
                if (validateForm()) {
                    submitNewPassword();
                }
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * An empty field and a length other than 11 get different toasts; only the length is checked,
     * so any 11 characters pass.
     */
    private boolean isPhoneValid() {
        boolean result = false;
        String phone = phoneInput.getText().toString();
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.showToast(this, R.string.warning_please_input_phone);
        } else if (phone.length() != 11) {
            ToastUtil.showToast(this, R.string.warning_please_input_right_phone);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Checks run in order and stop at the first problem, which gets its toast: phone, code, empty
     * password, password rule, then the match with the confirmation. An empty confirmation next to
     * a valid password fails on the match check.
     */
    private boolean validateForm() {
        boolean result = false;
        String phone = phoneInput.getText().toString();
        String verifyCode = verifyCodeInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPwd = confirmPasswordInput.getText().toString();
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.showToast(this, R.string.warning_please_input_phone);
        } else if (phone.length() != 11) {
            ToastUtil.showToast(this, R.string.warning_please_input_right_phone);
        } else if (StringUtil.isEmpty(verifyCode)) {
            ToastUtil.showToast(this, R.string.warning_please_input_ver_code);
        } else if (StringUtil.isEmpty(password)) {
            ToastUtil.showToast(this, R.string.warning_please_input_pwd);
        } else if (!StringUtil.isPasswordValid(password)) {
            ToastUtil.showToast(this, R.string.warning_pwd_no_match_rule);
        } else if (!password.equals(confirmPwd)) {
            ToastUtil.showToast(this, R.string.warning_pwd_no_same_for_new);
        } else {
            result = true;
        }
        return result;
    }

    private void requestVerifyCode() {
        // The countdown starts before the request, so the button is disabled at once and a second
        // tap cannot ask for another code while this one is pending.
        startCountdown();
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneInput.getText().toString());
        MyApplication.getServiceManager().sendChangePasswordVerifyCode(this, params, new RequestCallback() {
            // A successful send leaves the countdown running until it finishes.
            @Override
            public void onSuccess(BaseResponse data) {

            }

            @Override
            public void showNetworkError(String errorInfo, String massageKey) {
                cancelCountdown();
                ForgetPwdActivity.this.showNetworkError(ForgetPwdActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse result) {
                // Only a failed reply with code 1 stops the countdown and shows the server
                // message; other failure codes leave the button counting down with no message.
                if (!result.getMsg().isSuccess()) {
                    if (1 == result.getMsg().getCode()) {
                        cancelCountdown();
                        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(ForgetPwdActivity.this);
                        builder.setMessage(result.getMsg().getMessage());
                        builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        Dialog dialog = builder.create();
                        dialog.setCancelable(true);
                        dialog.show();
                    }
                }
            }
        }, EmptyCallback.class);
    }

    private void submitNewPassword() {
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneInput.getText().toString());
        // Only the password is encrypted; the phone and the code are sent as typed.
        params.put("password", EncryptUtil.encrypt(passwordInput.getText().toString()));
        params.put("verifyCode", verifyCodeInput.getText().toString());
        MyApplication.getServiceManager().forgetPassword(this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse data) {
                dismissLoading();
                // The phone is read from the field again here, when the reply arrives.
                AppHelper.setAutoFillAccount(phoneInput.getText().toString());
                ToastUtil.showToast(ForgetPwdActivity.this, R.string.change_pwd_successfully);
                IntentHelper.goToSignIn(ForgetPwdActivity.this);
            }

            @Override
            public void showNetworkError(String errorInfo, String massageKey) {
                dismissLoading();
                ForgetPwdActivity.this.showNetworkError(ForgetPwdActivity.this);
            }

            // Any server message is shown in a dismissable dialog whatever its success flag, and
            // the user stays on the form.
            @Override
            public void showServerMessage(BaseResponse result) {
                dismissLoading();
                CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(ForgetPwdActivity.this);
                builder.setMessage(result.getMsg().getMessage());
                builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.show();
            }
        }, BaseResponse.class);
    }

    /**
     * Disables the button for the countdown; onTick then rewrites its text every second.
     */
    private void startCountdown() {
        codeTimer.start();
        sendCodeButton.setEnabled(false);
    }

    /**
     * Re-enables the button at once, so after a failed request the user does not have to wait the
     * full 60 seconds.
     */
    private void cancelCountdown() {
        codeTimer.cancel();
        sendCodeButton.setEnabled(true);
        sendCodeButton.setText(R.string.acquire_verification_code);
    }

    /**
     * Static and holding the activity through a WeakReference, so a pending timer does not keep a
     * finished activity in memory; each callback checks the reference first.
     */
    private static class CodeCountdownTimer extends CountDownTimer {

        private WeakReference<ForgetPwdActivity> activityRef;

        public CodeCountdownTimer(ForgetPwdActivity activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            ForgetPwdActivity activity = activityRef.get();
            if (null != activity) {
                // Integer division of the remaining milliseconds: 59,400 ms shows 59.
                activity.sendCodeButton.setText(activity.getString(R.string.waiting_ver_code, millisUntilFinished / 1000));
            }
        }

        @Override
        public void onFinish() {
            ForgetPwdActivity activity = activityRef.get();
            if (null != activity) {
                // After the full minute the button comes back with the try-again text instead of
                // the first-time text.
                activity.sendCodeButton.setEnabled(true);
                activity.sendCodeButton.setText(R.string.acquire_verification_code_again);
            }
        }
    }
}
