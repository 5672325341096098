// Stand-in for Umeng analytics' MobclickAgent (the Umeng SDK is not served by any registry and its
// service is not rebuilt): the calls are accepted and do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }

    public static void setCatchUncaughtExceptions(boolean enable) {
    }
}
