// Stand-in for the SwiftPass pay plug-in's MainApplication (com.switfpass.pay); own code written from the app's callers.
package com.switfpass.pay;

public class MainApplication {
    /** Trade type of an in-app WeChat payment. */
    public static final String WX_APP_TYPE = "pay.weixin.app";
}
