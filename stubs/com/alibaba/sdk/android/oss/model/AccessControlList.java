// Replacement for the Aliyun OSS Android SDK 1.x AccessControlList (that SDK is not served by any
// registry): who may read a bucket or object.
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
    PRIVATE,
    PUBLIC_READ
}
