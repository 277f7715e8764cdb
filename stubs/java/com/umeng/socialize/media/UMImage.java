// Stand-in for the Umeng share SDK (com.umeng.socialize.media.UMImage), written from this app's callers.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    /**
     * The bitmap is dropped here; Umeng's UMImage keeps it to share.
     */
    public UMImage(Context context, Bitmap bitmap) {
    }
}
