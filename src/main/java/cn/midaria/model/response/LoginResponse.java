/*
 * Login response that turns its string map into the UserInfo returned by getUser, once fillUser
 * has been called after setData.
 */
package cn.midaria.model.response;

import cn.midaria.model.UserInfo;
import cn.midaria.util.CollectionUtil;

import java.util.Map;

public class LoginResponse extends BaseResponse {
    private Map<String, String> data;
    private UserInfo user = new UserInfo();

    public void setData(Map<String, String> data) {
        this.data = CollectionUtil.nullSafe(data);
    }

    public void fillUser() {
        populateUser(data);
    }

    private void populateUser(Map<String, String> map) {
        user.setId(map.get("id"));
        user.setPhone(map.get("phone"));
        user.setUserToken(map.get("user_token"));
        // type must be an integer string. A missing or non-numeric value throws
        // NumberFormatException after id, phone and token have already been set.
        user.setType(Integer.parseInt(map.get("type")));
    }

    public UserInfo getUser() {
        return user;
    }
}
