// Stand-in for the JPush Android SDK (cn.jpush.android.api.JPushInterface), written from this app's callers:
// no push service is reached; the lifecycle hooks do nothing.
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {
    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
