/*
 * Refund record page that also derives one live margin record from the asData map, built on first
 * request and then cached.
 */
package cn.midaria.model.response;

import cn.midaria.model.RefundRecord;

import java.util.Map;

public class LiveMarginPage extends PageResponse<RefundRecord> {

    private RefundRecord liveMargin;
    private Map<String, String> asData;

    private RefundRecord buildLiveMargin() {
        RefundRecord ret = new RefundRecord();
        if (asData == null || asData.isEmpty()) {
            return ret;
        }
        double money = 0;
        try {
            // A missing or unparsable moneyOfAssure, such as "abc", leaves money at 0, so
            // hasLiveMargin returns false; "200.5" yields true.
            money = Double.parseDouble(asData.get("moneyOfAssure"));
        } catch (Exception e) {}
        String name = asData.get("name");
        ret.setMoney(money);
        ret.setName(name);
        ret.setStatus("live");
        return ret;
    }

    public RefundRecord getLiveMargin() {
        // Cached after the first build, so later changes to asData are not reflected.
        if (liveMargin == null) {
            liveMargin = buildLiveMargin();
        }
        return liveMargin;
    }

    public boolean hasLiveMargin() {
        if (liveMargin == null) {
            liveMargin = buildLiveMargin();
        }
        return 0 != liveMargin.getMoney();

    }
}
