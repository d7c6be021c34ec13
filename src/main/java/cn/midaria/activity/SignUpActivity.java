/*
 * Runs the registration screen: the user enters a phone number, an SMS code, a password twice, an
 * optional invitation code and an optional emergency contact, and must agree to the terms before
 * submitting. Tapping the code button checks the phone number, starts a 60-second countdown on the
 * button and requests a code from the server. Tapping submit runs validateInput and then
 * submitRegistration. On success, the returned user is saved in UserSession and the screen moves
 * on to the main page. The terms checkbox and the terms link both open AgreementDialogActivity
 * with request code 100. The result of that screen decides whether the checkbox is ticked, and the
 * checkbox in turn enables or disables the submit button.
 */
package cn.midaria.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.midaria.AppHelper;
import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.UserInfo;
import cn.midaria.model.response.EmptyCallback;
import cn.midaria.model.response.LoginResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.AnalyticsUtil;
import cn.midaria.util.EncryptUtil;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册页面
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    // 手机号输入框
    private EditText phoneInput;
    // 验证码输入框
    private EditText verificationCodeInput;
    // 第一次输入密码
    private EditText passwordInput;
    // 第二次输入密码，校验一致性
    private EditText passwordAgainInput;
    // 邀请码
    private EditText invitationCodeInput;
    // 紧急联系人
    private EditText emergencyContactInput;
    // 获取验证码逻辑处理类
    private VerCodeCountDown verCodeCountDown;
    // 获取验证码按钮
    private TextView verCodeButton;
    // 是否同意相关条约
    private CheckBox agreeCheckBox;
    // 相关条约
    private TextView rulesText;
    // 注册
    private TextView submitButton;
    // 返回
    private TextView backText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 60 * 1000 ms with a 1000 ms interval means the button counts down about once per second,
        // from 59 to 0, before onFinish re-enables it.
        verCodeCountDown = new VerCodeCountDown(this, 60 * 1000, 1000);
        getContentView().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_login));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here also resets the button, so no countdown ticks keep running for a
        // closed screen.
        cancelCountDown();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_up;
    }

    /**
     * 绑定 views
     */
    @Override
    protected void initViews() {
        phoneInput = (EditText) findViewById(R.id.edt_phone);
        verificationCodeInput = (EditText) findViewById(R.id.edt_verification_code);
        passwordInput = (EditText) findViewById(R.id.edt_pwd);
        passwordAgainInput = (EditText) findViewById(R.id.edt_pwd_again);
        invitationCodeInput = (EditText) findViewById(R.id.edt_invitation_code);
        verCodeButton = (TextView) findViewById(R.id.tv_ver_code);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
        rulesText = (TextView) findViewById(R.id.tv_rules);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        backText = (TextView) findViewById(R.id.tv_back);
        emergencyContactInput = (EditText) this.findViewById(R.id.et_login_contacts);
    }

    /**
     * 处理onCreate时的初始化逻辑
     */
    @Override
    protected void initAfterViews() {
        // 获取验证码监听
        verCodeButton.setOnClickListener(this);
        // 协议的点击监听
        rulesText.setOnClickListener(this);
        // 返回按钮点击监听
        backText.setOnClickListener(this);
        // 注册按钮点击监听
        submitButton.setOnClickListener(this);
        // 点击协议待选框的回调
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the checkbox toggles it, but the agreement screen's result then
                // overwrites that state in onActivityResult, so the box ends up ticked only if the
                // user agreed there.
                openAgreement();
            }
        });

        // 协议待选框选中的监听
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 协议选中时，注册按钮可用；否则，不可用
                submitButton.setEnabled(isChecked);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        // 100 is the request code that openAgreement uses. Any result other than RESULT_OK, such
        // as backing out, leaves isAgreed false and unticks the box.
        if (requestCode == 100) {
            boolean isAgreed = false;
            if (resultCode == RESULT_OK) {
                isAgreed = i.getBooleanExtra("key_is_agreed", false);
            }
            agreeCheckBox.setChecked(isAgreed);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 提交注册
            case R.id.btn_submit:
                // 对输入的各种值进行合法性校验
                if (validateInput()) {
                    // 提交注册信息到服务器
                    submitRegistration();
                }
                break;
            // 获取验证码
            case R.id.tv_ver_code:
                // Only a non-empty, 11-character phone number reaches the network request;
                // otherwise checkPhone has already shown a toast.
                if (checkPhone()) {
                    // 发送请求获取验证码到服务器
                    sendVerificationCode();
                }
                break;
            // 返回按钮退出注册界面
            case R.id.tv_back:
                onBackPressed();
                break;
            // 点击协议的回调
            case R.id.tv_rules:
                openAgreement();
                break;
        }
    }

    /**
     * 校验输入的手机号
     */
    private boolean checkPhone() {
        // Only the length is checked, not the characters. For example, a 10-character entry fails
        // with the "right phone" warning, while any 11-character entry passes.
        boolean flag = false;
        String phone = phoneInput.getText().toString();

        // 输入手机号
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.show(this, R.string.warning_please_input_phone);
            // 确认手机号是否正确
        } else if (phone.length() != 11) {
            ToastUtil.show(this, R.string.warning_please_input_right_phone);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 打开协议页面
     */
    private void openAgreement() {
        startActivityForResult(new Intent(this, AgreementDialogActivity.class), 100);
    }

    /**
     * 注册时校验输入的字符串
     */
    private boolean validateInput() {
        boolean flag = false;
        String phone = phoneInput.getText().toString();
        String verCode = verificationCodeInput.getText().toString();
        String pwd = passwordInput.getText().toString();
        String pwdAgain = passwordAgainInput.getText().toString();
        String invitedCode = invitationCodeInput.getText().toString();
        String emergyPhone = emergencyContactInput.getText().toString();

        // The checks run in a fixed order and only the first failure is reported as a toast. The
        // result is true only when every check passes.
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.show(this, R.string.warning_please_input_phone);
        } else if (phone.length() != 11) {
            ToastUtil.show(this, R.string.warning_please_input_right_phone);
        } else if (StringUtil.isEmpty(verCode)) {
            ToastUtil.show(this, R.string.warning_please_input_ver_code);
        } else if (StringUtil.isEmpty(pwd)) {
            ToastUtil.show(this, R.string.warning_please_input_pwd);
        } else if (!StringUtil.isPasswordValid(pwd)) {
            ToastUtil.show(this, R.string.warning_pwd_no_match_rule);
        } else if (!pwd.equals(pwdAgain)) {
            ToastUtil.show(this, R.string.warning_pwd_no_same);
            // 校验邀请码
        } else if (!StringUtil.isEmpty(invitedCode) && !StringUtil.isInvitationCodeValid(invitedCode)) {
            ToastUtil.show(this, R.string.warning_invitation_code_error);
        } else if (!agreeCheckBox.isChecked()) {
            ToastUtil.show(this, R.string.warning_please_agree_rules);
            // 检查常用联系人
        } else if (emergyPhone.length() > 0 && emergyPhone.length() < 11) {
            ToastUtil.show(this, R.string.warning_please_link_man);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 请求获取验证码到服务器
     */
    private void sendVerificationCode() {
        // The countdown starts before the request is sent, so the button is disabled at once and
        // repeat taps cannot send duplicate requests while one is in flight.
        startCountDown();
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneInput.getText().toString());
        MyApplication.getServiceManager().sendRegisterVerifyCode(this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                ToastUtil.show(SignUpActivity.this, R.string.prompt_ver_code_on_the_way);
            }

            @Override
            public void showNetworkError(String title, String message) {
                // On failure the countdown is cancelled so the user can ask for a new code
                // straight away; on success it keeps running.
                cancelCountDown();
                SignUpActivity.this.showNetworkError(SignUpActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse baseResponse) {
                cancelCountDown();
                CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(SignUpActivity.this);
                builder.setMessage(baseResponse.getMsg().getText());
                builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.show();
            }
        }, EmptyCallback.class);
    }

    /**
     * 提交注册信息到服务器
     */
    private void submitRegistration() {
        // The loading indicator shown here is dismissed in each of the three callbacks.
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneInput.getText().toString());
        // Only the password is passed through EncryptUtil.encrypt before sending; the other fields
        // go as typed. The verification code travels under the key "key", and an empty invitation
        // code or emergency contact is sent as an empty string.
        params.put("loginPassword", EncryptUtil.encrypt(passwordInput.getText().toString()));
        params.put("invitationCode", invitationCodeInput.getText().toString());
        params.put("key", verificationCodeInput.getText().toString());
        params.put("emergencyMobile", emergencyContactInput.getText().toString());
        MyApplication.getServiceManager().registerOne(this, params, new RequestCallback() {

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                dismissLoading();
                AnalyticsUtil.onEvent(SignUpActivity.this, "evt_register_success");
                // The cast holds because LoginResponse.class is passed as the response type below.
                // fillUser is called before getUser to populate the user object.
                LoginResponse loginResponse = (LoginResponse) baseResponse;
                loginResponse.fillUser();
                UserInfo userInfo = loginResponse.getUser();
                UserSession session = UserSession.getInstance();
                session.saveUserInfo(userInfo);
                // The account remembered for autofill depends on the user type: the phone number
                // for personal users, the account name for business users, and nothing for any
                // other type.
                if (session.isPersonalUser()) {
                    AppHelper.setAutoFillAccount(userInfo.getPhone());
                } else if (session.isBusinessUser()) {
                    AppHelper.setAutoFillAccount(userInfo.getAccount());
                }
                // The screen navigates to the main page and closes before the toast and registerV4
                // run. Both calls still receive this activity as their context.
                IntentHelper.goToMainAndCheckRealName(SignUpActivity.this);
                SignUpActivity.this.finish();
                ToastUtil.show(SignUpActivity.this, R.string.prompt_sign_up_success);

                MyApplication.getServiceManager().registerV4(SignUpActivity.this);
            }

            @Override
            public void showNetworkError(String title, String message) {
                dismissLoading();

                SignUpActivity.this.showNetworkError(SignUpActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse baseResponse) {
                dismissLoading();
                CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(SignUpActivity.this);
                builder.setMessage(baseResponse.getMsg().getText());
                builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.show();

            }
        }, LoginResponse.class);
    }

    /**
     * 向服务端发送获取验证码请求后，开始倒计时逻辑
     */
    private void startCountDown() {
        // Disables the button for the whole countdown; onFinish or cancelCountDown are what
        // re-enable it.
        verCodeCountDown.start();
        verCodeButton.setEnabled(false);
    }

    /**
     * 请求失败或页面销毁时，终止倒计时并恢复获取验证码按钮
     */
    private void cancelCountDown() {
        // Also resets the button text, undoing whatever onTick last wrote.
        verCodeCountDown.cancel();
        verCodeButton.setEnabled(true);
        verCodeButton.setText(R.string.acquire_verification_code);
    }

    /**
     * 发送获取验证码请求后，默认60 后才能再次发验证码请求
     */
    private static class VerCodeCountDown extends CountDownTimer {

        /**
         * A weak reference, so a running timer does not keep a closed activity in memory. Each
         * callback skips its work once the activity has been collected.
         */
        private WeakReference<SignUpActivity> activityRef;

        public VerCodeCountDown(SignUpActivity activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            activityRef = new WeakReference<SignUpActivity>(activity);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            SignUpActivity activity = activityRef.get();
            if (activity != null) {
                // Integer division floors the remaining time. For example, 59,980 ms gives 59
                // seconds in the waiting text.
                activity.verCodeButton.setText(activity.getString(R.string.waiting_ver_code, millisUntilFinished / 1000));
            }
        }

        @Override
        public void onFinish() {
            SignUpActivity activity = activityRef.get();
            if (activity != null) {
                // After a completed countdown, the button reads "again" instead of the initial
                // text set by cancelCountDown.
                activity.verCodeButton.setEnabled(true);
                activity.verCodeButton.setText(R.string.acquire_verification_code_again);
            }
        }
    }
}
