/*
 * Shows the user's real-name verification record and lets them submit a name, an ID number and ID
 * card images for review. Startup fetches the record and keeps its status, full ID number and both
 * image URLs in fields. It then fills the form with a masked ID and sets what can be edited
 * according to the record's apply type. A picked picture is uploaded, and the reply fills both
 * image URLs at once. Submit validates the fields in a fixed order and sends everything with the
 * session user id and the loaded status; on success it closes the screen and starts a follow-up
 * verify request.
 */
package cn.midaria.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.response.AuthInfoResponse;
import cn.midaria.model.response.EmptyRequest;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.AnalyticsUtil;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.FileUploader;
import cn.midaria.util.ImageUtils;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.Logger;
import cn.midaria.util.MaskUtil;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.XmlCharUtil;
import cn.midaria.util.imagecropper.CropIntentHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckRealNameActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_FROM = "key_from";
    public static final String VALUE_FROM_SIGN_UP = "value_from_sign_up";

    private ImageView photoView;
    private EditText idCardEdit;
    private EditText nameEdit;
    private Button submitButton;
    private TextView tipsView;
    private TextView reasonView;

    /**
     * status holds the apply type from the last load and is sent back unchanged as "status" on
     * submit. It stays "" if loading failed.
     */
    private String status = "";
    private String frontImageUrl = "";
    private String backImageUrl = "";
    /**
     * idNumber holds the full ID number, while the field itself may show only a masked copy.
     */
    private String idNumber = "";
    private String realName = "";

    private boolean fromSignUp = false;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Calling equals on the constant means a missing extra (null) simply leaves fromSignUp
        // false.
        if (VALUE_FROM_SIGN_UP.equals(intent.getStringExtra(KEY_FROM))) {
            fromSignUp = true;
        }
        super.onCreate(savedInstanceState);
        // The loading indicator stays up until one of the lookup's three callbacks dismisses it.
        loadCertificationInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
        CropIntentHelper.release();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_real_name;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initViews () {
        nameEdit = (EditText) findViewById(R.id.edt_real_name);
        idCardEdit = (EditText) findViewById(R.id.edt_id_card);
        photoView = (ImageView) findViewById(R.id.iv_photo);
        submitButton = (Button) findViewById(R.id.btn_submit);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        reasonView = (TextView) findViewById(R.id.tv_reason);
    }

    @Override
    protected void initAfterViews () {
        photoView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        tipsView.setVisibility(View.GONE);
        // idNumber is updated only while the ID field has focus. showCertification writes a masked
        // number into the field by code; when the field is not focused, that write leaves idNumber
        // alone. The full number loaded from the server is therefore what gets submitted, unless
        // the user types into the field.
        idCardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged (Editable s) {
                if (idCardEdit.isFocused()) { // 出现遮罩后不再接受设置
                    idNumber = s.toString();
                }
            }
        });
        // realName follows every change to the name field, including the name set by
        // showCertification.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged (Editable s) {
                realName = s.toString();
            }
        });
        // The suffix string is appended after the tips text from the layout. The blue span runs
        // from 0 to the suffix's length, so it colours only the appended text.
        String tips = getString(R.string.tips_please_upload_ID_card_suffix);
        SpannableString modifiedTips = new SpannableString(tips);
        modifiedTips.setSpan(new ForegroundColorSpan(
                getResources().getColor(R.color.color_midaria_blue)), 0, tips.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView.append(modifiedTips);
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.iv_photo:
                IntentHelper.pickPic(this, false, true);
                break;
            case R.id.btn_submit:
                // Checks run in order and stop at the first failure, which shows its own prompt.
                // The order is: name present, no invalid characters in the name, ID present, ID
                // format valid, then both image URLs present. For example, a filled name with an
                // empty ID shows the ID prompt even if no image was uploaded. The analytics event
                // is logged only after the submit request has been started.
                if (StringUtil.isEmpty(realName)) {
                    ToastUtil.show(this, R.string.prompt_please_input_your_real_name);
                } else if (XmlCharUtil.containsInvalidChar(realName)) {
                    ToastUtil.show(CheckRealNameActivity.this, "暂不支持表情，请删除后重试");
                } else if (StringUtil.isEmpty(idNumber)) {
                    ToastUtil.show(this, R.string.prompt_please_input_your_ID);
                } else if (!StringUtil.isValidIdCard(idNumber)) {
                    ToastUtil.show(this, R.string.prompt_illegal_ID);
                } else if (StringUtil.isEmpty(frontImageUrl)
                        || StringUtil.isEmpty(backImageUrl)) {
                    ToastUtil.show(this, R.string.prompt_please_take_a_pic);
                } else {
                    submitRealName(realName, idNumber);
                    AnalyticsUtil.onEvent(this, "evt_certification_realname");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示实名认证信息
     */
    private void showCertification(AuthInfoResponse info) {
        // A null record changes nothing on screen.
        if (info != null) {
            // Only a non-empty ID is masked and shown; otherwise the field is cleared.
            if (!StringUtil.isEmpty(info.getIdCard())) {
                String hideId = StringUtil.nullToEmpty(info.getIdCard());
                hideId = MaskUtil.mask(hideId, 6, 14);
                idCardEdit.setText(hideId);
            } else {
                idCardEdit.setText("");
            }
            nameEdit.setText(StringUtil.nullToEmpty(info.getName()));
            // The preview uses the same URL that was read into backImageUrl. It gets a size suffix
            // for a 172 by 135 dp box in pixels, and one placeholder serves both for loading and
            // for errors.
            ImageUtils.displayStubImage(ImageUtils.appendSizeSuffix(
                    StringUtil.nullToEmpty(info.getFastdfsUrl()),
                    DensityUtil.dip2px(this, 172.0F),
                    DensityUtil.dip2px(this, 135.0F)),
                    photoView, R.drawable.placeholder_in_real_name,
                    R.drawable.placeholder_in_real_name);
            // Each of the five known apply type values sets a fixed mix of field editing, photo
            // tapping, submit button visibility and tips/reason visibility. An unknown or null
            // value matches no branch, so the views keep their current state. INVISIBLE hides the
            // tips but keeps their space, while GONE removes it.
            String applyType = info.getApplyType();
            if ("审核中".equals(applyType)) {
                idCardEdit.setEnabled(false);
                nameEdit.setEnabled(false);
                photoView.setClickable(false);
                submitButton.setVisibility(View.GONE);
                tipsView.setVisibility(View.VISIBLE);
                reasonView.setVisibility(View.GONE);
            } else if ("已通过".equals(applyType)) {
                idCardEdit.setEnabled(false);
                nameEdit.setEnabled(false);
                photoView.setClickable(false);
                submitButton.setVisibility(View.GONE);
                tipsView.setVisibility(View.INVISIBLE);
                reasonView.setVisibility(View.GONE);
            } else if ("未通过".equals(applyType)) {
                idCardEdit.setEnabled(true);
                nameEdit.setEnabled(true);
                photoView.setClickable(true);
                submitButton.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.VISIBLE);
                reasonView.setVisibility(View.VISIBLE);
                // Only this branch shows the reason view. It uses the server's check remarks, or
                // the default reason when those are empty, formatted into the prefix string.
                String reason = StringUtil.defaultIfEmpty(info.getCheckRemarks(),
                        getString(R.string.default_reason_at_no_passed));
                reasonView.setText(getString(R.string.reason_at_no_passed_prefix, reason));
            } else if ("注册中".equals(applyType)) {
                idCardEdit.setEnabled(true);
                nameEdit.setEnabled(true);
                photoView.setClickable(true);
                submitButton.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.VISIBLE);
                reasonView.setVisibility(View.GONE);
            } else if ("已冻结".equals(applyType)) {
                idCardEdit.setEnabled(false);
                nameEdit.setEnabled(false);
                photoView.setClickable(false);
                submitButton.setVisibility(View.GONE);
                tipsView.setVisibility(View.INVISIBLE);
                reasonView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 上传实名认证图片
     */
    private void uploadImage(String filePath) {
        // The loading indicator stays up until UploadCallback reports back. The file is sent as
        // the "upload" part together with the form pairs, and a new listener is set on the
        // uploader instance before each upload.
        showLoading();
        Map<String, String> pairs = new HashMap<>();
        pairs.put("biz", "xawl");
        pairs.put("bizKey", "用户证件");
        FileUploader fileUploader = FileUploader.getInstance();
        fileUploader.setUploadListener(new UploadCallback(this));
        fileUploader.upload(filePath, "upload", "https://upload-api.example/web-api/system/uploadFastdfs/imageUpload.htm", pairs);
    }

    /**
     * Holds the activity only weakly, so a pending upload does not keep a closed screen alive;
     * each callback does nothing once the activity is gone. Progress and size reports are ignored.
     */
    private static class UploadCallback implements FileUploader.UploadListener {
        WeakReference<CheckRealNameActivity> activityRef;

        public UploadCallback(CheckRealNameActivity activity) {
            activityRef = new WeakReference<CheckRealNameActivity>(activity);
        }

        @Override
        public void onUploadSuccess(String response) {
            CheckRealNameActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissLoading();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // One upload fills both URLs: "url" becomes the front image and "data" the
                    // back. Both are read before either is stored, so a reply missing one keeps
                    // the old values and reports the upload as failed.
                    String frontUrl = jsonObject.getString("url");
                    String backUrl = jsonObject.getString("data");
                    activity.frontImageUrl = frontUrl;
                    activity.backImageUrl = backUrl;
                    Logger.error("TAGA:" + activity.frontImageUrl+","+activity.backImageUrl);
                    ToastUtil.show(activity, R.string.upload_sucessful);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(activity, R.string.upload_failed);
                }
            }
        }

        /**
         * On failure both image URLs keep their earlier values, which may be those loaded at
         * startup, so the image check on submit can still pass.
         */
        @Override
        public void onUploadFailed(String error) {
            CheckRealNameActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissLoading();
                ToastUtil.show(activity, R.string.upload_failed);
            }
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onSizeReported(long totalSize) {

        }
    }

    /**
     * 查询实名认证信息
     */
    private void loadCertificationInfo() {
        showLoading();
        final HashMap<String, String> pairs = new HashMap<>();
        // Sends an empty parameter map. The error callbacks only hide the loader, leaving status
        // and both URLs empty and the form as laid out.
        MyApplication.getServiceManager().findUserInfo(this,
                pairs, new RequestCallback() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        dismissLoading();
                        AuthInfoResponse response = (AuthInfoResponse) baseResponse;
                        status = response.getApplyType();
                        idNumber = response.getIdCard();
                        // The front URL comes from the ID card image path and the back URL from
                        // the fastdfs field. These are the values submitted as "idCardImg" and
                        // "fidCardImg".
                        frontImageUrl = StringUtil.nullToEmpty(response.getIdCardImgPath());
                        backImageUrl = StringUtil.nullToEmpty(response.getFastdfsUrl());
                        showCertification(response);
                    }

                    @Override
                    public void showNetworkError(String requestUrl, String response) {
                        dismissLoading();
                    }

                    @Override
                    public void showServerMessage(BaseResponse baseResponse) {
                        dismissLoading();
                    }
                }, AuthInfoResponse.class);
    }

    /**
     * 设置实名认证信息
     */
    private void submitRealName (String name, String idCard) {
        // Sends the validated name and ID, both image URLs, the session user id and the status
        // from the last load.
        showLoading();
        Map<String, String> pairs = new HashMap<>();
        pairs.put("idCard", idCard);
        pairs.put("name", name);
        pairs.put("idCardImg", frontImageUrl);
        pairs.put("fidCardImg", backImageUrl);
        pairs.put("customerId", UserSession.getInstance().getUserId());
        pairs.put("status", status);
        MyApplication.getServiceManager().registerTwoDfs(this, pairs, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                dismissLoading();
                EmptyRequest response = (EmptyRequest) baseResponse;
                ToastUtil.show(CheckRealNameActivity.this,
                        R.string.prompt_for_submit_successfully);
                // The screen is finished first, and the follow-up verify request is then started
                // with this activity as its context. Its outcome is not handled here.
                finish();
                MyApplication.getServiceManager().requestVerify(CheckRealNameActivity.this);

            }

            @Override
            public void showNetworkError(String requestUrl, String response) {
                dismissLoading();
                CheckRealNameActivity.this.showNetworkError(CheckRealNameActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse baseResponse) {
                dismissLoading();
                // Server-side rejections show the server's own message text.
                ToastUtil.show(CheckRealNameActivity.this, baseResponse.getMsg().getMessage());
            }
        }, EmptyRequest.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code with RESULT_OK is handled. Anything else leaves the URLs and the
        // preview as they were.
        if (requestCode == PickPicActivity.requestCode
                && resultCode == Activity.RESULT_OK) {
            try {

                // A null data intent or a missing "key_result_uri" throws inside the try. That
                // shows the crop failure toast and starts no upload.
                Uri uri = data.getParcelableExtra("key_result_uri");
                String imageFilePath = uri.getPath();

                // The upload starts before the preview is decoded, so a decode failure shows the
                // crop failure toast while the upload still goes on.
                uploadImage(imageFilePath);

                Bitmap bitmap = ImageUtils.decodeBitmapWithRotation(
                        imageFilePath, photoView.getWidth());
                photoView.setImageBitmap(bitmap);
            } catch (Exception e) {
                ToastUtil.show(this, R.string.crop_fail);
            }
        }
    }
}
