// Stand-in for the WeChat SDK's IWXAPI (that SDK is not served by any registry and WeChat is not
// on this device): the calls answer as when WeChat is not installed.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
