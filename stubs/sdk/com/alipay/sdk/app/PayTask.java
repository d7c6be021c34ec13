// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app); own code written from the app's callers.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs an Alipay order string. The stand-in reaches no wallet, so every payment answers unpaid:
 * resultStatus 6001 (cancelled), as the SDK does when the user leaves the cashier without paying.
 * Call it off the main thread, as with the SDK.
 */
public class PayTask {
    private static final String UNPAID = "6001";

    public PayTask(Activity activity) {
    }

    /** "resultStatus={6001};memo={...};result={}". */
    public String pay(String orderInfo, boolean showPayLoading) {
        Map<String, String> r = payV2(orderInfo, showPayLoading);
        return "resultStatus={" + r.get("resultStatus") + "};memo={" + r.get("memo") + "};result={" + r.get("result") + "}";
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", UNPAID);
        result.put("memo", "Alipay is not available: the order stays unpaid");
        result.put("result", "");
        return result;
    }
}
