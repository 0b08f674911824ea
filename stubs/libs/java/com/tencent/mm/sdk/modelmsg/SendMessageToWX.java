/*
 * Plain stand-in for the WeChat SDK (old package com.tencent.mm.sdk), which no registry here serves:
 * the request to share a message.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        /**
         * Only the timeline scene is defined in this stub, while the SDK also defines
         * WXSceneSession for sending to a chat.
         */
        public static final int WXSceneTimeline = 1;
        public WXMediaMessage message;
        public int scene;
    }
}
