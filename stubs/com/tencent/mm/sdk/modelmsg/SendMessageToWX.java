// Stand-in for the WeChat SDK's SendMessageToWX (that SDK is not served by any registry): the
// request to share a message into a WeChat scene (0 chat, 1 moments, 2 favourites).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;
    }
}
