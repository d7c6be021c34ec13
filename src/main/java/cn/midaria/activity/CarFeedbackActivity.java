/*
 * Collects a car-condition feedback form for one order and saves it through the service manager,
 * first preloading any earlier feedback for that order. Intent extras supply the plate number and
 * order id. onCreate calls loadOrder, whose reply fills the radio group, three ratings, comment
 * and photo grid through fillForm. Picked photos come back through onActivityResult and are
 * uploaded with the shared FileUploader. UploadCallback then adds each one to PickPicAdapter as a
 * pair of full and fast URLs. On submit, the pairs become two parallel JSON arrays,
 * validateFeedback checks the form, and submitFeedback saves it, sending feedbackId when loadOrder
 * found one.
 */
package cn.midaria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.adapter.PickPicAdapter;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.OrderEvaluation;
import cn.midaria.model.response.FeedbackResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.CollectionUtil;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.FileUploader;
import cn.midaria.util.ImageUtils;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.PrefsUtils;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.XmlCharUtil;
import cn.midaria.util.imagecropper.CropIntentHelper;
import cn.midaria.widget.MyGridView;
import cn.midaria.widget.photoview.HackyViewPager;
import cn.midaria.widget.photoview.PhotoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarFeedbackActivity extends BaseActivity {
    public static final String PLATE_NUM_KEY = "key_plate_num";
    public static final String EXTRA_ORDER_ID = "key_order_id";
    public static final String EXTRA_CAR_ID = "key_car_id";
    private static final String ACTION_SHOW_IN_GALLERY = "action_show_in_galley";
    /**
     * Base for the remaining-character count shown under the comment box.
     */
    private static final int MAX_FEEDBACK_LENGTH = 200;
    private RadioGroup finalEvaluationGroup;
    private RatingBar appearanceRating;
    private RatingBar healthRating;
    private RatingBar performanceRating;
    private EditText userFeelInput;
    private TextView leftCountText;
    private MyGridView picsGrid;
    private Button submitButton;
    private PickPicAdapter picAdapter;
    private String plateNum;
    private String carId;
    private String orderId;
    /**
     * Only afterTextChanged does any work; the other two callbacks are empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The count is MAX_FEEDBACK_LENGTH minus the current length, so 15 characters shows
            // 185.
            leftCountText.setText(getString(R.string.prompt_left_text_count, MAX_FEEDBACK_LENGTH - editable.toString().length()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so the fields already hold their values if
        // the base class calls back into initViews or initAfterViews, where plateNum becomes the
        // toolbar title.
        plateNum = getIntent().getStringExtra(PLATE_NUM_KEY);
        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        carId = getIntent().getStringExtra(EXTRA_CAR_ID);
        super.onCreate(savedInstanceState);
        // Runs once per creation and may refill the form with earlier feedback for this order.
        loadOrder();
        // zoomSize starts at 75 and is replaced here by DensityUtil.dpToPx's result. From then on
        // it is the pixel size sent as the upload zoom and used to decode thumbnails.
        zoomSize = DensityUtil.dpToPx(this, zoomSize);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading indicator left open by a pending request and releases the static
        // CropIntentHelper.
        dismissLoading();
        CropIntentHelper.release();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_car_feedback;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initViews() {
        // Base views are set up first; the fields below are looked up by id and stay null until
        // this runs.
        super.initViews();
        finalEvaluationGroup = (RadioGroup) findViewById(R.id.rg_final_evaluation);
        appearanceRating = (RatingBar) findViewById(R.id.rb_evaluation_car_appearance);
        healthRating = (RatingBar) findViewById(R.id.rb_evaluation_health_in_car);
        performanceRating = (RatingBar) findViewById(R.id.rb_evaluation_car_performance);
        userFeelInput = (EditText) findViewById(R.id.etv_user_feel);
        leftCountText = (TextView) findViewById(R.id.tv_left_text_count);
        picsGrid = (MyGridView) findViewById(R.id.gv_pics_about_car);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void initAfterViews() {
        toolbar.setTitle(plateNum);

        userFeelInput.addTextChangedListener(textWatcher);
        // The first count is the full 200 because the box starts empty.
        leftCountText.setText(getString(R.string.prompt_left_text_count, MAX_FEEDBACK_LENGTH));

        // picAdapter holds the grid's picture list: uploads and fillImages add to it, and
        // buildPicJson and the preview read it back.
        picAdapter = new PickPicAdapter(this);
        picsGrid.setAdapter(picAdapter);

        picsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PickPicAdapter.Pic pic = (PickPicAdapter.Pic) picAdapter.getItem(i);
                // Type 1 items start IntentHelper.pickPic. Type 0 items are photos and open the
                // preview at the tapped index, over every path from getPicPaths.
                if (pic.type == 1) {
                    IntentHelper.pickPic(CarFeedbackActivity.this, false, true);
                } else if (pic.type == 0) {
                    List<String> urls = picAdapter.getPicPaths();
                    showImagePreview(picsGrid, i, urls);
                }
            }
        });

        // One shared listener keeps each of the three ratings at 1 or more when the user changes
        // it.
        appearanceRating.setOnRatingBarChangeListener(ratingListener);
        performanceRating.setOnRatingBarChangeListener(ratingListener);
        healthRating.setOnRatingBarChangeListener(ratingListener);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unchecked group leaves judgement at "0", the same code as the good button.
                // The codes match those fillForm reads back.
                String judgement = "0";
                switch (finalEvaluationGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_evaluation_good:
                        judgement = "0";
                        break;
                    case R.id.rb_evaluation_normal:
                        judgement = "1";
                        break;
                    case R.id.rb_evaluation_bad:
                        judgement = "2";
                        break;
                }

                // getRating returns a float and the cast truncates it, so 3.5 becomes 3.
                int appearance = (int) appearanceRating.getRating();
                int health = (int) healthRating.getRating();
                int performance = (int) performanceRating.getRating();
                String userComment = userFeelInput.getText().toString();
                // Both arrays are turned into strings for validation and again for submission;
                // validateFeedback parses them back.
                Pair<JSONArray, JSONArray> pair = buildPicJson();
                if (validateFeedback(judgement, appearance, health, performance, userComment, pair.first.toString(), pair.second.toString())) {
                    submitFeedback(judgement, "" + appearance, "" + health, "" + performance, userComment, pair.first.toString(), pair.second.toString());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code with RESULT_OK is handled. The cropped file comes back under
        // "key_result_uri". Any exception, including null data or a null URI, shows the
        // crop-failure toast.
        if (requestCode == PickPicActivity.requestCode && resultCode == RESULT_OK) {
            try {
                Uri output = data.getParcelableExtra("key_result_uri");
                String imgPath = output.getPath();
                uploadImage(imgPath);
            } catch (Exception e) {
                ToastUtil.show(this, R.string.crop_fail);
            }
        }
    }

    /**
     * Splits each adapter pair into two JSON arrays in the same order, with first values in the
     * image array and second values in the fast array, each wrapped as an object with a "fileUrl"
     * key. Example: pairs (a, b) and (c, d) give [{"fileUrl":"a"},{"fileUrl":"c"}] and
     * [{"fileUrl":"b"},{"fileUrl":"d"}]. No pairs gives two empty arrays.
     */
    private Pair<JSONArray, JSONArray> buildPicJson() {
        List<Pair<String, String>> pairs = picAdapter.getPicPairs();
        JSONArray imgArray = new JSONArray();
        JSONArray fastArray = new JSONArray();

        for (Pair<String, String> pair : pairs) {
            JSONObject img = new JSONObject();
            JSONObject fastUrl = new JSONObject();
            try {
                img.put("fileUrl", pair.first);
                imgArray.put(img);
                fastUrl.put("fileUrl", pair.second);
                fastArray.put(fastUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new Pair<>(imgArray, fastArray);
    }

    /**
     * An empty or null path returns before the loading indicator appears. Otherwise the indicator
     * stays up until UploadCallback reports success or failure.
     */
    private void uploadImage(final String imgPath) {
        if (StringUtil.isEmpty(imgPath)) {
            return;
        }

        showLoading();

        String filename = "1111";
        String fileKey = "upload";
        String uploadUrl = "https://api.example/web-api/system/uploadFastdfs/imageUpload.htm";

        // The "upload" field carries the local path. zoom is sent as zoomSize twice joined by "x",
        // e.g. "150x150" when zoomSize is 150.
        Map<String, String> params = new HashMap<String, String>();
        params.put("filename", filename);
        params.put("upload", imgPath);
        params.put("biz", "xawl");
        params.put("bizKey", "车况反馈");
        params.put("zoom", zoomSize + "x" + zoomSize);

        FileUploader uploader = FileUploader.getInstance();

        // The listener is set on the shared uploader before each upload and holds this activity
        // only weakly.
        uploader.setUploadListener(new UploadCallback(this));
        uploader.upload(imgPath, fileKey, uploadUrl, params);
        // The path is kept so that addUploadedImage can decode a thumbnail from it once the upload
        // succeeds.
        this.imagePath = imgPath;
    }

    /**
     * Asks the service for the order's earlier feedback, and each callback closes the loading
     * indicator first. A null feedback leaves the form blank and feedbackId empty, so a later
     * submit sends no id.
     */
    private void loadOrder() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        MyApplication.getServiceManager().findHistoryFeedback(this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse resp) {
                dismissLoading();
                FeedbackResponse response = (FeedbackResponse) resp;
                OrderEvaluation evaluation = response.getFeedback();
                if (evaluation != null) {
                    // Storing the id makes submitFeedback send it with the next save.
                    feedbackId = evaluation.getId();
                    fillForm(evaluation);
                }
            }

            @Override
            public void showNetworkError(String th, String msg) {
                dismissLoading();
                CarFeedbackActivity.this.showNetworkError(CarFeedbackActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                ToastUtil.show(CarFeedbackActivity.this, response.getMsg().getText());
            }
        });

    }

    /**
     * Judgement codes "0", "1" and "2" check the good, normal and bad buttons; any other value,
     * including null, leaves the group as it was. Ratings are truncated, so 4.8 shows as 4.
     * setRating calls here have fromUser false, so ratingListener does not lift a stored 0 to 1.
     */
    private void fillForm(OrderEvaluation evaluation) {
        String judgement = StringUtil.nullToEmpty(evaluation.getJudgement());
        if ("0".equals(judgement)) {
            finalEvaluationGroup.check(R.id.rb_evaluation_good);
        } else if ("1".equals(judgement)) {
            finalEvaluationGroup.check(R.id.rb_evaluation_normal);
        } else if ("2".equals(judgement)) {
            finalEvaluationGroup.check(R.id.rb_evaluation_bad);
        }

        float appearance = evaluation.getAppearance();
        float health = evaluation.getHealth();
        float performance = evaluation.getPerformance();

        appearanceRating.setRating((int) appearance);
        healthRating.setRating((int) health);
        performanceRating.setRating((int) performance);

        userFeelInput.setText(StringUtil.nullToEmpty(evaluation.getUserComment()));

        fillImages(evaluation);
    }

    /**
     * Stored photos are added only when both URL arrays are non-null, non-empty and of equal
     * length; for example, two full URLs and one fast URL add nothing. Each photo is type 0, is
     * shown by its fast URL, has no bitmap, and keeps its (full, fast) pair so that buildPicJson
     * sends it again.
     */
    private void fillImages(OrderEvaluation evaluation) {
        String[] imgUrls = evaluation.getImageList();
        String[] fastUrls = evaluation.getFastImageList();
        if (imgUrls == null || fastUrls == null) {
            return;
        }
        if (imgUrls.length == 0 || fastUrls.length == 0) {
            return;
        }
        if (imgUrls.length != fastUrls.length) {
            return;
        }

        List<PickPicAdapter.Pic> pics = new ArrayList<>();
        for (int i = 0; i < imgUrls.length; i++) {
            PickPicAdapter.Pic pic = new PickPicAdapter.Pic(0, fastUrls[i], null, imgUrls[i], fastUrls[i]);
            picAdapter.addPic(pic);
        }
    }

    /**
     * Returns false after a toast when XmlCharUtil finds an invalid character in the comment, and
     * returns false without a toast when either array string fails to parse.
     */
    private boolean validateFeedback(String judgement, int appearance, int health, int performance, String comment, String imgArray, String fastArray) {
        if (XmlCharUtil.containsInvalidChar(comment)) {
            ToastUtil.show(this, "暂不支持表情，请删除后重试");
            return false;
        }

        try {
            JSONArray imgJsonArray = new JSONArray(imgArray);
            JSONArray fastJsonArray = new JSONArray(fastArray);

            // photos are required unless every rating is above 3
            if (!(imgJsonArray.length() > 0 && fastJsonArray.length() > 0)) {
                // Example: ratings 4, 4, 3 with no photos are rejected, while 4, 5, 4 pass without
                // photos. An empty full or fast array counts as no photos.
                if (!(appearance > 3 && health > 3 && performance > 3)) {
                    ToastUtil.show(this, "请上传照片");
                    return false;
                }
            }
            return true;
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * id is sent only when loadOrder found earlier feedback, and a null or empty comment goes as
     * "". On success a preference keyed by orderId is set to "true", RESULT_OK is returned and the
     * activity finishes. A server message shows the generic failure string, not the server's text.
     */
    private void submitFeedback(String judgement, String appearance, String health, String performance, String comment, String imgArray, String fastArray) {
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        if (!StringUtil.isEmpty(feedbackId)) {
            params.put("id", feedbackId);
        }
        params.put("orderId", orderId);
        params.put("judgement", judgement);
        params.put("appearance", appearance);
        params.put("health", health);
        params.put("performance", performance);

        comment = StringUtil.isEmpty(comment) ? "" : comment;
        params.put("userComment", comment);
        params.put("imageList", imgArray);
        params.put("fastImageList", fastArray);

        MyApplication.getServiceManager().saveFeedback(this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse resp) {
                dismissLoading();
                ToastUtil.showLong(CarFeedbackActivity.this, R.string.submit_feedback_success);
                PrefsUtils.putValue(CarFeedbackActivity.this, orderId, "true");
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void showNetworkError(String th, String msg) {
                dismissLoading();
                CarFeedbackActivity.this.showNetworkError(CarFeedbackActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                ToastUtil.showLong(CarFeedbackActivity.this, R.string.submit_feedback_fail);
            }
        }, BaseResponse.class);

    }

    /**
     * A user-set rating below 1 goes back to 1, so a drag to 0 or 0.5 becomes 1. Ratings set in
     * code are left alone.
     */
    RatingBar.OnRatingBarChangeListener ratingListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float ratingE, boolean fromUser) {
            if (fromUser && ratingE < 1) {
                ratingBar.setRating(1);
            }
        }
    };

    /**
     * Local path of the most recent upload, read by addUploadedImage.
     */
    private String imagePath = "";
    /**
     * Holds 75 dp until onCreate converts it to pixels.
     */
    private int zoomSize = 75;
    /**
     * Id of earlier feedback found by loadOrder; an empty value means none was found.
     */
    private String feedbackId = "";

    /**
     * Builds a grid entry for a finished upload from three parts: a bitmap decoded from imagePath
     * at zoomSize, a file URI of that path for display, and the server's (url, fast url) pair. If
     * picAdapter is null, the picture is not added.
     */
    private void addUploadedImage(Pair<String, String> pair) {
        Bitmap bm = ImageUtils.decodeBitmapWithRotation(imagePath, zoomSize);
        Uri uri = Uri.fromFile(new File(StringUtil.nullToEmpty(imagePath)));
        PickPicAdapter.Pic pic = new PickPicAdapter.Pic(0, uri.toString(), bm, pair.first, pair.second);
        if (picAdapter != null) {
            picAdapter.addPic(pic);
        }
    }

    /**
     * Receives FileUploader results. The activity is held through a WeakReference, so results that
     * arrive after it has been collected are ignored. Progress and total-size events are not used.
     */
    private static class UploadCallback implements FileUploader.UploadListener {
        WeakReference<CarFeedbackActivity> activityRef;

        public UploadCallback(CarFeedbackActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFailure(String message) {
            CarFeedbackActivity activity = activityRef.get();

            if (activity != null) {
                activity.dismissLoading();
                ToastUtil.show(activity, R.string.upload_failed);
            }
        }

        @Override
        public void onSuccess(String result) {
            CarFeedbackActivity activity = activityRef.get();

            if (activity != null) {
                try {
                    // The indicator is dismissed before parsing, so it closes even when parsing
                    // fails. A reply without "url" or "data" shows the failure toast, and no
                    // picture is added.
                    activity.dismissLoading();
                    JSONObject jsonObject = new JSONObject(result);
                    String url = jsonObject.getString("url");
                    String fastUrl = jsonObject.getString("data");
                    activity.addUploadedImage(new Pair<String, String>(url, fastUrl));
                    ToastUtil.show(activity, R.string.upload_sucessful);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(activity, R.string.upload_failed);
                }
            }
        }

        @Override
        public void onProgress(int percentage) {

        }

        @Override
        public void onTotalSize(long totalSize) {

        }
    }

    /**
     * The popup fills the screen and dims the activity window to alpha 0.7. Alpha goes back to 1.0
     * when the popup is dismissed. The same attributes object is reused for both changes.
     */
    private void showImagePreview(View anchor, int position, List<String> urls) {
        final View contentView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.photoview_popwindos, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The anchor's context is cast to Activity, so the anchor must be in an Activity window.
        // lp is kept final so that both close paths can restore alpha.
        final WindowManager.LayoutParams lp = ((Activity) anchor.getContext()).getWindow().getAttributes();
        lp.alpha = 0.7f;
        ((Activity) anchor.getContext()).getWindow().setAttributes(lp);
        HackyViewPager viewPager = (HackyViewPager) contentView.findViewById(R.id.view_pager);
        viewPager.setAdapter(new PhotoPagerAdapter(anchor.getContext(), urls));
        viewPager.setCurrentItem(position);
        // Focus in touch mode lets the content view receive the Back key handled below.
        contentView.setFocusable(true);
        popupWindow.setTouchable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back consumes the event, restores alpha and dismisses. The dismissal also runs
                // the listener below, which restores alpha again. Other keys return false and pass
                // on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    lp.alpha = 1.0f;
                    ((Activity) v.getContext()).getWindow().setAttributes(lp);
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                ((Activity) contentView.getContext()).getWindow().setAttributes(lp);
            }
        });
        // Shown centred in the anchor's window with no offset.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * Pages one PhotoView per URL. Images are cached in memory and on disk, follow EXIF
     * orientation, and show default_placeholder_img while loading, on failure or for an empty URL.
     */
    private static class PhotoPagerAdapter extends PagerAdapter {
        private List<String> urls = new ArrayList<>();
        private Context context;
        private DisplayImageOptions imageOptions;

        public PhotoPagerAdapter(Context context, List<String> urls) {
            this.context = context;
            this.urls = CollectionUtil.copyList(urls);
            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .showImageForEmptyUri(R.drawable.default_placeholder_img)
                    .showImageOnFail(R.drawable.default_placeholder_img)
                    .showImageOnLoading(R.drawable.default_placeholder_img)
                    .build();
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity check is enough.
            return view == object;
        }

        public View createPageView(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            ImageUtils.displayImageWithOptions(urls.get(position), photoView, imageOptions);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = createPageView(container, position);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the page view that instantiateItem added to the container.
            container.removeView((View) object);
        }

    }
}
