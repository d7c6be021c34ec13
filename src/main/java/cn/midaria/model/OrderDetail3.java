package cn.midaria.model;

/**
 * One past rental in the order history: the order fields of OrderDetail2 plus the list ones.
 * isCheckButton is the delete-mode selection.
 */
public class OrderDetail3 extends OrderDetail2 {
    private Double payMoney;
    private String priceType;
    private String redShare;
    private boolean isCheckButton;

    public Double getPayMoney() {
        return payMoney;
    }

    public String getPriceType() {
        return priceType;
    }

    public String getRedShare() {
        return redShare;
    }

    public String getDoorStatus() {
        return getCheckStatus();
    }

    public String getRelityGetName() {
        return getRealityGetSiteName();
    }

    public String getRelityReturnName() {
        return getRealityReturnSiteName();
    }

    public boolean getIsCheckButton() {
        return isCheckButton;
    }

    public void setIsCheckButton(boolean isCheckButton) {
        this.isCheckButton = isCheckButton;
    }

    public boolean isChecked() {
        return getIsCheckButton();
    }
}
