/*
 * Holds process-wide state: the version name, one RentalApi client, the last known city and map
 * location, and the static instance that others reach through getInstance. onCreate sets these up
 * before any activity runs. clearAllData logs the user out by wiping the session, finishing
 * tracked activities and opening the sign-in page.
 */
package cn.midaria;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.midaria.activity.SignInActivity;
import cn.midaria.net.RentalApi;

import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    public static String versionName = "";

    private static MyApplication instance;

    private static RentalApi serviceManager;

    private String city;

    private LatLng location;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            // On failure versionName keeps its empty default.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        serviceManager = new RentalApi(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static RentalApi getServiceManager() {
        return serviceManager;
    }

    /**
     * 清除登录信息，关闭所有页面并回到登录页
     */
    public static void clearAllData(Context context) {
        UserSession.getInstance().clearUserInfo();
        ActivityStack.finishAll();
        Intent intent = new Intent(context, SignInActivity.class);
        // NEW_TASK lets a non-activity context start the page, and CLEAR_TASK drops any task left
        // behind, so back cannot return into the old session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }
}
