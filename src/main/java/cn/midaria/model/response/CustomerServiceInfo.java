package cn.midaria.model.response;

/**
 * Customer-service phone number of a merchant, read under several names.
 */
public class CustomerServiceInfo extends BaseResponse {
    private String hotTel;

    public String getHotTel() {
        return hotTel;
    }

    public String getTel() {
        return getHotTel();
    }

    public String getMobile() {
        return getHotTel();
    }

    public String getContent() {
        return getHotTel();
    }
}
