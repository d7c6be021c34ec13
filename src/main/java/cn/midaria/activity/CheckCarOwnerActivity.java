/*
 * Loads the user's stored vehicle document image, lets them replace it with a newly picked
 * picture, and submits the image URL back. Startup fetches the record and puts its image URL into
 * photoUrl. Tapping the photo opens the picker, and onActivityResult uploads the picked file while
 * decoding a local preview. The upload callback then overwrites photoUrl with the URL the server
 * returns. Submit only requires photoUrl to be non-empty and sends it as "icon", so a user who
 * already has an image on file can resubmit without picking a new one.
 */
package cn.midaria.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.response.AuthInfoResponse;
import cn.midaria.model.response.EmptyListResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.FileUploader;
import cn.midaria.util.ImageUtils;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.Logger;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.imagecropper.CropIntentHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCarOwnerActivity extends BaseActivity implements View.OnClickListener {


    private EditText brandEdit;
    private EditText plateNumberEdit;
    private RadioGroup carTypeGroup;
    private RadioButton gasolineRadio;
    private RadioButton electricRadio;
    private RadioButton hybridRadio;
    private ImageView photoView;
    private Button submitButton;
    private TextView tipsView;

    /**
     * photoUrl is the only value sent on submit. It is written both by loadOwnerInfo and by a
     * successful upload, so whichever finishes last wins. An empty string blocks submission in
     * checkInput.
     */
    private String photoUrl = "";
    /**
     * carBrand and plateNumber mirror the two text fields through the watchers set up in
     * initAfterViews.
     */
    private String carBrand = "";
    private String plateNumber = "";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup starts right after the base setup and shows the loading indicator until one
        // of its three callbacks dismisses it.
        loadOwnerInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here hides the loading indicator if a request or upload is still pending when
        // the screen is destroyed.
        dismissLoading();
        CropIntentHelper.release();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_car_owner;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }


    @Override
    protected void initViews () {
        brandEdit = (EditText) findViewById(R.id.edt_car_brand);
        plateNumberEdit = (EditText) findViewById(R.id.edt_plate_number);
        carTypeGroup = (RadioGroup) findViewById(R.id.rg_car_type);
        gasolineRadio = (RadioButton) findViewById(R.id.rb_ranyou);
        electricRadio = (RadioButton) findViewById(R.id.rb_diandong);
        hybridRadio = (RadioButton) findViewById(R.id.rb_hunhe);
        photoView = (ImageView) findViewById(R.id.iv_photo);
        submitButton = (Button) findViewById(R.id.btn_submit);
        tipsView = (TextView) findViewById(R.id.tv_tips);
    }

    @Override
    protected void initAfterViews () {
        photoView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        tipsView.setVisibility(View.GONE);
        // Both watchers record text only in afterTextChanged, so the fields hold the latest edit,
        // including text set by code.
        brandEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged (Editable s) {
                carBrand = s.toString();
            }
        });
        plateNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged (Editable s) {
                plateNumber = s.toString();
            }
        });
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.iv_photo:
                // The picked image comes back through onActivityResult, which starts the upload
                // and the preview.
                IntentHelper.pickPic(this, false, true);
                break;
            case R.id.btn_submit:
                // When checkInput fails it has already shown its own prompt, so nothing else
                // happens here.
                if (checkInput()) {
                    submitCarOwner();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查是否已上传照片
     */
    private boolean checkInput() {
        // Only photoUrl is checked. It stays empty, for example, when the load returned no image
        // and no upload has succeeded yet; in that case the take-a-picture prompt is shown.
        if (StringUtil.isEmpty(photoUrl)) {
            ToastUtil.show(CheckCarOwnerActivity.this, R.string.prompt_please_take_a_pic);
            return false;
        }
        return true;
    }

    /**
     * 显示车主信息
     */
    private void showOwnerInfo(AuthInfoResponse info) {
        // A null response leaves the current preview in place. The URL gets a size suffix for a
        // 200 by 127 dp box converted to pixels, and the same default drawable is passed for both
        // placeholder arguments.
        if (info != null) {
            ImageUtils.displayStubImage(ImageUtils.appendSizeSuffix(StringUtil.nullToEmpty(info.getTrafficCardImg()),
                    DensityUtil.dip2px(this, 200.0F), DensityUtil.dip2px(this, 127.0F)), photoView,
                    R.drawable.img_approve_photo_default, R.drawable.img_approve_photo_default);
        }
    }

    /**
     * Toggles the car type group together with each of its three radio buttons. The group's
     * clickability follows the same flag.
     */
    private void setFormEnabled(boolean enabled) {
        carTypeGroup.setEnabled(enabled);
        carTypeGroup.setClickable(enabled);
        gasolineRadio.setEnabled(enabled);
        electricRadio.setEnabled(enabled);
        hybridRadio.setEnabled(enabled);
    }

    /**
     * 上传车主信息图片
     */
    private void uploadImage(String filePath) {
        // The loading indicator stays up until UploadCallback reports success or failure. The form
        // pairs go along with the file, which is sent as the "upload" part, and a new listener is
        // set on the uploader instance before each upload.
        showLoading();
        Map<String, String> pairs = new HashMap<>();
        pairs.put("biz", "xawl");
        pairs.put("bizKey", "用户证件");
        FileUploader fileUploader = FileUploader.getInstance();
        fileUploader.setUploadListener(new UploadCallback(this));
        fileUploader.upload(filePath, "upload", "https://upload-api.example/web-api/system/uploadFastdfs/imageUpload.htm", pairs);
    }

    /**
     * Holds the activity only weakly, so a pending upload does not keep a closed screen in memory;
     * each callback does nothing once the activity is gone. Progress and size reports are ignored.
     */
    private static class UploadCallback implements FileUploader.UploadListener {
        WeakReference<CheckCarOwnerActivity> activityRef;

        public UploadCallback(CheckCarOwnerActivity activity) {
            activityRef = new WeakReference<CheckCarOwnerActivity>(activity);
        }

        @Override
        public void onUploadSuccess(String response) {
            CheckCarOwnerActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissLoading();
                // The success toast is shown only after the body is parsed.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The stored image URL is read from "data". If the body is not JSON or has no
                    // "data" string, the failure toast is shown and photoUrl keeps its previous
                    // value.
                    activity.photoUrl = jsonObject.getString("data");
                    Logger.error("TAGA:" + activity.photoUrl);
                    ToastUtil.show(activity, R.string.upload_sucessful);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(activity, R.string.upload_failed);
                }
            }
        }

        /**
         * A transport failure only hides the loader and shows a toast. photoUrl keeps any earlier
         * value, so an image loaded at startup can still be submitted.
         */
        @Override
        public void onUploadFailed(String error) {
            CheckCarOwnerActivity activity = activityRef.get();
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
     * 加载车主信息
     */
    private void loadOwnerInfo() {
        showLoading();
        final HashMap<String, String> pairs = new HashMap<>();
        // Sends an empty parameter map, and the response is cast to AuthInfoResponse to match the
        // class passed as the last argument. Network and server errors only hide the loader,
        // leaving photoUrl empty and the default image shown.
        MyApplication.getServiceManager().findUserTraffic(this, pairs, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                dismissLoading();
                AuthInfoResponse response = (AuthInfoResponse) baseResponse;
                // A null image URL becomes "", so checkInput blocks submission until an upload
                // succeeds.
                photoUrl = StringUtil.nullToEmpty(response.getTrafficCardImg());
                showOwnerInfo(response);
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
     * 设置车主信息
     */
    private void submitCarOwner() {
        showLoading();
        Map<String, String> pairs = new HashMap<>();
        pairs.put("icon", photoUrl);
        // Only the photo URL is sent, under the key "icon".
        MyApplication.getServiceManager().updateTraffic(this, pairs, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                dismissLoading();
                EmptyListResponse response = (EmptyListResponse) baseResponse;
                // The screen closes only when the message reports success. Otherwise the loader is
                // hidden and the form stays open without a toast.
                if (response.getMsg().isSuccess()) {
                    ToastUtil.show(CheckCarOwnerActivity.this,
                            R.string.prompt_for_submit_successfully);
                    finish();
                }
            }

            @Override
            public void showNetworkError(String requestUrl, String response) {
                dismissLoading();
                CheckCarOwnerActivity.this.showNetworkError(CheckCarOwnerActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse baseResponse) {
                dismissLoading();
                // Server-side rejections are shown using the server's own message text.
                ToastUtil.show(CheckCarOwnerActivity.this, baseResponse.getMsg().getMessage());
            }
        }, EmptyListResponse.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code with RESULT_OK is handled. A cancelled pick leaves photoUrl and
        // the preview unchanged.
        if (requestCode == PickPicActivity.requestCode && resultCode == Activity.RESULT_OK) {
            try {

                // A null data intent or a missing "key_result_uri" throws inside the try. That
                // shows the crop failure toast and starts no upload.
                Uri uri = data.getParcelableExtra("key_result_uri");
                String imageFilePath = uri.getPath();

                // The upload starts before the preview is decoded, so a decode failure shows the
                // crop failure toast while the upload still goes on.
                uploadImage(imageFilePath);

                // Decoding uses the ImageView's current width as the target size.
                Bitmap bitmap = ImageUtils.decodeBitmapWithRotation(
                        imageFilePath, photoView.getWidth());
                photoView.setImageBitmap(bitmap);
            } catch (Exception e) {
                ToastUtil.show(this, R.string.crop_fail);
            }

        }
    }

}
