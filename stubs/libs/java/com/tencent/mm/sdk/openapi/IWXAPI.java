/*
 * Plain stand-in for the WeChat SDK (old package com.tencent.mm.sdk), which no registry here serves:
 * the app's handle on WeChat's sign-in and sharing service.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
