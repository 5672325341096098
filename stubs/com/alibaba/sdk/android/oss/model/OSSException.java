// Replacement for the Aliyun OSS Android SDK 1.x OSSException (that SDK is not served by any
// registry): why a put or get of an object failed.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
    private final String objectKey;

    public OSSException(String objectKey, String message, Throwable cause) {
        super(message, cause);
        this.objectKey = objectKey;
    }

    public String getObjectKey() {
        return objectKey;
    }
}
