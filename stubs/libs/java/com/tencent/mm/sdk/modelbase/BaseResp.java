/*
 * Plain stand-in for the WeChat SDK (old package com.tencent.mm.sdk), which no registry here serves:
 * an answer from WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String transaction;

    /**
     * Only ERR_OK is defined in this stub, while the SDK's ErrCode also names failures such as
     * ERR_USER_CANCEL and ERR_AUTH_DENIED.
     */
    public interface ErrCode {
        int ERR_OK = 0;
    }
}
