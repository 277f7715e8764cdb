// Stand-in for the Umeng share SDK (com.umeng.socialize.bean.SHARE_MEDIA), written from this app's callers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only four platforms here; Umeng's enum has many more.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
