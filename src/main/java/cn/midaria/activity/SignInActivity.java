/*
 * Runs the sign-in screen for a phone number or account and a password. initViews finds the fields
 * and buttons, and initAfterViews attaches the click handlers and pre-fills the last saved
 * account. onNewIntent pre-fills it again when this instance receives a new intent. signIn checks
 * both fields, encrypts the password and sends a login request. On success it clears WebView
 * cookies and storage, saves the returned user in UserSession, remembers the account for the next
 * pre-fill and opens MainActivity. Server messages appear in a dismissible dialog, and network
 * failures go to the inherited error handler.
 */
package cn.midaria.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.midaria.AppHelper;
import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.model.UserInfo;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.response.UserDataResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.EncryptUtil;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.WebDataCleaner;
import cn.midaria.widget.CustomDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;

    private EditText passwordEdit;

    private TextView loginButton;

    private TextView forgetPwdView;

    private TextView signUpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContentView().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_login));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_in;
    }

    @Override
    protected void initViews() {
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        passwordEdit = (EditText) findViewById(R.id.edt_pwd);
        loginButton = (TextView) findViewById(R.id.btn_sigin_in);
        forgetPwdView = (TextView) findViewById(R.id.tv_forget_pwd);
        signUpView = (TextView) findViewById(R.id.tv_sigin_up);
    }

    @Override
    protected void initAfterViews() {
        loginButton.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        signUpView.setOnClickListener(this);
        // 自动填充上一次的登录手机号
        String autoFillePhone = AppHelper.getAutoFillAccount();
        // An empty saved account leaves the field untouched. Otherwise the cursor goes to the end
        // of the text; for example, an 11-digit phone number puts the selection at 11.
        if (!StringUtil.isEmpty(autoFillePhone)) {
            phoneEdit.setText(autoFillePhone);
            phoneEdit.setSelection(autoFillePhone.length());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent. The field is refilled
        // here because a reused instance gets no new onCreate.
        setIntent(intent);
        // 自动填充上一次的登录手机号
        String autoFillePhone = AppHelper.getAutoFillAccount();
        if (!StringUtil.isEmpty(autoFillePhone)) {
            phoneEdit.setText(autoFillePhone);
            phoneEdit.setSelection(autoFillePhone.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sigin_in:
                signIn();
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(SignInActivity.this, ForgetPwdActivity.class));
                break;
            case R.id.tv_sigin_up:
                startActivity(new Intent(SignInActivity.this, SignUpActivity.class));
                break;
        }
    }

    private void signIn() {
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        // If either field is empty, only a toast is shown and no request is sent.
        if (StringUtil.isEmpty(phone) || StringUtil.isEmpty(password)) {
            ToastUtil.show(this, R.string.warning_please_input_account_or_pwd);
        } else {
            showLoading();
            // Only the encrypted password is put in the request; the phone or account text is sent
            // exactly as typed.
            final String passwd = EncryptUtil.encrypt(password);
            Map<String, String> request = new HashMap<>();
            request.put("phone", phone);
            request.put("password", passwd);
            // Passing UserDataResponse.class tells the service manager which type to parse, which
            // is what makes the cast in onSuccess valid.
            MyApplication.getServiceManager().login(this, request, new RequestCallback() {
                @Override
                public void onSuccess(BaseResponse base) {
                    dismissLoading();
                    try{
                        // Any exception from clearing web data is swallowed, so a cleanup failure
                        // never blocks the login.
                        WebDataCleaner.clearCookies();
                        WebDataCleaner.clearWebStorage();
                    }catch (Exception e){}
                    UserDataResponse response = (UserDataResponse) base;
                    UserInfo userInfo = response.getData();
                    // 保存登录信息
                    UserSession userSession = UserSession.getInstance();
                    userSession.saveUserInfo(userInfo);
                    // 记录登录手机号
                    if (userSession.isPersonalUser()) {
                        // Personal users are pre-filled by phone and business users by account. A
                        // user who is neither leaves the previously saved value in place.
                        AppHelper.setAutoFillAccount(userInfo.getPhone());
                    } else if (userSession.isBusinessUser()) {
                        AppHelper.setAutoFillAccount(userInfo.getAccount());
                    }
                    navigateToMain();
                    finish();
                }

                @Override
                public void showNetworkError(String response, String responseString) {
                    dismissLoading();
                    // The qualified call goes to the activity's own showNetworkError; an
                    // unqualified call would resolve to this callback method and call itself.
                    SignInActivity.this.showNetworkError(SignInActivity.this);
                }

                @Override
                public void showServerMessage(BaseResponse response) {
                    dismissLoading();
                    CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(SignInActivity.this);
                    // The server's message text is shown in a cancelable dialog whose only button
                    // dismisses it, leaving the form as it was.
                    builder.setMessage(response.getMsg().getMessage());
                    builder.setPositiveButton(R.string.dialog_positive_button_text,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    Dialog dialog = builder.create();
                    dialog.setCancelable(true);
                    dialog.show();
                }
            }, UserDataResponse.class);
        }
    }

    /**
     * Opens MainActivity and closes the sign-in screen so that Back from the main screen does not
     * come back here.
     */
    private void navigateToMain() {
        Intent intent = new Intent(SignInActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super runs for every key, but this method always returns false. The Back key is also
        // passed to handleBackPress.
        super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress(SignInActivity.this);
        }
        return false;
    }
}
