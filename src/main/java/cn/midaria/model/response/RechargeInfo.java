/*
 * Response reading recharge description text from a string map by key. A null map is replaced with
 * an empty one, so a missing entry gives null.
 */
package cn.midaria.model.response;

import java.util.HashMap;
import java.util.Map;

public class RechargeInfo extends BaseResponse {

    Map<String, String> data;

    private void ensureData() {
        if (data == null) {
            data = new HashMap<>();
        }
    }

    private String getDataField(String key) {
        ensureData();
        return data.get(key);
    }

    public String getRechargeDescription() {
        return getDataField("rechargeDescription");
    }
}
