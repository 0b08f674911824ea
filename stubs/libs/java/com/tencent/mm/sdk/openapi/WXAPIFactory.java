/*
 * Plain stand-in for the WeChat SDK (old package com.tencent.mm.sdk), which no registry here serves:
 * WeChat is not installed here, so nothing is ever sent. registerApp succeeds; sendReq answers false;
 * handleIntent hands an answer carried in the intent's extras ("errCode", "transaction", "code") to
 * the handler's onResp as a SendAuth.Resp, and answers false when the intent carries none.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String appId) {
                return true;
            }

            public boolean isWXAppInstalled() {
                return false;
            }

            public boolean sendReq(BaseReq req) {
                return false;
            }

            // Every answer becomes a SendAuth.Resp, so a share answer would also reach onResp as
            // one, while the SDK picks the answer class from the command type carried in the
            // intent.
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("errCode")) {
                    return false;
                }
                handler.onResp(new SendAuth.Resp(intent.getExtras()));
                return true;
            }
        };
    }
}
