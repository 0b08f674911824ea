/*
 * Last step of registration: it takes a password for the username passed in the intent extra
 * "username" and registers the account. A text watcher shows the clear button only while the field
 * has text. Submitting posts device details, the credentials and a signature to REGISTER2. The
 * response parser keeps the raw body and the first two Set-Cookie values as remember_token and
 * session. On code 0 those values are written into the LoginWrapper, which is cached with the
 * balance, and the screen closes. On error, a toast shows the server's message when the body can
 * be parsed.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.Logs;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.LoginWrapper;
import com.drataren.djdb.wrapper.StringWrapper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SettingPwdActivity extends Activity {

    ImageView home_iv_back,header_img;
    EditText setpwd_edt;
    TextView header_tv_stitle,header_tv_title;
    Button setpwd_btn,setpwd_delete;
    String json,username;
    private String remember_token;
    private String session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_pwd);
        // If the extra is missing, username is null, and string concatenation in the signature
        // turns it into the text "null".
        username = getIntent().getStringExtra("username");
        initView();
        setpwd_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setpwd_edt.setText(null);
                setpwd_delete.setVisibility(View.INVISIBLE);
            }
        });
        setpwd_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String userpass = setpwd_edt.getText().toString();
                Log.e("name","====密码长度"+userpass.length());
                if (userpass.length()>0) {
                    setpwd_delete.setVisibility(View.VISIBLE);
                }else{
                    setpwd_delete.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void initView() {
        home_iv_back = (ImageView) findViewById(R.id.header_iv_back);
        setpwd_edt = (EditText) findViewById(R.id.setpwd_edt);
        setpwd_btn = (Button) findViewById(R.id.setpwd_btn);
        header_tv_stitle = (TextView) findViewById(R.id.header_tv_stitle);
        header_tv_title = (TextView) findViewById(R.id.header_tv_title);
        header_img = (ImageView) findViewById(R.id.header_img);
        setpwd_delete = (Button) findViewById(R.id.setpwd_delete);

        header_tv_title.setText("设置密码");
        header_tv_stitle.setText("用户注册");
        header_img.setVisibility(View.GONE);
        // A single Click instance serves both the back image and the submit button and picks the
        // action by view id.
        Click click = new Click();
        home_iv_back.setOnClickListener(click);
        setpwd_btn.setOnClickListener(click);
        // The subtitle reads 用户注册, and tapping it closes this screen just like the back image.
        header_tv_stitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    class Click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setpwd_btn:
                    setpwd_register();
                    break;
                case R.id.header_iv_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }


    private void setpwd_register() {

        String pass_word = setpwd_edt.getText().toString();

        // The digest covers the fixed prefix, then the username, then the password, in that order.
        // Reordering or trimming either value produces a different sign.
        String md5 = MyUtils.getMD5("SIGN_SALT_PLACEHOLDER"+username+pass_word);
        // Base64.DEFAULT ends its output with a newline and wraps long output, so every newline is
        // stripped to send the sign as one line.
        String sign = Base64.encodeToString(md5.getBytes(),Base64.DEFAULT).replace("\n","");
        // json is cleared so that onError cannot show the body left over from an earlier attempt.
        json = null;
        OkHttpUtils.post()
                .url(MyURL.getURL(MyURL.REGISTER2))
                .addParams("ver", MyURL.ver)
                .addParams("platform",MyURL.platform)
                .addParams("os",MyUtils.getSystemVersion())
                .addParams("iphonename",MyUtils.getPhoneName())
                .addParams("device",MyUtils.getPhoneIMEI(this))
                .addParams("username",username)
                .addParams("password",pass_word)
                .addParams("sign",sign)
                .build().readTimeOut(10000L)
                .connTimeOut(10000L)
                .writeTimeOut(10000L)
                .execute(new Callback<LoginWrapper>() {
                    @Override
                    public LoginWrapper parseNetworkResponse(Response response) throws Exception {
                        // The body is kept in the field because onError has no other way to reach
                        // it when parsing fails after this read.
                        json = response.body().string();
                        Logs.e("json",json);
                        // The first cookie is taken as remember_token and the second as session.
                        // For example, "x=abc; Path=/" splits on the first "=" into "abc; Path=/",
                        // and then on ";" into "abc". With fewer than two cookies, both fields
                        // keep their previous values, which are null on the first attempt.
                        List<String> cookies = response.headers().values("Set-Cookie");
                        if (cookies.size()>=2){
                            String cookie1 = cookies.get(0);
                            String[] split1 = cookie1.split("=", 2);
                            split1 = split1[1].split(";");
                            remember_token = split1[0];

                            String cookie2 = cookies.get(1);
                            split1 = cookie2.split("=", 2);
                            split1 = split1[1].split(";");
                            session = split1[0];
                        }
                        // If parsing throws here, the library reports the exception to onError
                        // instead of onResponse.
                        LoginWrapper loginWrapper = JSON.parseObject(json,LoginWrapper.class);
                        return loginWrapper;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failure before the body was read leaves json null, so no toast
                        // appears. isValidObject keeps a non-JSON body from being parsed, and that
                        // case falls back to 设置密码失败.
                        if (json != null) {
                            StringWrapper stringWrapper = JSON.isValidObject(json) ? JSON.parseObject(json,StringWrapper.class) : null;
                            Toast.makeText(SettingPwdActivity.this,stringWrapper != null ? stringWrapper.getMsg() : "设置密码失败",Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onResponse(LoginWrapper response) {
                        // Any non-zero code does nothing visible, and the user stays on this
                        // screen.
                        if (response.getCode() == 0) {
                            response.getMsg().setRemember_token(remember_token);
                            response.getMsg().setSession(session);
                            Logs.e("Msg","设置密码成功");
                            Toast.makeText(SettingPwdActivity.this,"设置密码成功",Toast.LENGTH_SHORT).show();
                            // Two caches are opened, one from the activity context and one from
                            // the application context. The balance is stored as text through "" +
                            // concatenation.
                            ACache aCache = ACache.get(SettingPwdActivity.this);
                            ACache aCache1 = ACache.get(getApplicationContext());
                            //存余额
                            aCache1.put("balance", "" + response.getMsg().getBalance());
                            //登录成功之后存入使用
                            aCache.put("login", response);
                            // "other_login" set to "1" is written next to the cached login
                            // response.
                            aCache.put("other_login", "1");
                            finish();
                        }
                    }
                });
    }
}
