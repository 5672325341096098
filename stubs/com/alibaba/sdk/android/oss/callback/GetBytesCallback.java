// Replacement for the Aliyun OSS Android SDK 1.x GetBytesCallback (that SDK is not served by any
// registry): the outcome of a download into memory, called on the download's own thread.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface GetBytesCallback {
    void onSuccess(String objectKey, byte[] data);

    void onProgress(String objectKey, int byteCount, int totalSize);

    void onFailure(String objectKey, OSSException ossException);
}
