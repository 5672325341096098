// Replacement for the Aliyun OSS Android SDK 1.x OSSServiceProvider (that SDK is not served by
// any registry): hands out the one OSSService.
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {
    private static OSSService service;

    public static synchronized OSSService getService() {
        if (service == null)
            service = new OSSService();
        return service;
    }
}
