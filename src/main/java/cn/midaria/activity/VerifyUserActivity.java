/*
 * Asks the signed-in user to enter their password again and checks it with the server, finishing
 * with RESULT_OK only when the check succeeds. The caller's verification type code is sent along
 * with the user's phone number and the encrypted password. A text watcher shows the clear icon
 * only while the field holds text, and clicks on the close, verify and clear views all go through
 * onClick.
 */
package cn.midaria.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.model.BaseResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.EncryptUtil;
import cn.midaria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class VerifyUserActivity extends BaseActivity {

    /**
     * These are values a caller may put under EXTRA_KEY_TYPE_CODE; this class forwards whatever
     * string it receives as the "type" parameter without comparing it to them.
     */
    public static final String VERIFY_TYPE_1 = "1";
    public static final String VERIFY_TYPE_2 = "2";
    public static final String VERIFY_TYPE_3 = "3";
    public static final String VERIFY_TYPE_4 = "4";
    public static final String VERIFY_TYPE_5 = "5";

    public static final String EXTRA_KEY_TYPE_CODE = "keyTypeCode";

    @BindView(R.id.img_close)
    ImageView imgClose;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_verify)
    TextView tvVerify;
    @BindView(R.id.et_input_psd)
    EditText etInputPsd;
    @BindView(R.id.img_clen)
    ImageView imgClen;

    /**
     * Stays as an empty string when the extra is missing, so "type" is still sent, just empty.
     */
    private String keyTypeCode = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().hasExtra(EXTRA_KEY_TYPE_CODE)){
            keyTypeCode = getIntent().getStringExtra(EXTRA_KEY_TYPE_CODE);
        }

        etInputPsd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's space in the layout, so the field
                // does not shift as text comes and goes.
                if(s.length() > 0){
                    imgClen.setVisibility(View.VISIBLE);
                }else{
                    imgClen.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @OnClick({R.id.img_close,R.id.tv_verify,R.id.img_clen})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.img_close:
                finish();
                break;
            case R.id.tv_verify:
                submitPassword();
                break;
            case R.id.img_clen:
                etInputPsd.setText("");
                break;
        }
    }

    private void submitPassword(){
        // Trimming means input made only of spaces counts as empty and brings up the toast, and
        // the password that is sent has no surrounding spaces.
        String password =  etInputPsd.getText().toString().trim();
        if(TextUtils.isEmpty(password)){
            ToastUtil.show(this, "密码不能为空");
        }else{
            showLoading();
            Map<String,String> params =  new HashMap<>();
            params.put("phone", UserSession.getInstance().getTelephone());
            params.put("password", EncryptUtil.encrypt(password));
            params.put("type", keyTypeCode);
            MyApplication.getServiceManager().verifyUser(this, params, new RequestCallback() {
                @Override
                public void onSuccess(BaseResponse baseResponse) {
                    dismissLoading();
                    finishWithResult();
                }

                @Override
                public void showNetworkError(String code, String message) {
                    // A network failure only hides the loading indicator, shows no message and
                    // leaves the screen open, so the user can tap verify again.
                    dismissLoading();
                }

                @Override
                public void showServerMessage(BaseResponse baseResponse) {
                    dismissLoading();
                    // A server rejection shows the server's message and keeps the activity open
                    // for another attempt.
                    ToastUtil.show(VerifyUserActivity.this, baseResponse.getMsg().getMessage());
                }
            }, BaseResponse.class);
        }
    }

    private void finishWithResult(){
        // Success is the only path that sets a result; closing through img_close finishes with the
        // default RESULT_CANCELED.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
