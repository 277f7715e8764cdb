// Stand-in for the Umeng share SDK (com.umeng.socialize.media.WBShareCallBackActivity), written from this
// app's callers: the Weibo callback screen the app's WBShareActivity extends. Nothing to handle; it closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once here; Umeng's screen first hands on Weibo's response.
        finish();
    }
}
