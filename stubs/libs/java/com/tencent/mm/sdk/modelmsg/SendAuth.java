/*
 * Plain stand-in for the WeChat SDK (old package com.tencent.mm.sdk), which no registry here serves:
 * the sign-in request and its answer, which carries the authorisation code.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;

        /**
         * Only errCode, transaction and code are read, under these plain keys, while the SDK's
         * Resp also fills state, lang and country from the bundle.
         */
        public Resp(Bundle bundle) {
            errCode = bundle.getInt("errCode");
            transaction = bundle.getString("transaction");
            code = bundle.getString("code");
        }
    }
}
