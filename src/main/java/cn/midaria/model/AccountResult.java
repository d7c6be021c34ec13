/*
 * Response wrapper whose data field carries an AccountInfo, alongside what BaseResponse holds.
 */
package cn.midaria.model;

public class AccountResult extends BaseResponse {
    private AccountInfo data;

    public AccountInfo getData() {
        return data;
    }

    public void setData(AccountInfo data) {
        this.data = data;
    }

}
