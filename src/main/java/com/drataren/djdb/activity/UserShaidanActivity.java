/*
 * Shows a fixed remote web page inside a WebView, under a header whose back text closes the
 * screen. Scripts, DOM storage, database storage, file access and zoom are turned on before the
 * page loads.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.drataren.djdb.R;

public class UserShaidanActivity extends Activity {

    private TextView header_stitle, header_tv_title;
    private ImageView header_img;
    private String url = "http://app.example/ShowBillList.html";
    private WebView usershai_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_shaidan);
        initview();
        WebSettings webSettings = usershai_web.getSettings();
        // With a wide viewport and overview mode together, the page lays out at its own declared
        // width and is then zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        //设置不超出屏幕范围
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置自动加载后开启新窗口
        //支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);//允许文件访问
        webSettings.setDatabaseEnabled(true);
        MyWebViewClient webViewClient = new MyWebViewClient();
        // Setting any WebViewClient keeps link navigation inside this WebView rather than passing
        // it to a browser app.
        usershai_web.setWebViewClient(webViewClient);
        usershai_web.loadUrl(url);
    }

    private void initview() {
        usershai_web = (WebView) findViewById(R.id.usershai_web);
        // The header uses the shared header ids. The same title text goes in both text views, and
        // the image is hidden.
        header_stitle = (TextView) findViewById(R.id.header_tv_stitle);
        header_stitle.setText("用户晒单");
        header_img = (ImageView) findViewById(R.id.header_img);
        header_tv_title = (TextView) findViewById(R.id.header_tv_title);
        header_tv_title.setText("用户晒单");
        header_img.setVisibility(View.GONE);
        header_stitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Only calls the base class when a page finishes; it adds no handling of its own.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

}
