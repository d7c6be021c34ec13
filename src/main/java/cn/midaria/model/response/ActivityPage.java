/*
 * Page of OrderCalcResult items, extended with activity rule text and a discount flag.
 */
package cn.midaria.model.response;

import cn.midaria.model.OrderCalcResult;

public class ActivityPage extends PageResponse<OrderCalcResult> {

    private String activityRules;
    /**
     * Exposed as isHadDiscount and setHadDiscount; defaults to false.
     */
    private boolean isHadDiscount;


    public String getActivityRules() {
        return activityRules;
    }

    public void setActivityRules(String activityRules) {
        this.activityRules = activityRules;
    }

    public boolean isHadDiscount() {
        return isHadDiscount;
    }

    public void setHadDiscount(boolean hadDiscount) {
        isHadDiscount = hadDiscount;
    }
}
