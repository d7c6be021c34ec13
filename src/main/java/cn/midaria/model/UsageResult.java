/*
 * Response wrapper carrying a use time string and an OrderCostInfo stored under the name map, each
 * with plain accessors.
 */
package cn.midaria.model;

public class UsageResult extends BaseResponse {
    private String useTime;

    public String getUseTime() {
        return useTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    public OrderCostInfo getMap() {
        return map;
    }

    public void setMap(OrderCostInfo map) {
        this.map = map;
    }

    private OrderCostInfo map;

}
