// Replacement for the Aliyun OSS Android SDK 1.x OSSBucket (that SDK is not served by any
// registry): a bucket by name, with its ACL. The host id is kept but never called: objects go to
// the replacement server (see OSSData).
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.model.AccessControlList;

public class OSSBucket {
    private final String bucketName;
    private AccessControlList bucketACL = AccessControlList.PRIVATE;
    private String bucketHostId;

    public OSSBucket(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketACL(AccessControlList bucketACL) {
        this.bucketACL = bucketACL;
    }

    public void setBucketHostId(String bucketHostId) {
        this.bucketHostId = bucketHostId;
    }
}
