// Stand-in for the Umeng share SDK (com.umeng.socialize.ShareAction), written from this app's callers.
// No platform is reachable: open() picks the first platform of the display list as the board's
// choice, and share() reports success to the UMShareListener; both on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private final ShareContent content = new ShareContent();
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareContent[] contentList = new ShareContent[0];
    private UMShareListener[] listenerList = new UMShareListener[0];
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setContentList(ShareContent... list) {
        contentList = list;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... list) {
        listenerList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public ShareAction withText(String text) {
        content.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        content.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        content.targetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        content.media = image;
        return this;
    }

    public ShareContent getShareContent() {
        return content;
    }

    /** Shows the share board; the stand-in's board chooses the first platform of the display list. */
    public void open() {
        if (displayList == null || displayList.length == 0) {
            return;
        }
        final SHARE_MEDIA chosen = displayList[0];
        if (boardListener != null) {
            final ShareBoardlistener listener = boardListener;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onclick(new SnsPlatform(chosen), chosen);
                }
            });
        } else {
            ShareAction action = new ShareAction(activity).setPlatform(chosen);
            if (contentList != null && contentList.length > 0 && contentList[0] != null) {
                ShareContent c = contentList[0];
                action.withText(c.text).withTitle(c.title).withTargetUrl(c.targetUrl).withMedia(c.media);
            }
            if (listenerList != null && listenerList.length > 0) {
                action.setCallback(listenerList[0]);
            }
            action.share();
        }
    }

    /** Reports the share of this action's content to its platform as done. */
    public void share() {
        if (callback == null) {
            return;
        }
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    listener.onError(null, new IllegalStateException("no platform set"));
                } else {
                    listener.onResult(target);
                }
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
