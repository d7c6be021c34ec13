/*
 * Response holding authentication details in a string map, read back by fixed keys.
 */
package cn.midaria.model.response;

import java.util.HashMap;
import java.util.Map;

public class AuthInfoResponse extends BaseResponse {

    /**
     * Stays null until setMap runs, so every getter needs setMap to have been called first.
     */
    private Map<String, String> map;

    public void setMap(Map<String, String> map) {
        // Stores a copy, or an empty map when given null, so later changes to the caller's map do
        // not show here.
        this.map = map == null ? new HashMap<String, String>() : new HashMap<>(map);
    }

    public String getApplyType() {
        return map.get("applyType");
    }

    public String getIdCard() {
        return map.get("idCard");
    }

    public String getName() {
        return map.get("name");
    }

    public String getFastdfsUrl() {
        return map.get("fastdfsUrl");
    }

    public String getIdCardImgPath() {
        return map.get("idCardImgPath");
    }

    public String getCheckRemarks() {
        return map.get("checkRemarks");
    }

    public String getTrafficCardImg() {
        return map.get("trafficCardImg");
    }

}
