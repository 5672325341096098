// Stand-in for Umeng analytics' AnalyticsConfig (the Umeng SDK is not served by any registry and
// its service is not rebuilt): the setting is accepted and does nothing.
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void enableEncrypt(boolean enable) {
    }
}
