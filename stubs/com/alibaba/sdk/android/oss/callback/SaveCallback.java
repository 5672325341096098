// Replacement for the Aliyun OSS Android SDK 1.x SaveCallback (that SDK is not served by any
// registry): the outcome of an upload, called on the upload's own thread.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {
    void onSuccess(String objectKey);

    void onProgress(String objectKey, int byteCount, int totalSize);

    void onFailure(String objectKey, OSSException ossException);
}
