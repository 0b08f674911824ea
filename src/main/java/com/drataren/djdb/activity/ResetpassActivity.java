/*
 * Lets the user set a new password, using the "username" and "auth_code" extras of the launching
 * intent. A watcher on the password field shows the delete button while the field has text. The
 * set button posts user_id, the typed password and auth_code to CHANGEPASS. The server message is
 * shown for every parsed reply, and the screen finishes only when the returned code parses to 0.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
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
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.Change_PasswordWrapper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public class ResetpassActivity extends Activity implements View.OnClickListener{
    private EditText resetpass_ed_pass;
    private Button resetpass_btn_delete,resetpass_btn_set;
    private String userpass;
    private String username;
    private String auth_code;
    /**
     * Body of the latest CHANGEPASS reply; it is written and read only inside
     * parseNetworkResponse.
     */
    private String json;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_resetpass);
        Intent it=getIntent();
        // Both extras are read before initview and are sent as they are with every set request;
        // the screen never changes them.
        username=it.getStringExtra("username");
        auth_code=it.getStringExtra("auth_code");
        initview();
        resetpass_btn_delete.setOnClickListener(this);
        resetpass_ed_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field is read again on each edit, and the delete button follows whether the
                // text is empty.
                userpass=resetpass_ed_pass.getText().toString();
                if(userpass.length()>0){
                    //可见
                    resetpass_btn_delete.setVisibility(View.VISIBLE);
                }else{
                    //消失
                    resetpass_btn_delete.setVisibility(View.INVISIBLE);
                }
            }
        });
        resetpass_btn_set.setOnClickListener(this);
        resetpass_btn_delete.setOnClickListener(this);
    }

    private void initview() {
        resetpass_ed_pass=(EditText) findViewById(R.id.resetpass_ed_pass);
        resetpass_btn_delete=(Button)findViewById(R.id.resetpass_btn_delete);
        resetpass_btn_set=(Button)findViewById(R.id.resetpass_btn_set);
        ImageView header_iv_back=(ImageView)findViewById(R.id.header_iv_back);
        TextView header_tv_stitle=(TextView)findViewById(R.id.header_tv_stitle);
        TextView header_tv_title=(TextView)findViewById(R.id.header_tv_title);
        ImageView header_img=(ImageView)findViewById(R.id.header_img);

        header_tv_stitle.setText("返回");
        header_tv_title.setText("设置密码");
        header_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        header_tv_stitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        header_img.setVisibility(View.INVISIBLE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.resetpass, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resetpass_btn_delete:
                // setText(null) also fires the watcher with empty text, which hides the delete
                // button on its own.
                resetpass_ed_pass.setText(null);
                resetpass_btn_delete.setVisibility(View.INVISIBLE);
                break;
            case R.id.resetpass_btn_set:
                post_setpass();
                break;
        }
    }

    /**
     * Sends the password as typed, with no length check here, so an empty field goes out as an
     * empty string. Each tap on the set button sends a new request.
     */
    public void post_setpass()
    {
        OkHttpUtils
                .post()
                .url(MyURL.getURL(MyURL.CHANGEPASS))
                .addParams("ver", MyURL.ver)
                .addParams("platform", MyURL.platform)
                .addParams("os", MyUtils.getSystemVersion())
                .addParams("iphonename", MyUtils.getPhoneName())
                .addParams("device", MyUtils.getPhoneIMEI(this))
                .addParams("user_id", username)
                .addParams("password", resetpass_ed_pass.getText().toString())
                .addParams("auth_code", auth_code)
                .build()
                .readTimeOut(10000)
                .connTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new Callback<Change_PasswordWrapper>() {
                             @Override
                             public Change_PasswordWrapper parseNetworkResponse(Response
                                                                                         response) throws Exception {
                                 json=response.body().string();

                                 Log.e("name",json+"===找回密码aaaaaaa===");
                                 Change_PasswordWrapper w = JSON.parseObject(json, Change_PasswordWrapper.class);
                                 return w;
                             }

                             // Network failures leave the screen as it is and show "密码修改失败".
                             @Override
                             public void onError(Call call, Exception e)
                             {
                                 Toast.makeText(getApplicationContext(), "密码修改失败", Toast.LENGTH_SHORT).show();
                             }

                             @Override
                             public void onResponse(Change_PasswordWrapper response) {

                                 // The code arrives as a string and is parsed only after the
                                 // toast. "0" finishes the screen and "1" keeps it open.
                                 // Integer.parseInt throws NumberFormatException on null or
                                 // non-numeric text.
                                 String code=response.getCode();
                                 Toast.makeText(getApplicationContext(),response.getMsg(), Toast.LENGTH_SHORT).show();
                                 int a=Integer.parseInt(code);
                                 Log.e("name",code+"找回密码code");
                                 if(a==0){
                                     finish();
                                 }
                             }
                         }
                );
    }
}
