// Replacement for the Aliyun OSS Android SDK 1.x OSSFile (that SDK is not served by any
// registry): an object uploaded from a local file. The app only names the type
// (model/OssFileModel) and never makes one, so it has no members.
package com.alibaba.sdk.android.oss.storage;

public class OSSFile {
}
