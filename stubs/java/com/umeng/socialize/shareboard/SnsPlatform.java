// Stand-in for the Umeng share SDK (com.umeng.socialize.shareboard.SnsPlatform), written from this app's callers:
// the share board entry handed to ShareBoardlistener.onclick.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    public final SHARE_MEDIA mPlatform;

    public SnsPlatform(SHARE_MEDIA platform) {
        this.mPlatform = platform;
    }
}
