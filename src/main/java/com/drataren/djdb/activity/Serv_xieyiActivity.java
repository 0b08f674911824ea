/*
 * Shows the service agreement page in a WebView, with a header titled 服务协议 and a 返回 label that
 * closes the screen. onCreate inflates the layout, and initview then loads MyURL.HostAPI +
 * "/show_service" directly, with no request of its own. getData is a separate path: it fetches the
 * MAIN endpoint, parses the JSON into a MainWrapper with fastjson, and loads the URL found in that
 * reply into the same WebView, replacing whatever page it shows.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.wrapper.MainWrapper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public class Serv_xieyiActivity extends Activity implements View.OnClickListener{

    RelativeLayout header_re;
    ImageView header_img;
    TextView header_stitle,header_title;
    WebView webView;
    String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if this call
        // comes after content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_serv_xieyi);
        // initview looks views up by id, so it has to run after setContentView has inflated the
        // layout.
        initview();

    }

    private void initview() {
        header_img = (ImageView) findViewById(R.id.header_img);
        header_stitle = (TextView) findViewById(R.id.header_tv_stitle);
        header_title = (TextView) findViewById(R.id.header_tv_title);
        header_re = (RelativeLayout) findViewById(R.id.header_re);
        webView = (WebView) findViewById(R.id.serve_web);
        header_img.setVisibility(View.GONE);
        header_title.setText("服务协议");
        header_stitle.setText("返回");
        // The page loads as soon as the screen is built; nothing else has to arrive first.
        webView.loadUrl(MyURL.HostAPI+"/show_service");
        // Tapping the subtitle closes this activity and returns to the screen below it on the back
        // stack.
        header_stitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.serv_xieyi, menu);
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_tv_stitle:
                break;
        }
    }
    public void getData() {
        // Read, connect and write each time out after 10 seconds. The parsed MainWrapper goes to
        // onResponse, and any failure goes to onError.
        OkHttpUtils.get()
                .url(MyURL.getURL(MyURL.MAIN,this))
                .build().readTimeOut(10000)
                .connTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new Callback<MainWrapper>() {
                    @Override
                    public MainWrapper parseNetworkResponse(Response response) throws Exception {
                        // string() reads the whole body once, so the same text is logged and then
                        // parsed.
                        String json = response.body().string();
                        Log.e("MainJson", json);
                        MainWrapper mainWrapper= JSON.parseObject(json,MainWrapper.class);
                        return mainWrapper;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On failure the error is only logged, and the WebView keeps the page it
                        // already had.
                        Log.e("onError",e.toString());
                    }

                    @Override
                    public void onResponse(MainWrapper response) {
                        // This needs both getMsg() and getLaohu() to be non-null; the URL is kept
                        // in the url field and then replaces the current page.
                        url = response.getMsg().getLaohu().getUrl();
                        webView.loadUrl(url);
                    }

                });
    }
}
