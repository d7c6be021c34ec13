/*
 * Profile screen that shows the user's name, real-name check status and car-owner check status,
 * reloading them from the server when needed. The needReload flag connects the lifecycle: initData
 * and each click set it, and onResume clears it and calls loadProfile. loadProfile's success
 * callback hands the response to updateStatus, which turns the two status strings into description
 * text and colours. Both check items open their own screens, so returning from them refreshes the
 * profile.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.response.UserAssetInfo;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.StringUtil;
import cn.midaria.widget.PreferenceItemView;

import java.util.HashMap;

/**
 * 个人资料
 */
public class MyProfileActivity extends BaseActivity {

    @BindView(R.id.piv_real_name)
    PreferenceItemView pivName;

    @BindView(R.id.piv_check_real_name)
    PreferenceItemView pivCheckRealName;

    @BindView(R.id.piv_check_car_owner)
    PreferenceItemView pivCheckCarOwner;
    /**
     * Set when the activity starts and whenever it launches a check screen, so the next onResume
     * reloads once. onResume clears it before loading, so later resumes don't request again.
     */
    private boolean needReload = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        needReload = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_profile;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }


    @Override
    protected void initAfterViews() {
        super.initAfterViews();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag before loading means a failed request is not retried on the next
        // resume unless something sets the flag again.
        if(needReload) {
            needReload = false;
            loadProfile();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    @OnClick({R.id.piv_check_real_name, R.id.piv_check_car_owner})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.piv_check_real_name:
            // The flag is set before the check screen starts, so the status is reloaded in
            // onResume when the user comes back.
            needReload = true;
                startActivity(new Intent(this,CheckRealNameActivity.class));
                break;
            case R.id.piv_check_car_owner:
                needReload =true;
                startActivity(new Intent(this,CheckCarOwnerActivity.class));
                break;
        }
    }


    /**
     * Loads the user's asset info with no parameters. Network errors and
     * server messages are ignored, so on failure the items keep their previous text.
     */
    private void loadProfile() {
    	HashMap<String, String> parameters = new HashMap<>();
    	
    	MyApplication.getServiceManager().getNewUserInfo(this, parameters, new RequestCallback() {
			
			@Override
			public void showServerMessage(BaseResponse response) {}
			
			@Override
			public void showNetworkError(String errorCode, String errorMessage) {}
			
			@Override
			public void onSuccess(BaseResponse response) {
				// The cast relies on the response being parsed as UserAssetInfo, the class passed
				// last to getNewUserInfo.
				UserAssetInfo assetInfo=(UserAssetInfo) response;
				
				updateStatus(assetInfo);
			}
		}, UserAssetInfo.class);
    }
    
    private void updateStatus(UserAssetInfo assetInfo){
		
		String status=assetInfo.getStatus();
		// Three statuses show the formatted real name. Only "已通过" and "已冻结" also overwrite the
		// real-name check text; with "正常" that item keeps its current text. Any other status shows
		// the placeholder alias instead of the name.
		if("已通过".equals(status) || "已冻结".equals(status) || "正常".equals(status)){
			if(!"正常".equals(status)){
				pivCheckRealName.setDescription(R.string.real_name_status_passed);
				pivCheckRealName.setDescriptionColor(getResources()
						.getColor(R.color.cui_btn_text_color_blue));
				
			}
			//对名字字符串进行处理
			String username=assetInfo.getName();
			// The name is passed through StringUtil.formatName before display rather than shown as
			// received.
			String name=StringUtil.formatName(username);
			pivName.setDescription(name);
		}else if("未通过".equals(status)){
			pivCheckRealName.setDescription(R.string.real_name_status_no_pass);
			pivCheckRealName.setDescriptionColor(getResources()
					.getColor(R.color.cui_btn_text_color_blue));
			
			pivName.setDescription(getString(R.string.me_alias_for_no_checked_real_name));
		}else if("审核中".equals(status)){
			pivCheckRealName.setDescription(R.string.real_name_status_checking);
			pivCheckRealName.setDescriptionColor(getResources()
					.getColor(R.color.cui_btn_text_color_blue));
			
			pivName.setDescription(getString(R.string.me_alias_for_no_checked_real_name));
		}else {
			// This last branch covers every other status, including null, and is the only one that
			// uses the body text colour.
			pivCheckRealName.setDescription(R.string.real_name_status_signing);
			pivCheckRealName.setDescriptionColor(getResources()
					.getColor(R.color.cui_body_text_color));
			
			pivName.setDescription(getString(R.string.me_alias_for_no_checked_real_name));
		}
		
		
		// 对车主认证归类状态
		String carStatus=assetInfo.getCarStatus();
		if("待认证".equals(carStatus)){
			pivCheckCarOwner.setDescription(R.string.car_owner_status_checking);
			pivCheckCarOwner.setDescriptionColor(getResources().getColor(R.color.cui_btn_text_color_blue));
		}else if("完成认证".equals(carStatus)){
			pivCheckCarOwner.setDescription(R.string.car_owner_status_passed);
			pivCheckCarOwner.setDescriptionColor(getResources().getColor(R.color.cui_btn_text_color_blue));
		}else if("认证不通过".equals(carStatus)){
			pivCheckCarOwner.setDescription(R.string.car_owner_status_no_pass);
			pivCheckCarOwner.setDescriptionColor(getResources().getColor(R.color.cui_btn_text_color_blue));
		}else if("正常".equals(status)){
			// This condition tests the real-name status, not carStatus. Example: carStatus null
			// with status "正常" blanks the car-owner text and leaves its colour as it was;
			// carStatus null with status "未通过" shows the not-checked text.
			pivCheckCarOwner.setDescription("");
		}else{
			pivCheckCarOwner.setDescription(R.string.car_owner_status_no_check);
			pivCheckCarOwner.setDescriptionColor(getResources().getColor(R.color.cui_body_text_color));
		}
	}

}
