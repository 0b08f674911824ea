/*
 * Plain stand-in for the WeChat SDK (old package com.tencent.mm.sdk), which no registry here serves:
 * a request to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * The SDK's BaseReq also declares getType and checkArgs, which this stub leaves out, so requests
 * built on it need not implement them.
 */
public abstract class BaseReq {
    public String transaction;
}
