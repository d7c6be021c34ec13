/*
 * User detail response whose fields are read by key from a string map; each getter asks for the
 * key matching its own name.
 */
package cn.midaria.model.response;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户详细信息
 *
 */
public class UserDetailResponse extends BaseResponse {
    Map<String, String> data;

    private void ensureData() {
        // Replaces a null map with an empty one, so a response without data makes every getter
        // return null rather than throw.
        if (data == null) {
            data = new HashMap<>();
        }
    }

    private String getDataField(String key) {
        ensureData();
        return data.get(key);
    }

    public String getStatus() {
        return getDataField("status");
    }

    public String getName() {
        return getDataField("name");
    }

    public String getSex() {
        return getDataField("sex");
    }

    /**
     * age comes back as text, such as "30", and needs parsing before use.
     */
    public String getAge() {
        return getDataField("age");
    }

    public String getEmail() {
        return getDataField("email");
    }

    public String getAddress() {
        return getDataField("address");
    }

    public String getWorkUnit() {
        return getDataField("workUnit");
    }

    public String getIndustry() {
        return getDataField("industry");
    }

    public String getIdCard() {
        return getDataField("idCard");
    }
}
