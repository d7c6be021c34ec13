// Stand-in for the SwiftPass pay plug-in's PayPlugin (com.switfpass.pay.activity); own code written from the app's callers.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.widget.Toast;

import com.switfpass.pay.bean.RequestMsg;

/** Hands a prepaid order to WeChat Pay. The stand-in reaches no wallet: nothing is paid. */
public class PayPlugin {
    public static void unifiedAppPay(Activity activity, RequestMsg msg) {
        if (activity != null) {
            Toast.makeText(activity, "WeChat Pay is not available: the order stays unpaid", Toast.LENGTH_SHORT).show();
        }
    }
}
