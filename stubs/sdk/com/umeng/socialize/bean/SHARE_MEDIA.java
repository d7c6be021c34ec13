// Stand-in for the Umeng share SDK's SHARE_MEDIA (com.umeng.socialize.bean); own code written from the app's callers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA
}
