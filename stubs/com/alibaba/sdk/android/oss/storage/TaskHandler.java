// Replacement for the Aliyun OSS Android SDK 1.x TaskHandler (that SDK is not served by any
// registry): a running upload or download; cancel() stops it, and a cancelled task calls back no
// more.
package com.alibaba.sdk.android.oss.storage;

import java.net.HttpURLConnection;

public class TaskHandler {
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    TaskHandler() {
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null)
            c.disconnect();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }
}
