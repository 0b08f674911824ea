/*
 * Edits the user's nickname, starting from the name passed in the "name" extra. On save, it sends
 * the new nickname to the server only if the text has changed. The session credentials come from
 * the cached login object. When the server reports success, the nickname in that cache is updated
 * and a dialog is shown. The dialog's callback returns the new name to the caller with RESULT_OK
 * and closes the screen.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.fragment.DialogFragment;
import com.drataren.djdb.impl.CallBackListener;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.LoginWrapper;
import com.drataren.djdb.wrapper.SetNickNameWrapper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public class Update_nichengActivity extends Activity implements View.OnClickListener, CallBackListener {


    private TextView update_nicheng_save;
    private TextView update_nicheng_back;
    private EditText update_nicheng_ed;
    /**
     * Holds the name received at start. Save compares the field against it to skip a request when
     * nothing changed.
     */
    private String nicheng;
    private Button update_nicheng_delete;
    private String json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_nicheng);
        Intent intent = getIntent();
        nicheng = intent.getStringExtra("name");
        initview();
        update_nicheng_ed.setText(nicheng);
        // Tapping the field shows the clear button; pressing the clear button empties the field
        // and hides the button again.
        update_nicheng_ed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update_nicheng_delete.setVisibility(View.VISIBLE);
            }
        });
        update_nicheng_save.setOnClickListener(this);
        update_nicheng_back.setOnClickListener(this);
        update_nicheng_delete.setOnClickListener(this);
    }


    private void initview() {
        update_nicheng_save = (TextView) findViewById(R.id.update_nicheng_save);
        update_nicheng_back = (TextView) findViewById(R.id.update_nicheng_back);
        update_nicheng_ed = (EditText) findViewById(R.id.update_nicheng_ed);
        update_nicheng_delete = (Button) findViewById(R.id.update_nicheng_delete);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.update_nicheng, menu);
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.update_nicheng_save:
                String new_nicheng = update_nicheng_ed.getText().toString();
                Log.e("name", nicheng + new_nicheng + "修改昵称===");
                // If the text is equal to the starting name, no request is made and nothing else
                // happens.
                if (!nicheng.equals(new_nicheng)) {
                    post_update();
                }
                break;
            case R.id.update_nicheng_back:
                finish();
                break;
            case R.id.update_nicheng_delete:
                update_nicheng_ed.setText(null);
                update_nicheng_delete.setVisibility(View.INVISIBLE);
                break;
        }
    }


    public void post_update() {
        // The cached "login" object supplies remember_token and session. If it is absent, the
        // method does nothing: no request is sent and no message is shown.
        ACache aCache = ACache.get(getApplication());
        final LoginWrapper asObject = (LoginWrapper) aCache.getAsObject("login");
        if (asObject != null) {
            String remember_token = asObject.getMsg().getRemember_token();
            String session = asObject.getMsg().getSession();
            // The Cookie header joins remember_token and session. The nickname sent is the field's
            // text at the moment of the request.
            OkHttpUtils.post().url(MyURL.getURL(MyURL.SETNICHENG))
                    .addHeader("Cookie", "remember_token=" + remember_token + ";session=" + session)
                    .addParams("ver", MyURL.ver)
                    .addParams("platform", MyURL.platform)
                    .addParams("os", MyUtils.getSystemVersion())
                    .addParams("iphonename", MyUtils.getPhoneName())
                    .addParams("device", MyUtils.getPhoneIMEI(this))
                    .addParams("nickname", update_nicheng_ed.getText().toString())
                    .build()
                    .readTimeOut(10000L)
                    .connTimeOut(10000L)
                    .writeTimeOut(10000L)
                    .execute(new Callback<SetNickNameWrapper>() {
                        @Override
                        public SetNickNameWrapper parseNetworkResponse(Response response) throws Exception {
                            json = response.body().string();
                            return JSON.parseObject(json, SetNickNameWrapper.class);
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(SetNickNameWrapper response) {
                            // The server's message is shown whatever the code is.
                            Toast.makeText(getApplicationContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
                            int code = response.getCode();
                            // Code 0 counts as success. The same cached object gets the new
                            // nickname and is stored again under "login", so later reads of the
                            // cache see the change. The name is read from the field again at this
                            // point.
                            if (code==0){
                                ACache mAcache = ACache.get(Update_nichengActivity.this);
                                asObject.getMsg().setNickname(update_nicheng_ed.getText().toString());
                                mAcache.put("login", asObject);
                                // Only after the dialog calls back does the screen return its
                                // result and close.
                                showwindow();
                            }
                        }
                    });

        }
    }
public void showwindow(){
    DialogFragment informDialog = new DialogFragment();
    // Registering the activity as listener routes the dialog's callback to onCallBack.
    informDialog.setListener(this);
    informDialog.show(getFragmentManager(), "name");
}
    //昵称修改成功后返回前页面
    @Override
    public void onCallBack(String name) {
        // Ignores the name argument and returns the field's current text as the "name" extra, with
        // RESULT_OK, before finishing.
        String nameed=update_nicheng_ed.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("name",nameed);
        this.setResult(Activity.RESULT_OK,intent);
        finish();
    }
}
