// Stand-in for the Umeng share SDK (com.umeng.socialize.ShareContent), written from this app's callers:
// what one share carries.
package com.umeng.socialize;

import com.umeng.socialize.media.UMImage;

public class ShareContent {
    public String text;
    public String title;
    public String targetUrl;
    public UMImage media;
}
