/*
 * validateInputs checks the three password fields, and only then does changePassword send the
 * change through the service manager. Values are read from the views at submit time, and both
 * passwords go through EncryptUtil before sending.
 */
package cn.midaria.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.model.BaseResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.EncryptUtil;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Form to change the signed-in user's password. On success the session is cleared and the user is sent to the sign-in screen.
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldPwdEdit;
    private EditText pwdEdit;
    private EditText pwdAgainEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initViews() {
        super.initViews();
        oldPwdEdit = (EditText) findViewById(R.id.edt_original_pwd);
        pwdEdit = (EditText) findViewById(R.id.edt_pwd);
        pwdAgainEdit = (EditText) findViewById(R.id.edt_pwd_again);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void initAfterViews() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is handled, and no request is sent unless validation passes.
        switch (view.getId()) {
            case R.id.btn_submit:
                if (validateInputs()) {
                    changePassword();
                }
                break;
        }
    }

    private void changePassword() {
        showLoading();
        Map<String, String> args = new HashMap<>();
        // Old and new passwords are both encrypted with EncryptUtil; userType is "1" for a
        // personal user and "2" otherwise.
        args.put("password", EncryptUtil.encrypt(pwdEdit.getText().toString()));
        args.put("oldPassword", EncryptUtil.encrypt(oldPwdEdit.getText().toString()));
        args.put("userType", UserSession.getInstance().isPersonalUser() ? "1" : "2");
        MyApplication.getServiceManager().changePassword(this, args, new RequestCallback() {
            // On success the server's message is shown before the session is cleared and sign-in
            // opens. Errors only close the indicator and show a message, leaving the session as it
            // was.
            @Override
            public void onSuccess(BaseResponse resp) {
                dismissLoading();
                showToast(ChangePwdActivity.this, resp.getMsg().getText());
                UserSession.getInstance().clearUserInfo();
                IntentHelper.goToSignIn(ChangePwdActivity.this);
            }

            @Override
            public void showNetworkError(String th, String msg) {
                dismissLoading();
                ChangePwdActivity.this.showNetworkError(ChangePwdActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                showToast(ChangePwdActivity.this, response.getMsg().getText());
            }
        }, BaseResponse.class);
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: old password
     * empty, new password empty, new password failing StringUtil.matchesPwdRule, then confirmation
     * differing from the new password. Example: old password filled, a new one failing the rule
     * and an empty confirmation show only the rule warning.
     */
    public boolean validateInputs() {
        boolean valid = false;
        if (StringUtil.isEmpty(oldPwdEdit.getText().toString())) {
            ToastUtil.show(this, R.string.warning_input_original_pwd);
        } else if (StringUtil.isEmpty(pwdEdit.getText().toString())) {
            ToastUtil.show(this, R.string.warning_please_input_pwd);
        } else if (!StringUtil.matchesPwdRule(pwdEdit.getText().toString())) {
            ToastUtil.show(this, R.string.warning_pwd_no_match_rule);
        } else if (!pwdEdit.getText().toString().equals(pwdAgainEdit.getText().toString())) {
            ToastUtil.show(this, R.string.warning_pwd_no_same_for_new);
        } else {
            valid = true;
        }
        return valid;
    }
}
