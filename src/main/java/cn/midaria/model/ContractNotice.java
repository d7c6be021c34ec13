package cn.midaria.model;

/**
 * Merchant contract state: isRead is "no" while contract contractNO still has to be shown.
 */
public class ContractNotice extends BaseResponse {
    private String contractNO;
    private String isRead;

    public String getContractNO() {
        return contractNO;
    }

    public String getIsRead() {
        return isRead;
    }
}
