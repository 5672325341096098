// Replacement for the Aliyun OSS Android SDK 1.x TokenGenerator (that SDK is not served by any
// registry): the app's signer; its answer goes into each request's Authorization header.
package com.alibaba.sdk.android.oss.model;

public interface TokenGenerator {
    String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource);
}
