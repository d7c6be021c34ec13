/*
 * Lets the user register or verify a face from one photo, with the mode taken from an int extra: 1
 * verifies and any other value registers. The next-step button opens the photo picker.
 * onActivityResult turns the returned file into JPEG bytes in imageData and swaps the explanation
 * view for a preview. The confirm button then sends those bytes to FaceVerifier through verifyFace
 * or registerFace, whose listeners parse the reply into a FaceCallback. Success sets RESULT_OK and
 * finishes, failures go to showErrorDialog, and failCount carries consecutive verify failures
 * across retries.
 */
package cn.midaria.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.service.UploadService;
import cn.midaria.service.face.FaceCallback;
import cn.midaria.service.face.FaceVerifier;
import cn.midaria.util.ImageUtils;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.CustomDialog;

import com.iflytek.cloud.RequestListener;
import com.iflytek.cloud.SpeechError;

import java.io.ByteArrayOutputStream;

public class FaceRecognitionActivity extends BaseActivity implements View.OnClickListener {
    private ImageView closeImage;
    private RelativeLayout mainView;
    private TextView explainText;
    private ImageView explainImage;
    private TextView nextStepButton;
    private RelativeLayout takePhotoLayout;
    private ImageView picturePreview;
    private TextView confirmButton;
    private final int requestCode = 606;
    private FaceVerifier faceService;
    /**
     * JPEG bytes of the picked photo; null until onActivityResult decodes one, and confirm refuses
     * to send while it is null.
     */
    private byte[] imageData = null;
    /**
     * Only the value 1 selects verification in setUpViews, onClick and showErrorDialog; every
     * other value, including the default 0, takes the registration path.
     */
    private int authMode = 0;
    public static int MODE_REGISTER = 0;
    public static int MODE_VERIFY = 1;
    public static String IS_FROM_ACTIVITY_KEY = "IsFromActivityValue";
    /**
     * Counts verify-mode calls to showErrorDialog; it goes back to 0 on the third call, when
     * password verification is offered instead of another retry.
     */
    int failCount = 0;
    /**
     * File path of the picked photo, kept so uploadFace can pass it to UploadService after a
     * successful registration.
     */
    String imagePath = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this extra, authMode keeps 0 and the screen registers a face.
        if (getIntent().hasExtra(IS_FROM_ACTIVITY_KEY)) {
            authMode = getIntent().getIntExtra(IS_FROM_ACTIVITY_KEY, -1);
        }
        faceService = new FaceVerifier(this);
        setUpViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_recognition;
    }

    private void setUpViews() {
        closeImage = (ImageView) findViewById(R.id.img_close);
        mainView = (RelativeLayout) findViewById(R.id.rl_main_view);
        explainText = (TextView) findViewById(R.id.tv_explain);
        explainImage = (ImageView) findViewById(R.id.img_explain);
        nextStepButton = (TextView) findViewById(R.id.tv_next_step);
        takePhotoLayout = (RelativeLayout) findViewById(R.id.rl_take_photo);
        picturePreview = (ImageView) findViewById(R.id.tv_upload_pictures);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        nextStepButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        // Starts on the explanation view; the preview layout appears only after a photo has been
        // decoded.
        showMainView(true);
        if (authMode == 1) {
            nextStepButton.setText(getString(R.string.face_face_swiping));
            confirmButton.setText(getString(R.string.face_verify_hide));
        } else {
            nextStepButton.setText(getString(R.string.face_begin_prepare));
            confirmButton.setText(getString(R.string.face_confirm));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                finish();
                break;
            case R.id.tv_next_step:
                pickPhoto();
                break;
            case R.id.tv_confirm:
                // Blocks confirming before any photo has been decoded, since imageData is only
                // assigned after a successful compress.
                if (imageData == null) {
                    ToastUtil.showToast(FaceRecognitionActivity.this, "没有图片，请先选择图片");
                    return;
                }
                if (authMode == 1) {
                    verifyFace();
                } else {
                    registerFace();
                }
                break;
        }
    }

    /**
     * Sends imageData through verifyAudio only to react to error 10116 by finishing; events,
     * buffers and every other error are ignored.
     */
    private void checkFaceModel() {
        faceService.verifyAudio(imageData, new RequestListener() {
            @Override
            public void onEvent(int i, Bundle bundle) {

            }

            @Override
            public void onBufferReceived(byte[] bytes) {

            }

            @Override
            public void onCompleted(SpeechError speechError) {
                if (speechError != null) {
                    switch (speechError.getErrorCode()) {
                        case 10116:
                            finish();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Shows loading and sends imageData for verification; every listener callback dismisses the
     * loading. A result buffer is parsed by FaceVerifier: success toasts, returns RESULT_OK and
     * finishes, failure opens the error dialog. Errors from onCompleted are mapped to dialog text,
     * e.g. 11700 gives the no-face message, and a null error only dismisses the loading.
     */
    private void verifyFace() {
        showLoading();
        faceService.verifyAudio(imageData, new RequestListener() {

            @Override
            public void onEvent(int i, Bundle bundle) {
                dismissLoading();
            }

            @Override
            public void onBufferReceived(byte[] bytes) {
                dismissLoading();
                faceService.parseVerifyResult(bytes, new FaceCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtil.showToast(FaceRecognitionActivity.this, "人脸识别验证成功");
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(String result) {
                        showErrorDialog("验证失败");
                    }
                });
            }


            @Override
            public void onCompleted(SpeechError speechError) {
                dismissLoading();
                String errorText = "";
                if (speechError != null) {
                    switch (speechError.getErrorCode()) {
                        case 10116:
                            errorText = "模型不存在";
                            break;
                        case 10118:
                            errorText = "没有图片";
                            break;
                        case 10121:
                            // the dialog is shown with an empty message
                            break;
                        case 11700:
                            errorText = "没有检测到脸";
                            break;
                        default:
                            // Codes without their own case use the SDK's plain description, shown
                            // both as a toast and in the dialog.
                            errorText = speechError.getPlainDescription(true);
                            ToastUtil.showToast(FaceRecognitionActivity.this, speechError.getPlainDescription(true));

                    }
                    // Every non-null error reaches showErrorDialog, so in this mode each one
                    // counts toward the three-failure limit.
                    showErrorDialog(errorText);
                }
            }
        });
    }

    /**
     * Same shape as verifyFace but calls register and parses the buffer with
     * parseVerifyAudioResult; on success the photo is uploaded before the activity returns
     * RESULT_OK.
     */
    private void registerFace() {
        showLoading();
        faceService.register(imageData, new RequestListener() {
            @Override
            public void onEvent(int i, Bundle bundle) {
                dismissLoading();
            }

            @Override
            public void onBufferReceived(byte[] bytes) {
                dismissLoading();
                faceService.parseVerifyAudioResult(bytes, new FaceCallback() {
                    @Override
                    public void onSuccess() {
                        // The upload is handed to a started service, so the activity can finish
                        // right after without waiting for it.
                        uploadFace();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(String result) {
                        ToastUtil.showToast(FaceRecognitionActivity.this, "注册失败");
                        // In register mode showErrorDialog keeps no failure count, so this always
                        // offers a retake.
                        showErrorDialog("注册失败");
                    }
                });
            }

            @Override
            public void onCompleted(SpeechError speechError) {
                dismissLoading();
                String errorText = "";
                if (speechError != null) {
                    switch (speechError.getErrorCode()) {
                        case 10116:
                            errorText = "模型不存在";
                            break;
                        case 10118:
                            errorText = "没有图片";
                            break;
                        case 10121:
                            // the dialog is shown with an empty message
                            break;
                        case 11700:
                            errorText = "未检测到人脸";
                            break;
                        default:
                            errorText = speechError.getPlainDescription(true);
                            ToastUtil.showToast(FaceRecognitionActivity.this, speechError.getPlainDescription(true));
                    }
                    showErrorDialog(errorText);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter shadows the field requestCode (606). Only the picker's request code with RESULT_OK
        // is handled.
        if (requestCode == PickPicActivity.requestCode && resultCode == RESULT_OK) {
            try {
                // A null data intent or a missing URI throws here and lands in the catch, which
                // returns to the explanation view.
                Uri uri = data.getParcelableExtra("key_result_uri");
                String path = uri.getPath();
                imagePath = uri.getPath();
                // Decoded by ImageUtils with 720 as its second argument; this one Bitmap is both
                // compressed and shown as the preview.
                Bitmap bm = ImageUtils.decodeBitmapWithRotation(path, 720);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG at quality 80; these bytes are what register and verify send, while
                // uploadFace sends the file at imagePath.
                bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                imageData = baos.toByteArray();
                showMainView(false);
                picturePreview.setImageBitmap(bm);
            } catch (Exception e) {
                // A decoding failure keeps the user on the explanation screen, and imageData keeps
                // whatever it held before.
                showMainView(true);
            }
        }
    }

    /**
     * Picker options go to IntentHelper.pickPic as a Bundle, and the result comes back through
     * onActivityResult. Called from the next-step button and from the retry buttons of the error
     * dialog.
     */
    private void pickPhoto() {
        Bundle configs = new Bundle();
        configs.putBoolean("crop", false);
        configs.putBoolean("compress", true);
        configs.putInt("aspectX", 1);
        configs.putInt("aspectY", 1);
        configs.putInt("camera_facing", 1);
        configs.putInt("key_pick_way", 1);
        IntentHelper.pickPic(this, configs);
    }

    /**
     * true shows the explanation view and hides the preview, false does the reverse, so exactly
     * one of the two is visible.
     */
    private void showMainView(boolean isFlag) {
        Log.i("isFlag", "isFlag:" + isFlag);
        if (isFlag) {
            mainView.setVisibility(View.VISIBLE);
            takePhotoLayout.setVisibility(View.GONE);
        } else {
            mainView.setVisibility(View.GONE);
            takePhotoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the media scanner to index one path; the completion callback does nothing.
     */
    private void scanMediaFile(String path) {
        MediaScannerConnection.scanFile(this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String s, Uri uri) {

            }
        });
    }

    /**
     * In verify mode, with failCount starting at 0, the first two calls show errorText with retry
     * and cancel buttons. The third call resets failCount to 0 and offers password verification
     * instead. Register mode shows errorText with a single retake button. Every dialog is
     * non-cancelable, so back presses and outside taps cannot close it without a choice.
     */
    private void showErrorDialog(String errorText) {
        if (authMode == 1) {
            failCount++;
            if (failCount == 3) {
                failCount = 0;
                CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
                builder.setMessage("您已经连续验证失败3次，请使用密码验证");
                builder.setGravity(CustomDialog.CustomDialogBuilder.ALIGN_CENTER);
                builder.setPositiveButton("去验证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(FaceRecognitionActivity.this, VerifyUserActivity.class);
                        intent.putExtra("keyTypeCode", "1");
                        // FORWARD_RESULT passes VerifyUserActivity's result on to this activity's
                        // caller, which is why this activity finishes right after starting it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        dialogInterface.dismiss();
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                        dialogInterface.dismiss();
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
            } else {
                CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
                builder.setGravity(CustomDialog.CustomDialogBuilder.ALIGN_CENTER);
                builder.setMessage(errorText);
                builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Retry picks a new photo but leaves failCount as it is, so the next
                        // failure still counts toward three.
                        pickPhoto();
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                        dialogInterface.dismiss();
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
            }
        
        } else {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
            builder.setGravity(CustomDialog.CustomDialogBuilder.ALIGN_CENTER);
            builder.setMessage(errorText);
            builder.setPositiveButton("重拍一张", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    pickPhoto();
                    dialogInterface.dismiss();
                }
            });
            Dialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Passes imagePath to UploadService together with a bundle holding the key_biz, key_biz_key
     * and key_update_url values; the activity does not wait for the service.
     */
    private void uploadFace() {
        Intent intent = new Intent(this, UploadService.class);
        intent.putExtra("local_path", imagePath);
        Bundle bundle = new Bundle();
        bundle.putString("key_biz", "user");
        bundle.putString("key_biz_key", "人脸识别");
        bundle.putString("key_update_url", "faceUrl");
        intent.putExtra("key_bundle", bundle);
        startService(intent);
    }
}
