/*
 * Shows the signed-in user's profile screen: the account line, name, verification badges,
 * constellation icon and avatar, plus rows that open other screens. initAfterViews first fills the
 * views from cached UserSession values through updateProfile. onResume then fetches fresh data,
 * writes it back into UserSession and calls updateProfile again. Tapping the avatar opens the
 * picture picker with cropping; onActivityResult uploads the cropped file, stores the returned key
 * and sends it through updateIcon. The customer-service number is loaded once and used for both
 * the label and the dial confirmation dialog.
 */
package cn.midaria.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.response.CustomerServiceInfo;
import cn.midaria.model.response.TransferCheck;
import cn.midaria.model.response.UserAssetInfo;
import cn.midaria.net.ApiUrls;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.AnalyticsUtil;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.FileUploader;
import cn.midaria.util.ImageUtils;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.MaskUtil;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.imagecropper.CropIntentHelper;
import cn.midaria.widget.CustomDialog;
import cn.midaria.widget.PreferenceItemView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by MeActivity$$ViewBinder from the layout. Each id must exist in activity_me or
     * binding fails.
     */
    @BindView(R.id.iv_user_photo)
    ImageView mIvPhoto;

    @BindView(R.id.tv_user_name)
    TextView mTvName;

    @BindView(R.id.iv_constellation)
    ImageView mIvConstellation;

    @BindView(R.id.iv_real_name_status)
    ImageView mIvRealNameStatus;

    @BindView(R.id.iv_car_owner_status)
    ImageView mIvCarOwnerStatus;

    @BindView(R.id.tv_account)
    TextView mTvAccount;

    @BindView(R.id.piv_my_wallet)
    PreferenceItemView mPivWallet;

    @BindView(R.id.piv_profile)
    PreferenceItemView mPivProfile;

    @BindView(R.id.piv_search_violation)
    PreferenceItemView mPivSearchViolation;

    @BindView(R.id.piv_order_history)
    PreferenceItemView mPivOrderHistory;

    @BindView(R.id.piv_shop)
    PreferenceItemView mPivShop;

    @BindView(R.id.piv_messages)
    PreferenceItemView mPivMessages;

    @BindView(R.id.piv_rewards)
    PreferenceItemView mPivRewards;

    @BindView(R.id.piv_service)
    PreferenceItemView mPivService;

    @BindView(R.id.piv_more)
    PreferenceItemView mPivMore;

    @BindView(R.id.tv_to_call)
    TextView mtvToCall;

    /**
     * Resource ids of the constellation icons, indexed by zodiac index. They stay null until
     * initData loads them from typed arrays, and setConstellationIcon treats a null or short table
     * as a reason to hide the icon.
     */
    private int[] maleConstellationIds = null;
    private int[] femaleConstellationIds = null;

    /**
     * Avatar edge in pixels. The 88 here is only a default until initData converts 88 dp for the
     * screen density, for example 264 px at density 3.0. The value sets both the decode size of
     * the crop and the size suffix requested in the avatar URL.
     */
    private int photoSize = 88;

    private UserSession userSession;

    /**
     * Only the avatar click sets this to false, which makes the next onResume skip one server
     * fetch. onResume sets it back to true every time.
     */
    private boolean shouldRefresh = true;

    /**
     * Key of the last uploaded avatar. UploadCallback.onSuccess sets it, and updatePhoto then
     * sends it to the server.
     */
    private String uploadedPhotoKey = "";
    /**
     * Empty until loadServicePhone receives a non-empty number. The call dialog reads whatever
     * value is current when the row is tapped.
     */
    private String customerServicePhone = "";

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        userSession = UserSession.getInstance();
        femaleConstellationIds = loadIconIds(R.array.constellation_female);
        maleConstellationIds = loadIconIds(R.array.constellation_male);
        photoSize = DensityUtil.dp2px(this, 88.0F);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_me;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initAfterViews() {
        // Only the settings item is handled. Every menu item, handled or not, is reported as
        // consumed because the listener always returns true.
        toolbar.inflateMenu(R.menu.menu_toolbar_me);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_setting:
                        Intent intent = new Intent(MeActivity.this, MoreActivity.class);
                        startActivity(intent);
                        break;
                }
                return true;
            }
        });

        // The account line depends on the user type. Personal users see their phone number passed
        // through MaskUtil.mask with 3 and 7, business users see their account name, and everyone
        // else gets an empty label.
        if (userSession.isPersonalUser()) {
            String telephone = userSession.getTelephone();
            // Only a non-empty number is masked; nullToEmpty then turns a null value into an empty
            // label.
            if (!StringUtil.isEmpty(telephone)) {
                telephone = MaskUtil.mask(telephone, 3, 7);
            }
            mTvAccount.setText(StringUtil.nullToEmpty(telephone));
        } else if (userSession.isBusinessUser()) {
            String account = userSession.getAccount();
            mTvAccount.setText(StringUtil.nullToEmpty(account));
        } else {
            mTvAccount.setText("");
        }

        // 先将本地的信息更新到UI上
        UserAssetInfo userAssetInfo = new UserAssetInfo();
        // Builds a UserAssetInfo from cached session fields, so updateProfile renders it the same
        // way as a server response. The zodiac travels in the idCard field because updateProfile
        // reads idCard to pick the constellation index, matching how fetchUserProfile stores
        // idCard as the zodiac.
        userAssetInfo.setSex(userSession.getSex());
        userAssetInfo.setCarStatus(userSession.getCarOwnerStatus());
        userAssetInfo.setIcon(userSession.getHeadUrl());
        userAssetInfo.setStatus(userSession.getCertification());
        userAssetInfo.setName(userSession.getRealName());
        userAssetInfo.setIdCard(userSession.getZodiac());
        updateProfile(userAssetInfo);

        // The customer-service phone number is shown in mtvToCall.
        loadServicePhone();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // shouldRefresh starts true, so the first resume always fetches. After the photo picker,
        // onActivityResult runs before onResume. Skipping the fetch here stops updateProfile from
        // redrawing mIvPhoto from the stored head URL while the cropped bitmap is shown.
        if (shouldRefresh) {
            // 然后再从服务器获取信息
            fetchUserProfile();
        }
        shouldRefresh = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any loading indicator left by an unfinished request and clears the state held
        // by CropIntentHelper.
        dismissLoading();
        CropIntentHelper.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 头像裁剪结果
        if (requestCode == PickPicActivity.requestCode && resultCode == RESULT_OK) {
            // Any failure here ends in the crop-failure toast, whether it is a null data intent, a
            // missing uri extra or a decode error. The upload is started before the local decode,
            // so a decode failure does not stop an upload that has already begun.
            try {
                Uri resultUri = data.getParcelableExtra("key_result_uri");
                String fileName = resultUri.getPath();
                uploadPhoto(fileName);
                // Decodes the crop at photoSize so the new avatar appears at once, before the
                // upload completes.
                Bitmap bitmap = ImageUtils.decodeBitmap(fileName, photoSize);
                mIvPhoto.setImageBitmap(bitmap);
            } catch (Exception e) {
                ToastUtil.show(this, R.string.crop_fail);
            }
        }
    }

    @OnClick({R.id.iv_user_photo,
            R.id.piv_profile,
            R.id.piv_more,
            R.id.piv_feedback,
            R.id.piv_search_violation,
            R.id.piv_messages,
            R.id.piv_rewards,
            R.id.piv_my_wallet,
            R.id.piv_shop,
            R.id.piv_order_history,
            R.id.tv_to_call,
            R.id.piv_service})
    @Override
    public void onClick(View view) {
        // The session values are read on every click, so the URLs built below use the current user
        // id and token.
        String userId = UserSession.getInstance().getUserId();
        String accessToken = UserSession.getInstance().getToken();
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_user_photo:
                // Makes the resume that follows the picker skip the profile fetch.
                shouldRefresh = false;
                Bundle bundle = new Bundle();
                // Asks the picker for a cropped, compressed square image: aspectX and aspectY of 1
                // and 1 give a 1:1 crop.
                bundle.putBoolean("crop", true);
                bundle.putBoolean("compress", true);
                bundle.putInt("aspectX", 1);
                bundle.putInt("aspectY", 1);
                IntentHelper.pickPic((Object) this, bundle);
                break;
            case R.id.piv_my_wallet:
                AnalyticsUtil.onEvent(this, "evt_my_wallet");
                // Hides the prompt on the wallet row once the row is tapped.
                mPivWallet.setPrompVisibility(View.GONE);
                startActivity(new Intent(this, WalletActivity.class));
                break;
            case R.id.piv_profile:
                startActivity(new Intent(this, MyProfileActivity.class));
                break;
            case R.id.piv_order_history:
                intent = new Intent(this, OrderTabHistoryListActivity.class);
                // Passes the string "0" under the extra "key" to the order history screen.
                intent.putExtra("key", "0");
                startActivity(intent);
                break;
            case R.id.piv_search_violation:
                intent = new Intent(this, WebActivity.class);
                // Fills the format string with user id, token and user type, in that order.
                // loadViolationCount is then sent with type 2 and no callback, so its result is
                // not read.
                intent.putExtra("url", String.format(ApiUrls.H5_PECCANCY_LIST_URL, userId, UserSession.getInstance().getToken(), UserSession.getInstance().getUserType()));
                startActivity(intent);
                loadViolationCount();
                break;
            case R.id.piv_messages:
                // Opens WebActivity with no url or title extra.
                startActivity(new Intent(this, WebActivity.class));
                break;
            case R.id.piv_feedback:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("title", "意见反馈");
                intent.putExtra("url", ApiUrls.H5_FEEDBACK_URL);
                startActivity(intent);
                break;
            case R.id.piv_shop:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("title", "示例商城");
                intent.putExtra("url", ApiUrls.MALL_GOODS_URL);
                startActivity(intent);
                break;
            case R.id.piv_service:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", ApiUrls.H5_SERVICE_INDEX_URL);
                startActivity(intent);
                break;
            case R.id.piv_rewards:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", String.format(ApiUrls.H5_INVITE_URL, userId));
                startActivity(intent);
                break;
            case R.id.piv_more:
                startActivity(new Intent(this, MoreActivity.class));
                break;
            case R.id.tv_to_call:
                // The dialog message appends customerServicePhone as it is at tap time, so it ends
                // with nothing while the number is still empty. The dialog is not cancelable, so
                // only its two buttons close it, and the positive button dials the number as it
                // stands when pressed.
                CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
                builder.setMessage("确定拨打客服电话" + customerServicePhone);
                builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        IntentHelper.dial(MeActivity.this, customerServicePhone);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog mDialog = builder.create();
                mDialog.setCancelable(false);
                mDialog.show();

                break;
        }
    }

    private void fetchUserProfile() {
        // Sends an empty parameter map. The error callbacks do nothing, so on failure the cached
        // values stay on screen.
        HashMap<String, String> params = new HashMap<>();
        MyApplication.getServiceManager().getNewUserInfo(this, params, new RequestCallback() {
            @Override
            public void showServerMessage(BaseResponse response) {
            }

            @Override
            public void showNetworkError(String title, String message) {
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // A null response is ignored. Otherwise each field is written to the session
                // before the views are redrawn, so later reads from the session get these values.
                UserAssetInfo assetInfo = (UserAssetInfo) response;
                if (assetInfo != null) {
                    userSession.setHeadUrl(assetInfo.getIcon());
                    userSession.setSex(assetInfo.getSex());
                    userSession.setCertification(assetInfo.getStatus());
                    userSession.setZodiac(assetInfo.getIdCard());
                    userSession.setRealName(assetInfo.getName());
                    userSession.setCarOwnerStatus(assetInfo.getCarStatus());
                    updateProfile(assetInfo);
                }
            }

        }, UserAssetInfo.class);
    }

    /**
     * 更新用户头像、姓名、实名认证、星座图标和车主认证的显示情况
     */
    private void updateProfile(UserAssetInfo assetInfo) {
        // Name, constellation icon and real-name badge appear only for the three listed
        // certification statuses. Any other status, null included, shows the alias text and hides
        // the badge.
        String certification = assetInfo.getStatus();
        if ("已通过".equals(certification) || "已冻结".equals(certification) || "正常".equals(certification)) {
            mTvName.setText(StringUtil.nullToEmpty(assetInfo.getName()));
            try {
                String sexString = assetInfo.getSex();
                // Following setConstellationIcon's convention, male maps to 1 and female to 0. Any
                // other value stays -1, which makes setConstellationIcon hide the icon.
                int constellation = -1;
                if ("男".equals(sexString)) {
                    constellation = 1;
                } else if ("女".equals(sexString)) {
                    constellation = 0;
                } else {
                }
                // idCard holds the zodiac value here. An exception from the index lookup or from
                // setting the icon is caught and ignored, leaving the icon as it was.
                int iconId = StringUtil.ZodiacUtil.getConstellationIndex(assetInfo.getIdCard());
                setConstellationIcon(mIvConstellation, constellation, iconId);
            } catch (Exception e) {
            }
            mIvRealNameStatus.setVisibility(View.VISIBLE);
        } else {
            mTvName.setText(getString(R.string.me_alias_for_no_checked_real_name));
            mIvRealNameStatus.setVisibility(View.GONE);
        }

        String carStatus = assetInfo.getCarStatus();
        // The car-owner badge shows only when the status equals the completed-certification text
        // exactly.
        mIvCarOwnerStatus.setVisibility("完成认证".equals(carStatus) ? View.VISIBLE : View.GONE);
        // A null icon becomes an empty string before a photoSize by photoSize suffix is appended.
        // The same placeholder drawable is passed for both drawable arguments of displayStubImage.
        String url = ImageUtils.appendSizeSuffix(StringUtil.nullToEmpty(StringUtil.nullToEmpty(assetInfo.getIcon())), photoSize, photoSize);

        ImageUtils.displayStubImage(url, mIvPhoto, R.drawable.ic_user_photo_placeholder, R.drawable.ic_user_photo_placeholder);
    }

    /**
     * Sends the same request as loadViolationCount but with type 1. The null callback means the
     * response is not read.
     */
    private void loadMessageCount() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        MyApplication.getServiceManager().updateUserInfoRe(this, params, null, BaseResponse.class);
    }

    private void loadViolationCount() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        MyApplication.getServiceManager().updateUserInfoRe(this, params, null, BaseResponse.class);
    }

    private int[] loadIconIds(int arrayId) {
        // Reads the resource id of each entry, using 0 when an entry is not a resource. The
        // TypedArray is then recycled and must not be used after that.
        TypedArray iconArrays = getResources().obtainTypedArray(arrayId);
        int size = iconArrays.length();
        int[] iconIds = new int[size];
        for (int i = 0; i < size; i++) {
            iconIds[i] = iconArrays.getResourceId(i, 0);
        }
        iconArrays.recycle();
        return iconIds;
    }

    /**
     * 设置男神或女神的星座图标
     *
     * @param constellation 性别：0 为女，其他非负值为男；传入-1则隐藏星座
     * @param iconId        图标序号，若不合法或超出图标数量，则隐藏星座
     */
    public void setConstellationIcon(ImageView ivIcon, int constellation, int iconId) {
        // A null view is ignored.
        if (ivIcon != null) {
            // Accepts an index from 0 to 12 inclusive, which is thirteen values. The length check
            // below still hides the icon when the table is shorter: with iconId 12 and a 12-entry
            // table, iconIds.length <= iconId is true and the icon is hidden.
            if ((constellation > -1) && (iconId > -1) && (iconId <= 12)) {
                int[] iconIds;
                if (constellation == 0) {
                    iconIds = femaleConstellationIds;
                } else {
                    iconIds = maleConstellationIds;
                }
                if (iconIds == null || iconIds.length == 0 || iconIds.length <= iconId) {
                    ivIcon.setVisibility(View.GONE);
                } else {
                    ivIcon.setVisibility(View.VISIBLE);
                    ivIcon.setImageResource(iconIds[iconId]);
                }
            } else {
                ivIcon.setVisibility(View.GONE);
            }
        }
    }

    private void openMargin() {
        // Shows the loading indicator first. Every callback branch dismisses it before doing
        // anything else.
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        MyApplication.getServiceManager().checkCanTransferToBalance(this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                Intent intent;
                TransferCheck check = (TransferCheck) response;
                // If the account can transfer, MarginTransferActivity opens; otherwise
                // MarginActivity collects the account-opening details.
                if (check.canTransfer()) {
                    intent = new Intent(MeActivity.this, MarginTransferActivity.class);
                } else {
                    // 索要开户信息
                    intent = new Intent(MeActivity.this, MarginActivity.class);
                }
                startActivity(intent);
            }

            @Override
            public void showNetworkError(String title, String message) {
                dismissLoading();
                MeActivity.this.showNetworkError(MeActivity.this);
            }

            @Override
            public void showServerMessage(final BaseResponse response) {
                dismissLoading();
                showToast(MeActivity.this, response.getMsg().getMessage());
            }
        });
    }

    private class UploadCallback implements FileUploader.UploadListener {
        /**
         * Each callback acts only if get() still returns the activity, and then dismisses the
         * loading indicator shown by uploadPhoto.
         */
        WeakReference<MeActivity> activityRef = null;

        public UploadCallback(MeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFailure(String response) {
            MeActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissLoading();
                ToastUtil.show(activity, R.string.upload_failed);
            }
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onSuccess(String response) {
            MeActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissLoading();
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    // The response's data field holds the stored key. It is saved as the session
                    // head URL, then updatePhoto sends it to the server. Malformed JSON is only
                    // logged, and the preview stays as it was.
                    activity.uploadedPhotoKey = object.getString("data");
                    userSession.setHeadUrl(uploadedPhotoKey);
                    activity.updatePhoto();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onTotal(long totalSize) {

        }
    }

    private void uploadPhoto(String filePath) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        // Fixed biz and bizKey parameters describe the upload. The listener is set on the
        // FileUploader singleton before upload is called, so the results reach this
        // UploadCallback.
        params.put("biz", "xawl");
        params.put("bizKey", "用户头像");
        FileUploader uploader = FileUploader.getInstance();
        uploader.setUploadListener(new UploadCallback(this));
        uploader.upload(filePath, "upload", "https://upload-api.example/web-api/system/uploadFastdfs/imageUpload.htm", params);

    }

    private void updatePhoto() {
        // Second step of changing the avatar: sends the uploaded key. The success branch and the
        // server-message branch both show the server's message as a toast.
        showLoading();
        MyApplication.getServiceManager().updateIcon(this, uploadedPhotoKey, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                showToast(MeActivity.this, response.getMsg().getMessage());
            }

            @Override
            public void showNetworkError(String title, String message) {
                dismissLoading();
                MeActivity.this.showNetworkError(MeActivity.this);
            }

            @Override
            public void showServerMessage(final BaseResponse response) {
                dismissLoading();
                showToast(MeActivity.this, response.getMsg().getMessage());
            }
        });

    }

    /**
     * 获取客服电话并显示
     */
    public void loadServicePhone() {

        // Only a non-empty mobile number replaces customerServicePhone and updates the label, and
        // mtvToCall is checked for null first. The error branches only dismiss loading, so the
        // previous number stays in use.
        MyApplication.getServiceManager().getMerchantHotTel(this, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                CustomerServiceInfo customerServiceInfo = (CustomerServiceInfo) response;
                String mobile = customerServiceInfo.getMobile();
                if (!StringUtil.isEmpty(mobile)) {
                    customerServicePhone = mobile;
                    if (mtvToCall != null)
                        mtvToCall.setText("客服电话" + customerServicePhone);
                }
            }

            @Override
            public void showNetworkError(String title, String message) {
                dismissLoading();
            }

            @Override
            public void showServerMessage(final BaseResponse response) {
                dismissLoading();
            }
        });
    }
}
