/*
 * Registers a user either by phone number and SMS code or, when the launching intent carries an
 * openid, by binding that phone to a WeChat account. Text watchers enable the code and register
 * buttons according to the field lengths. The code button starts a 60-second countdown that runs
 * on the button's own message queue. Without an openid, registering posts to REGISTER and opens
 * SettingPwdActivity with the returned username. With an openid, it first fetches the WeChat user
 * profile to get the head image URL, then posts to REGISTER_OAUTH and caches the login result. The
 * WeChat button only sends an authorization request through the WeChat SDK.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.Logs;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.LoginWrapper;
import com.drataren.djdb.wrapper.RegisterWrapper;
import com.drataren.djdb.wrapper.StringWrapper;
import com.drataren.djdb.wrapper.WeiXinUserWrapper;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class RegisterActivity extends Activity implements View.OnClickListener{

    RelativeLayout header_re;
    private Button register_btn_delete, register_btn_register;
    private String phonenum, yanzhengnum;
    private EditText register_ed_phonenum, register_ed_yanzheng;
    private Button register_btn_yanzheng;
    /**
     * Seconds left in the code countdown. A value of 60 means no countdown is running, and the
     * phone watcher checks for exactly that before enabling the code button.
     */
    private int timenum = 60;
    private TextView register_tv_xieyi, header_tv_title;
    /**
     * Response body shared by several requests. Each request clears it first, so its onError
     * parses only a body that the same request read, and shows a message only then ("注册失败"
     * for a body that is no JSON object).
     */
    private String json;
    /**
     * Set from the intent only when a non-empty openid arrives. token becomes the access_token of
     * the profile request, and company is sent with the bind request.
     */
    private String openid, company, token;
    private long sec_before, sec_after;
    private int minutes;
    private Date d;
    /**
     * WeChat profile endpoint; get_headImage appends the access_token and openid query to it.
     */
    private String url = "https://api.weixin.qq.com/sns/userinfo";
    /**
     * Values cut from the first and second Set-Cookie headers of the REGISTER_OAUTH reply, then
     * copied into the cached login object.
     */
    private String remember_token, session;
    private ImageView header_img;
    private Button register_btn_weixin;
    /**
     * This is set on a WeChat button press and cleared when WeChat is not installed or in onResume,
     * so WeChat login starts at most once each time the screen comes back to the front.
     */
    private boolean isClick;
    /**
     * Created and registered with APP_ID on the first WeChat press only, then reused for later
     * presses.
     */
    private IWXAPI api;
    private TextView header_stitle;
    private String APP_ID, MCH_ID , KEY;//签名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);

        // initview assigns the view fields, so it must run before the listeners below are attached
        // to them.
        initview();
        register_ed_phonenum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                phonenum = register_ed_phonenum.getText().toString();
                // The delete button is shown while any text exists. The code button is enabled
                // only at exactly 11 characters, so 10 or 12 keep it disabled, and not while the
                // countdown runs (timenum is 60 only when it does not).
                if (phonenum.length() > 0) {
                    register_btn_delete.setVisibility(View.VISIBLE);

                    if (phonenum.length() == 11 && timenum == 60) {
                        register_btn_yanzheng.setEnabled(true);
                    } else {
                        register_btn_yanzheng.setEnabled(false);
                    }

                } else {
                    register_btn_delete.setVisibility(View.INVISIBLE);
                    register_btn_yanzheng.setEnabled(false);

                }
            }
        });
        register_btn_delete.setOnClickListener(this);
        register_ed_yanzheng.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                yanzhengnum = register_ed_yanzheng.getText().toString();
                // The register button is on at 5 or more characters and off below.
                if (yanzhengnum.length() >= 5) {
                    register_btn_register.setEnabled(true);
                } else {
                    register_btn_register.setEnabled(false);
                }
            }
        });
        register_btn_delete.setOnClickListener(this);
        register_btn_yanzheng.setOnClickListener(this);
        register_tv_xieyi.setOnClickListener(this);
        register_btn_register.setOnClickListener(this);
        register_btn_weixin.setOnClickListener(this);
    }

    private void initview() {
        register_btn_delete = (Button) findViewById(R.id.register_btn_delete);
        register_btn_register = (Button) findViewById(R.id.register_btn_register);
        register_btn_yanzheng = (Button) findViewById(R.id.register_btn_yanzheng);
        register_ed_phonenum = (EditText) findViewById(R.id.register_ed_phonenum);
        register_ed_yanzheng = (EditText) findViewById(R.id.register_ed_yanzheng);
        register_tv_xieyi=(TextView)findViewById(R.id.register_tv_xieyi);
        header_tv_title=(TextView)findViewById(R.id.header_tv_title);
        header_stitle=(TextView)findViewById(R.id.header_tv_stitle);
        header_img=(ImageView)findViewById(R.id.header_img);
        header_re=(RelativeLayout)findViewById(R.id.header_re);
        register_btn_weixin=(Button)findViewById(R.id.register_btn_weixin);

        header_img.setVisibility(View.GONE);
        header_stitle.setText("个人中心");
        header_tv_title.setText("用户注册");
        //设置微信登录参数
        Intent intent=getIntent();
        // A non-empty openid switches the screen to WeChat binding: the register button and the
        // header take the "title" extra, and company and token are kept for the later requests.
        openid=intent.getStringExtra("openid");
        if (!TextUtils.isEmpty(openid)){
            String title=intent.getStringExtra("title");
            register_btn_register.setText(title);
            company=intent.getStringExtra("company");
            token=intent.getStringExtra("token");
            header_tv_title.setText(title);
        }

        header_stitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.register, menu);
        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.register_btn_delete:
                // setText(null) sets empty text and fires the phone watcher, which by itself hides
                // the delete button and disables the code button; the next two lines set the same
                // state directly.
                register_ed_phonenum.setText(null);
                register_btn_delete.setVisibility(View.INVISIBLE);
                register_btn_yanzheng.setEnabled(false);
                break;
            case R.id.register_btn_yanzheng:

                // The code is requested and the countdown starts at once, without waiting for the
                // reply. The runnable first runs on the next pass of the UI queue and then reposts
                // itself every 1000 ms. The button reads "59秒", then "58秒", and so on; on the 60th
                // run timenum reaches 0, the button shows "获取", is enabled again and timenum
                // returns to 60. While the count runs, the phone watcher keeps the button disabled
                // because timenum is not 60.
                post_yanzheng();
                register_btn_yanzheng.post(new Runnable() {
                    @Override
                    public void run() {
                        timenum--;
                        register_btn_yanzheng.setText(timenum + "秒");
                        register_btn_yanzheng.setEnabled(false);
                        if (timenum <= 0) {
                            register_btn_yanzheng.setText("获取");
                            register_btn_yanzheng.setEnabled(true);
                            timenum = 60;
                        } else {
                            register_btn_yanzheng.postDelayed(this, 1000);
                        }

                    }
                });
                break;
            case R.id.register_tv_xieyi:
                Intent it=new Intent(this,Serv_xieyiActivity.class);
                startActivity(it);
                break;
            case R.id.register_btn_register:
               // Without an openid this is plain phone registration; with one, the profile fetch
               // runs first and chains into the bind request.
               if (TextUtils.isEmpty(openid)){
                   post_register();
               }else{
                   get_headImage();
               }
                break;
            case R.id.register_btn_weixin:
                if (!isClick){
                    isClick=true;
                    WeiXinLogin();
                }
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        isClick = false;
    }

    /**
     * Reads the signing values, then sends a SendAuth request with scope snsapi_userinfo, state
     * "happygo" and transaction "login" when WeChat is installed. In that case isClick stays true
     * until onResume clears it. Without WeChat a toast is shown instead.
     */
    private void WeiXinLogin() {
        ACache aCache=ACache.get(this);
        aCache.getAsString("payconf");
        APP_ID="YOUR_WECHAT_APP_ID";
        MCH_ID ="YOUR_MCH_ID";
        KEY = "YOUR_API_KEY";
        if (api==null){
            api= WXAPIFactory.createWXAPI(this,APP_ID,true);
            api.registerApp(APP_ID);
        }
        if(!api.isWXAppInstalled()){
            Toast.makeText(RegisterActivity.this,"您还没有安装微信!",Toast.LENGTH_SHORT).show();
            isClick = false;
        }else{
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "happygo";
            req.transaction="login";
            api.sendReq(req);
        }
    }
    /**
     * Fetches the WeChat user profile with the token and openid from the intent and passes its
     * head image URL on to post_other_register. The bind request is therefore sent only after this
     * fetch parses successfully. A failed parse reaches onError with json already filled, and
     * onError shows the server's msg when the body is a JSON object.
     */
    private void get_headImage() {
        json = null;
        OkHttpUtils
                .get()
                .url(url+"?access_token="+token+"&openid="+openid)
                .build()
                .readTimeOut(10000)
                .connTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new Callback<WeiXinUserWrapper>() {
                             @Override
                             public WeiXinUserWrapper parseNetworkResponse(Response
                                                                                   response) throws Exception {
                                 json=response.body().string();
                                 Logs.e("json", json);
                                 WeiXinUserWrapper w = JSON.parseObject(json, WeiXinUserWrapper.class);
                                 return w;
                             }

                             @Override
                             public void onError(Call call, Exception e)
                             {
                                 if(json!=null)
                                 {
                                     StringWrapper s=JSON.isValidObject(json) ? JSON.parseObject(json, StringWrapper.class) : null;
                                     Toast.makeText(RegisterActivity.this,s != null ? s.getMsg() : "注册失败",Toast.LENGTH_SHORT).show();
                                 }

                             }

                             @Override
                             public void onResponse(WeiXinUserWrapper response) {

                                 String headimg=response.getHeadimgurl();

                                 post_other_register(headimg);
                             }
                         }
                );
    }
    /**
     * Sends the typed phone and code together with openid, company and the head image URL to
     * REGISTER_OAUTH. On code 0 the session cookies are copied into the LoginWrapper's message,
     * which is then cached under "login", "other_login" is set to "1" and the screen finishes. Any
     * other code leaves the screen open with no message.
     */
    private void post_other_register(String head_picture)
    {
        json = null;
        OkHttpUtils
                .post()
                .url(MyURL.getURL(MyURL.REGISTER_OAUTH))
                .addParams("ver", MyURL.ver)
                .addParams("platform", MyURL.platform)
                .addParams("os", MyUtils.getSystemVersion())
                .addParams("iphonename", MyUtils.getPhoneName())
                .addParams("device", MyUtils.getPhoneIMEI(this))
                .addParams("openid",openid)
                .addParams("company", company)
                .addParams("head_picture", head_picture)
                .addParams("phone", register_ed_phonenum.getText().toString())
                .addParams("auth_code", register_ed_yanzheng.getText().toString())
                .build()
                .readTimeOut(10000)
                .connTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new Callback<LoginWrapper>() {
                                                       @Override
                                                       public LoginWrapper parseNetworkResponse(Response
                                                                                                         response) throws Exception {
                                                          json=response.body().string();
                                                           Logs.e("json", json);
                                                           //获得缓存remember_token session
                                                           List<String> coo = response.headers().values("Set-Cookie");
                                                           if (coo.size() >= 2) {
                                                               String[] cooki = coo.get(0).split("=", 2);
                                                               String[] cook = cooki[1].split(";");
                                                               remember_token=cook[0];
                                                               String[] cookie = coo.get(1).split("=", 2);
                                                               String[] coke= cookie[1].split(";");
                                                               session=coke[0];
                                                           }
                                                           LoginWrapper w = JSON.parseObject(json, LoginWrapper.class);
                                                           return w;
                                                       }

                             @Override
                             public void onError(Call call, Exception e)
                             {
                                 if(json!=null)
                                 {
                                     StringWrapper s=JSON.isValidObject(json) ? JSON.parseObject(json, StringWrapper.class) : null;
                                     Toast.makeText(RegisterActivity.this,s != null ? s.getMsg() : "注册失败",Toast.LENGTH_SHORT).show();
                                 }

                             }

                                                      @Override
                                                      public void onResponse(LoginWrapper response) {
                                                          Log.e("name", response.getCode() + "");

                                                          // Only code 0 stores the login; the cookie values
                                                          // are attached before the object is written to the
                                                          // cache, so the cached copy carries them.
                                                          if (response.getCode() == 0) {
                                                              response.getMsg().setRemember_token(remember_token);
                                                              response.getMsg().setSession(session);
                                                              ACache aCache=ACache.get(RegisterActivity.this);
                                                              aCache.put("login",response);
                                                              aCache.put("other_login", "1");
                                                              finish();
                                                          }
                                                      }
                                                  }
                );
    }
    /**
     * Asks the server to send a code, passing the phone number as username. A failed request
     * shows "验证码发送失败".
     */
    private void post_yanzheng() {
        OkHttpUtils
                .post()
                .url(MyURL.getURL(MyURL.CODE))
                .addParams("ver", MyURL.ver)
                .addParams("platform", MyURL.platform)
                .addParams("os", MyUtils.getSystemVersion())
                .addParams("iphonename", MyUtils.getPhoneName())
                .addParams("device", MyUtils.getPhoneIMEI(this))
                .addParams("username", register_ed_phonenum.getText().toString())
                .build()
                .readTimeOut(10000)
                .connTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new Callback<StringWrapper>() {
                             @Override
                             public StringWrapper parseNetworkResponse(Response
                                                                               response) throws Exception {
                                 // This local json shadows the shared field, so the code request
                                 // never touches the body that the register callbacks check in
                                 // onError.
                                 String json=response.body().string();
                                 Logs.e("json", json);
                                 StringWrapper w = JSON.parseObject(json, StringWrapper.class);
                                 return w;
                             }

                             @Override
                             public void onError(Call call, Exception e)
                             {
                                 Toast.makeText(getApplicationContext(), "验证码发送失败", Toast.LENGTH_SHORT).show();
                             }

                             @Override
                             public void onResponse(StringWrapper response) {

                                 // The server message is shown for any code, and the countdown
                                 // started in onClick keeps running either way.
                                 Toast.makeText(getApplicationContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
                                 Log.e("name", response.getCode() + "");

                             }
                         }
                );
    }
    //注册
    private void post_register()
    {
        // Posts the typed phone number as username together with the code to REGISTER. Any reply
        // that parses opens SettingPwdActivity with the username the server returns, whatever its
        // code, and closes this screen. A body that fails to parse goes to onError, which shows
        // its msg or "注册失败".
        json = null;
        OkHttpUtils
                .post()
                .url(MyURL.getURL(MyURL.REGISTER))
                .addParams("ver", MyURL.ver)
                .addParams("platform", MyURL.platform)
                .addParams("os", MyUtils.getSystemVersion())
                .addParams("iphonename", MyUtils.getPhoneName())
                .addParams("device", MyUtils.getPhoneIMEI(this))
                .addParams("username", register_ed_phonenum.getText().toString())
                .addParams("auth_code", register_ed_yanzheng.getText().toString())
                .build()
                .readTimeOut(10000)
                .connTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new Callback<RegisterWrapper>() {
                             @Override
                             public RegisterWrapper parseNetworkResponse(Response
                                                                                      response) throws Exception {
                                 json=response.body().string();
                                 Logs.e("json",json);
                                 RegisterWrapper w = JSON.parseObject(json, RegisterWrapper.class);
                                 return w;
                             }

                             @Override
                             public void onError(Call call, Exception e) {

                                 if(json!=null)
                                 {
                                     StringWrapper s=JSON.isValidObject(json) ? JSON.parseObject(json, StringWrapper.class) : null;
                                     Toast.makeText(getApplicationContext(),s != null ? s.getMsg() : "注册失败",Toast.LENGTH_SHORT).show();
                                 }


                             }

                                                      @Override
                                                      public void onResponse(RegisterWrapper response) {
                                                          Intent it = new Intent(RegisterActivity.this, SettingPwdActivity.class);
                                                          it.putExtra("username", response.getMsg().getUsername());
                                                          startActivity(it);
                                                          finish();
                                                      }
                                                  }
                );
    }


}
