/*
 * User asset summary response: coupon counts, score, balance and assurance money, profile text
 * fields and two red flags. Each has a plain getter and setter with no logic between them.
 */
package cn.midaria.model.response;

public class UserAssetInfo extends BaseResponse {
    /**
     * Counts default to 0 when not set.
     */
    private int carCouponCount;
    private int chargeCouponCount;
    private int parkingCouponCount;
    /**
     * name starts as an empty string, so getName is non-null unless setName(null) is called; the
     * other String fields start as null.
     */
    private String name = "";
    private String sex;
    /**
     * score is an int with a default of 0, and nothing here bounds it.
     */
    private int score;
    private String status;
    private String activityAddress;
    /**
     * balance and moneyOfAssure are doubles defaulting to 0.0.
     */
    private double balance;
    private double moneyOfAssure;
    /**
     * totalCouponCount is stored independently: setting car 1, charge 2 and parking 3 does not
     * make it 6 unless setTotalCouponCount(6) is also called.
     */
    private int totalCouponCount;
    private String title;
    /**
     * Both flags default to false and are accessed as isPeccancyRed/setPeccancyRed and
     * isRed/setRed, so their bean property names drop the is prefix.
     */
    private boolean isPeccancyRed;
    private boolean isRed;
    /**
     * allMerchantMoney is a String, unlike balance, so callers must parse it before comparing it
     * with the double amounts.
     */
    private String allMerchantMoney;
    /**
     * carStatus, idCard, icon and trafficStatus are plain strings whose setters do no checks.
     */
    private String carStatus;
    private String idCard;
    private String icon;
    private String trafficStatus;

    public int getCarCouponCount() {
        return carCouponCount;
    }

    public void setCarCouponCount(int carCouponCount) {
        this.carCouponCount = carCouponCount;
    }

    public int getChargeCouponCount() {
        return chargeCouponCount;
    }

    public void setChargeCouponCount(int chargeCouponCount) {
        this.chargeCouponCount = chargeCouponCount;
    }

    public int getParkingCouponCount() {
        return parkingCouponCount;
    }

    public void setParkingCouponCount(int parkingCouponCount) {
        this.parkingCouponCount = parkingCouponCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getBalance() {
        return balance;
    }

    /**
     * No range check: negative or fractional amounts are stored as given.
     */
    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getMoneyOfAssure() {
        return moneyOfAssure;
    }

    public void setMoneyOfAssure(double moneyOfAssure) {
        this.moneyOfAssure = moneyOfAssure;
    }

    public int getTotalCouponCount() {
        return totalCouponCount;
    }

    public void setTotalCouponCount(int totalCouponCount) {
        this.totalCouponCount = totalCouponCount;
    }

    public boolean isPeccancyRed() {
        return isPeccancyRed;
    }

    public void setPeccancyRed(boolean peccancyRed) {
        isPeccancyRed = peccancyRed;
    }

    public boolean isRed() {
        return isRed;
    }

    public void setRed(boolean red) {
        isRed = red;
    }

    public String getActivityAddress() {
        return activityAddress;
    }

    public void setActivityAddress(String activityAddress) {
        this.activityAddress = activityAddress;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAllMerchantMoney() {
        return allMerchantMoney;
    }

    public void setAllMerchantMoney(String allMerchantMoney) {
        this.allMerchantMoney = allMerchantMoney;
    }

    public String getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(String carStatus) {
        this.carStatus = carStatus;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTrafficStatus() {
        return trafficStatus;
    }

    public void setTrafficStatus(String trafficStatus) {
        this.trafficStatus = trafficStatus;
    }
}
