/*
 * Response wrapping one UserInfo under data; it is null until setData is called.
 */
package cn.midaria.model.response;

import cn.midaria.model.UserInfo;

public class UserDataResponse extends BaseResponse {
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }
}
