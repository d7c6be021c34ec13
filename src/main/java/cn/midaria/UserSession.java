/*
 * Persists the signed-in user's fields in the "midaria_user" preferences through one lazily
 * created singleton, so they survive restarts. Each field is a typed preference whose default is
 * "" or 0. saveUserInfo fills the login fields from a UserInfo, the setters fill profile and lock
 * fields later, and clearUserInfo refreshes every preference listed in all.
 */
package cn.midaria;

import cn.midaria.model.UserInfo;
import cn.midaria.prefs.IntegerPreference;
import cn.midaria.prefs.PrefStore;
import cn.midaria.prefs.RefreshableLazyValue;
import cn.midaria.prefs.StringPreference;

/**
 * 当前登录用户，保存在偏好设置中，重启后仍有效
 */
public class UserSession {

    /**
     * 个人用户
     */
    public static final int TYPE_PERSONAL = 1;
    /**
     * 企业用户
     */
    public static final int TYPE_BUSINESS = 2;
    /**
     * Lock flags read as on only when stored as exactly "1"; the empty default and any other value
     * read as off.
     */
    private static final String VALUE_ON = "1";

    private static UserSession instance;

    private final StringPreference userId, token, telephone, account, sex, headUrl, carOwnerStatus,
            certification, realName, zodiac, totalLock, faceLock, voicePrintLock;
    private final IntegerPreference userType;
    /**
     * Holds all fourteen preferences for clearUserInfo; a new field must be added here too, or
     * clearUserInfo will not touch it.
     */
    private final RefreshableLazyValue<?>[] all;

    private UserSession(PrefStore store) {
        userId = new StringPreference(store, "user_id", "");
        token = new StringPreference(store, "user_token", "");
        telephone = new StringPreference(store, "telephone", "");
        account = new StringPreference(store, "account", "");
        sex = new StringPreference(store, "sex", "");
        headUrl = new StringPreference(store, "head_url", "");
        carOwnerStatus = new StringPreference(store, "car_owner_status", "");
        certification = new StringPreference(store, "certification", "");
        realName = new StringPreference(store, "real_name", "");
        zodiac = new StringPreference(store, "zodiac", "");
        totalLock = new StringPreference(store, "total_lock", "");
        faceLock = new StringPreference(store, "face_lock", "");
        voicePrintLock = new StringPreference(store, "voice_print_lock", "");
        userType = new IntegerPreference(store, "user_type", 0);
        all = new RefreshableLazyValue<?>[]{userId, token, telephone, account, sex, headUrl, carOwnerStatus,
                certification, realName, zodiac, totalLock, faceLock, voicePrintLock, userType};
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; it needs
     * MyApplication.getInstance() to be set, which happens in MyApplication.onCreate.
     */
    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession(new PrefStore(MyApplication.getInstance(), "midaria_user"));
        }
        return instance;
    }

    /**
     * Writes only id, token, phone, account and type; sex, head image, real name and the other
     * profile and lock fields keep their stored values until their own setters run.
     */
    public void saveUserInfo(UserInfo info) {
        userId.setValue(info.getId());
        token.setValue(info.getUserToken());
        telephone.setValue(info.getPhone());
        account.setValue(info.getAccount());
        userType.setValue(info.getType());
    }

    public void clearUserInfo() {
        for (RefreshableLazyValue<?> value : all) {
            value.refresh();
        }
    }

    public String getUserId() {
        return userId.get();
    }

    public String getToken() {
        return token.get();
    }

    public String getTelephone() {
        return telephone.get();
    }

    public String getAccount() {
        return account.get();
    }

    /**
     * Defaults to 0 when never saved, which matches neither TYPE_PERSONAL nor TYPE_BUSINESS, so
     * both checks below return false.
     */
    public int getUserType() {
        return userType.get();
    }

    public boolean isPersonalUser() {
        return getUserType() == TYPE_PERSONAL;
    }

    public boolean isBusinessUser() {
        return getUserType() == TYPE_BUSINESS;
    }

    public String getSex() {
        return sex.get();
    }

    public void setSex(String value) {
        sex.setValue(value);
    }

    public String getHeadUrl() {
        return headUrl.get();
    }

    public void setHeadUrl(String value) {
        headUrl.setValue(value);
    }

    public String getCarOwnerStatus() {
        return carOwnerStatus.get();
    }

    public void setCarOwnerStatus(String value) {
        carOwnerStatus.setValue(value);
    }

    public String getCertification() {
        return certification.get();
    }

    public void setCertification(String value) {
        certification.setValue(value);
    }

    public String getRealName() {
        return realName.get();
    }

    public void setRealName(String value) {
        realName.setValue(value);
    }

    public String getZodiac() {
        return zodiac.get();
    }

    public void setZodiac(String value) {
        zodiac.setValue(value);
    }

    public boolean isTotalLock() {
        return VALUE_ON.equals(totalLock.get());
    }

    public void setTotalLock(String value) {
        totalLock.setValue(value);
    }

    public boolean isFaceLock() {
        return VALUE_ON.equals(faceLock.get());
    }

    public void setFaceLock(String value) {
        faceLock.setValue(value);
    }

    public boolean isVoicePrintLock() {
        return VALUE_ON.equals(voicePrintLock.get());
    }

    public void setVoicePrintLock(String value) {
        voicePrintLock.setValue(value);
    }
}
