// Stand-in for the Umeng share SDK (com.umeng.socialize.utils.ShareBoardlistener), written from this app's callers.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    /** The platform chosen on the share board. */
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
