/*
 * Response carrying one boolean check, which has no setter and defaults to false.
 */
package cn.midaria.model.response;

public class CheckResponse extends BaseResponse {

    private boolean check;

    public boolean isCheck() {
        return check;
    }

}
