// Stand-in for the Umeng share SDK (com.umeng.socialize.weixin.view.WXCallbackActivity), written from this
// app's callers: the WeChat callback screen the app's WXEntryActivity extends. Nothing to handle; it closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once here; Umeng's screen first hands on WeChat's response.
        finish();
    }
}
