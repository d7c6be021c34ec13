/*
 * Voiceprint password-list result that owns its list, copies passwords into it and joins them into
 * one string.
 */
package cn.midaria.service.voiceprint;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取密码返回
 */
public class PasswordListResult extends BaseResult {
    List<String> passwords = new ArrayList<String>();

    /**
     * 获取密码
     */
    public List<String> getPasswords() {
        return passwords;
    }

    /**
     * Clears and refills the owned list, so the list returned by getPasswords stays the same
     * object.
     */
    public void setPasswords(List<String> passwords) {
        this.passwords.clear();
        this.passwords.addAll(passwords);
    }

    /**
     * 密码连接
     * 连接密码：-。111-222-333
     */
    public String join(String delimiter) {
        String result = "";

        // An empty list gives an empty result, and a null delimiter joins with nothing. For
        // example, 111, 222 and 333 with "-" give "111-222-333", with the delimiter only between
        // items.
        if(passwords != null && !passwords.isEmpty()) {
            if(delimiter == null) {
                delimiter = "";
            }
            StringBuilder password = new StringBuilder();
            for(int i = 0;i < passwords.size();i++) {
                password.append(passwords.get(i));
                if(i != passwords.size() - 1) {
                    password.append(delimiter);
                }
            }
            result = password.toString();
        }

        return result;
    }

}
