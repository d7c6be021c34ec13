/*
 * Lets the user photograph a car and submit a self-service car return for an order. Tapping a grid
 * cell opens the photo picker, and the chosen image path comes back in onActivityResult and is
 * uploaded. On upload success, the server's url pair and a thumbnail fill the cell that was
 * tapped. Submitting builds a JSON array from the adapter's url pairs, refuses while there are
 * fewer pairs than grid items, and sends it with the order id. selectedPicIndex and currentPicPath
 * carry state from the tap through the upload to its callback.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.adapter.PickPicAdapterForSelfReturnCar;
import cn.midaria.model.BaseResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.FileUploader;
import cn.midaria.util.ImageUtils;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.imagecropper.CropIntentHelper;
import cn.midaria.widget.MyGridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自助还车页面
 */
public class SelfReturnCarActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the order id sent with the return request.
     */
    public static final String ORDER_ID="orderId";
    private String orderId;

    /**
     * Thumbnail size bound in dp, converted once to pixels in onCreate and then used as the decode
     * bound for uploaded pictures.
     */
    private int maxPicSize = 65;
    private TextView returnCarButton;
    private GridView picGrid;
    /**
     * Grid position tapped last; the next finished upload is stored at this index, so a later tap
     * changes which cell that upload fills.
     */
    private int selectedPicIndex;
    /**
     * Path of the image most recently sent for upload; addUploadedPic decodes its thumbnail from
     * this path.
     */
    private String currentPicPath = "";
    private PickPicAdapterForSelfReturnCar picAdapter;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            orderId = intent.getStringExtra(ORDER_ID);
        }
        super.onCreate(savedInstanceState);
        maxPicSize = DensityUtil.dpToPx(this, maxPicSize);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes and drops the loading dialog so it is not left attached to the destroyed screen,
        // then clears CropIntentHelper's state.
        dismissLoading();
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            loadingDialog = null;
        }
        CropIntentHelper.clear();
    }

    @Override
    protected void initViews() {
        returnCarButton = (TextView) findViewById(R.id.tvReturnCarButton);
        picGrid = (MyGridView) findViewById(R.id.gv_pics_about_car);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_self_return_car_activity;
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        returnCarButton.setOnClickListener(this);

        picAdapter = new PickPicAdapterForSelfReturnCar(this);
        picGrid.setAdapter(picAdapter);
        // Records the tapped cell before the picker opens, so the upload result can later be
        // placed in that cell.
        picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPicIndex = position;
                pickPhoto();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvReturnCarButton:
                submitReturnCar();
                break;
            default:
                break;
        }
    }

    private void pickPhoto() {
        IntentHelper.pickPicWithWay(this, false, true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker's request code and the key "key_result_uri" must match what the picker returns. Any
        // exception here, including null data, shows the crop failure message.
        if (requestCode == PickPicActivity.requestCode && resultCode == RESULT_OK) {
            try {
                Uri result = data.getParcelableExtra("key_result_uri");
                String path = result.getPath();
                uploadImage(path);
            } catch (Exception e) {
                ToastUtil.show(this, R.string.crop_fail);
            }
        }
    }

    /**
     * Builds a grid item from the last uploaded file: a thumbnail decoded from currentPicPath with
     * its rotation applied and bounded by maxPicSize, the file's URI, and the server's url pair.
     * It then replaces the item at selectedPicIndex and refreshes the grid.
     */
    private void addUploadedPic(Pair<String, String> picPair) {
        Bitmap bitmap = ImageUtils.decodeBitmapWithRotation(currentPicPath, maxPicSize);
        Uri uri = Uri.fromFile(new File(StringUtil.nullToEmpty(currentPicPath)));
        PickPicAdapterForSelfReturnCar.Pic pic = new PickPicAdapterForSelfReturnCar.Pic(0, uri.toString(), bitmap, picPair.first, picPair.second);

        if (picAdapter != null) {
            picAdapter.setItem(selectedPicIndex, pic);
            picAdapter.notifyDataSetChanged();
        }
    }

    private void uploadImage(String path) {
        // Empty or null paths are ignored, so no loading indicator is shown for them.
        if (!StringUtil.isEmpty(path)) {
            showLoading();
            Map<String, String> params = new HashMap<>();
            params.put("biz", "xawl");
            params.put("bizKey", "还车");

            FileUploader uploader = FileUploader.getInstance();
            // A new weakly held callback is attached before each upload, so the result reaches
            // this screen only while it is still alive.
            uploader.setListener(new UploadCallback(this));
            uploader.upload(path, "upload", "https://upload.example/web-api/system/uploadFastdfs/imageUpload.htm", params);

            // Recorded so addUploadedPic can decode this file once the upload succeeds.
            currentPicPath = path;
        }
    }
    private void submitReturnCar() {
        HashMap<String, String> params = new HashMap<String, String>();

        String picList = buildPicListJson();
        // An empty string means some cell has no uploaded picture yet, so nothing is sent.
        if (TextUtils.isEmpty(picList)) {
            showToast(this, "请上传所有照片");
            return;
        }

        params.put("orderId",orderId);
        params.put("fastImageList", picList);

        MyApplication.getServiceManager().applyReturnCar(this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse msgObject) {
                showToast(SelfReturnCarActivity.this, msgObject.getMsg().getText());
                // RESULT_OK tells the calling screen that the return was accepted.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void showNetworkError(String errorCode, String errorMsg) {
                SelfReturnCarActivity.this.showNetworkError(SelfReturnCarActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse resp) {
                showToast(SelfReturnCarActivity.this, resp.getMsg().getText());
            }
        }, BaseResponse.class);
    }

    /**
     * Returns "" unless the pair count is at least the grid's item count. Example: with 4 cells
     * and 3 pairs it returns "", which submitReturnCar turns into the upload-all toast; with 4
     * pairs it returns an array of 4 objects, each holding fileUrl and fastdfsUrl.
     */
    private String buildPicListJson() {
        List<Pair<String, String>> picPairs = picAdapter.getPicPairs();
        if (picPairs == null || picPairs.isEmpty() || picPairs.size() < picAdapter.getCount()) {
            return "";
        }

        JSONArray ar = new JSONArray();
        for (Pair<String, String> picPair :
                picPairs) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("fileUrl", picPair.first);
                obj.put("fastdfsUrl", picPair.second);
                ar.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ar.toString();
    }

    /**
     * Holds the activity only weakly, so a pending upload does not keep a closed screen in memory;
     * when the activity is gone, the result is dropped. Progress callbacks are ignored.
     */
    private static class UploadCallback implements FileUploader.UploadListener {
        WeakReference<SelfReturnCarActivity> activityRef;
        public UploadCallback(SelfReturnCarActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onProgressLong(long progress) {

        }

        @Override
        public void onUploadFailed(String result) {
            // Hides the loading indicator and shows the failure toast, leaving the grid unchanged.
            SelfReturnCarActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissLoading();
                ToastUtil.show(activity, R.string.upload_failed);
            }

        }

        @Override
        public void onUploadSuccess(String json) {
            SelfReturnCarActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissLoading();
                try {
                    // The response must hold "url" and "data" strings. If either is missing, a
                    // JSONException skips addUploadedPic and the failure toast shows.
                    JSONObject jsonObject = new JSONObject(json);
                    String url = jsonObject.getString("url");
                    String data = jsonObject.getString("data");
                    Pair<String, String> picPair = new Pair<>(url, data);
                    activity.addUploadedPic(picPair);
                    ToastUtil.show(activity, R.string.upload_sucessful);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(activity, R.string.upload_failed);
                }
            }

        }
    }
}
