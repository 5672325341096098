// Replacement for the Aliyun OSS Android SDK 1.x OSSService (that SDK is not served by any
// registry): holds the settings (signing, ACL, time, timeouts) and makes buckets and objects.
// Objects live on the replacement server's object store,
// http://127.0.0.1:<server.port>/oss/<bucket>/<key>, never on the bucket's host id.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

import java.util.HashMap;
import java.util.Map;

public class OSSService {
    private Context applicationContext;
    private AccessControlList globalDefaultACL = AccessControlList.PRIVATE;
    private AuthenticationType authenticationType = AuthenticationType.ORIGIN_AKSK;
    private TokenGenerator globalDefaultTokenGenerator;
    /** 服务器标准时间与本机时间之差（毫秒） */
    private long timeOffset;
    private ClientConfiguration clientConfiguration = new ClientConfiguration();
    private final Map<String, OSSBucket> buckets = new HashMap<>();

    OSSService() {
    }

    public void setApplicationContext(Context context) {
        this.applicationContext = context.getApplicationContext();
    }

    public void setGlobalDefaultACL(AccessControlList acl) {
        this.globalDefaultACL = acl;
    }

    public AccessControlList getGlobalDefaultACL() {
        return globalDefaultACL;
    }

    /**
     * The type is kept, but nothing in these stubs reads it: OSSData signs a request whenever a
     * TokenGenerator is set, whereas the SDK chooses how to sign by this type.
     */
    public void setAuthenticationType(AuthenticationType type) {
        this.authenticationType = type;
    }

    public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) {
        this.globalDefaultTokenGenerator = tokenGenerator;
    }

    public TokenGenerator getGlobalDefaultTokenGenerator() {
        return globalDefaultTokenGenerator;
    }

    /**
     * 以服务器给的标准时间（秒）校准请求的 Date。
     */
    public void setCustomStandardTimeWithEpochSec(long epochSec) {
        this.timeOffset = epochSec * 1000 - System.currentTimeMillis();
    }

    /** 校准后的当前时间（毫秒） */
    public long currentTimeMillis() {
        return System.currentTimeMillis() + timeOffset;
    }

    public void setClientConfiguration(ClientConfiguration conf) {
        this.clientConfiguration = conf;
    }

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    public synchronized OSSBucket getOssBucket(String bucketName) {
        OSSBucket bucket = buckets.get(bucketName);
        if (bucket == null) {
            bucket = new OSSBucket(bucketName);
            buckets.put(bucketName, bucket);
        }
        return bucket;
    }

    public OSSData getOssData(OSSBucket bucket, String objectKey) {
        return new OSSData(this, bucket, objectKey);
    }
}
