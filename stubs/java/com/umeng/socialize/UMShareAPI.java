// Stand-in for the Umeng share SDK (com.umeng.socialize.UMShareAPI), written from this app's callers.
// No platform app is ever launched, so there is no activity result to handle.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public final class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Does nothing here; Umeng's passes the result to the share's listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
