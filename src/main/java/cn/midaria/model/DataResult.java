package cn.midaria.model;

/**
 * Reply whose data is a form body that is loaded into a web page.
 */
public class DataResult extends BaseResponse {
    private String data;

    public String getData() {
        return data;
    }
}
