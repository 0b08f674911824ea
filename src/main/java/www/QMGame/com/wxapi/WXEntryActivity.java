/*
 * Receives the WeChat SDK's callbacks for share and login requests. For a successful share it
 * shows a toast and closes. For a login it exchanges the returned code for an openid and access
 * token at WeChat's OAuth endpoint. It then posts the openid to the app's own OAuth URL, where an
 * account without a username is sent to RegisterActivity. A known account is cached with the
 * cookies from that response. Every path that ends the flow, including network errors, finishes
 * the activity.
 */
package www.QMGame.com.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.activity.RegisterActivity;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.Logs;
import com.drataren.djdb.wrapper.LoginWrapper;
import com.drataren.djdb.wrapper.WeiXinTokenWrapper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private String APP_ID;
    /**
     * Base of the token-exchange request, ending in '?' so get_token can append the query
     * parameters directly.
     */
    private String url = "https://api.weixin.qq.com/sns/oauth2/access_token?";
    private String SECRET;
    private IWXAPI api;
    private String remember_token;
    private String session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APP_ID = "YOUR_WX_APP_ID";
        SECRET = "YOUR_WX_APP_SECRET";
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        // The SDK reads the launching intent and calls back onReq or onResp on this activity.
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent reflects the latest launch before the SDK
        // handles it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    private void handleIntent(Intent intent) {
        SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (resp.transaction != null && resp.transaction.equals("分享")) {
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                get_token(resp.code);
            }
        } else {
            finish();
        }
    }

    /**
     * Builds the query by plain concatenation, so code is inserted without URL encoding. A
     * successful response carries on to post_other_login, and any failure closes the activity.
     */
    private void get_token(String code) {
        OkHttpUtils
                .get()
                .url(url + "appid=" + APP_ID + "&secret=" + SECRET + "&code=" + code + "&grant_type=authorization_code")
                .build()
                .readTimeOut(10000)
                .connTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new Callback<WeiXinTokenWrapper>() {
                    @Override
                    public WeiXinTokenWrapper parseNetworkResponse(Response response) throws Exception {
                        String s = response.body().string();
                        return JSON.parseObject(s, WeiXinTokenWrapper.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        finish();
                    }

                    @Override
                    public void onResponse(WeiXinTokenWrapper weiXinTokenWrapper) {
                        post_other_login(weiXinTokenWrapper.getOpenid(), "weixin", weiXinTokenWrapper.getAccess_token());
                    }
                });
    }

    /**
     * Only openid and company are sent. token is not part of the request and is used only as an
     * extra when starting registration.
     */
    private void post_other_login(final String openid, final String company, final String token) {

        OkHttpUtils
                .post()
                .url(MyURL.getURL(MyURL.MY_OAUTH))
                .addParams("openid", openid)
                .addParams("company", company)
                .build()
                .readTimeOut(10000)
                .connTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new Callback<LoginWrapper>() {
                    @Override
                    public LoginWrapper parseNetworkResponse(Response response) throws Exception {
                        String json = response.body().string();
                        Logs.e("LoginWrapper", json);
                        // The first two cookies carry the remember token and the session
                        List<String> cookies = response.headers().values("Set-Cookie");
                        // With fewer than two cookies, remember_token and session keep their
                        // previous values, which are null on a first login.
                        if (cookies.size() >= 2) {
                            String cookie = cookies.get(0);
                            // Splitting at the first '=' with limit 2 keeps any '=' inside the
                            // value, and cutting at ';' drops the cookie attributes. For example,
                            // "k=ab=c; path=/" yields "ab=c".
                            String[] split = cookie.split("=", 2);
                            String[] log_token = split[1].split(";");
                            remember_token = log_token[0];
                            String session1 = cookies.get(1);
                            String[] session2 = session1.split("=", 2);
                            String[] session3 = session2[1].split(";");
                            session = session3[0];
                        }
                        // The cookie fields are set here before this result is handed to
                        // onResponse, which reads them.
                        return JSON.parseObject(json, LoginWrapper.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        finish();
                    }

                    @Override
                    public void onResponse(LoginWrapper loginWrapper) {
                        String username = loginWrapper.getMsg().getUsername();
                        // An empty username means no account is linked to this openid yet, so the
                        // user goes to phone verification with the WeChat identity passed along.
                        if (TextUtils.isEmpty(username)) {
                            Intent intent = new Intent(WXEntryActivity.this, RegisterActivity.class);
                            intent.putExtra("title", "手机验证");
                            intent.putExtra("openid", loginWrapper.getMsg().getOpenid());
                            intent.putExtra("company", loginWrapper.getMsg().getCompany());
                            intent.putExtra("token", token);
                            startActivity(intent);
                        } else {
                            loginWrapper.getMsg().setRemember_token(remember_token);
                            loginWrapper.getMsg().setSession(session);
                            ACache aCache = ACache.get(WXEntryActivity.this);
                            aCache.put("other_login", "1");
                            // 2592000 is 30 × 24 × 3600, thirty days when counted in seconds.
                            aCache.put("login", loginWrapper, 2592000);
                        }
                        // Finishes in both branches, so the activity never stays behind the next
                        // screen.
                        finish();
                    }
                });
    }


    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any result other than ERR_OK, such as a cancel or a denial, closes the activity at once.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            Logs.e("onResp", "1");
            String transaction = baseResp.transaction;
            if (transaction != null) {
                // A null transaction, or one that is neither the share tag nor "login", leaves the
                // activity open.
                if (transaction.equals("分享")) {
                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (transaction.equals("login")) {
                    // The cast assumes a "login" transaction always comes back as a SendAuth
                    // response.
                    get_token(((SendAuth.Resp) baseResp).code);
                }
            }
        } else {
            finish();
        }
    }
}
