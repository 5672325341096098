// Replacement for the Aliyun OSS Android SDK 1.x AuthenticationType (that SDK is not served by any
// registry): ORIGIN_AKSK signs each request with the app's TokenGenerator.
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
    ORIGIN_AKSK
}
