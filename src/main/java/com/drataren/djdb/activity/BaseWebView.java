/*
 * Shows a web page under a header. The title and the page address both come from the launching
 * intent's "title" and "url" extras, and the page is loaded once in onCreate. The header image is
 * hidden, and the only listeners are the back arrow and the header subtitle, both of which close
 * the screen.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drataren.djdb.R;

/**
 * 通用网页：标题取 "title"，加载 "url"
 */
public class BaseWebView extends Activity implements View.OnClickListener {
    TextView header_tv_title, header_stitle;
    ImageView header_iv_back, header_img;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_consult);
        header_tv_title = (TextView) findViewById(R.id.header_tv_title);
        header_stitle = (TextView) findViewById(R.id.header_tv_stitle);
        header_iv_back = (ImageView) findViewById(R.id.header_iv_back);
        header_img = (ImageView) findViewById(R.id.header_img);
        // The WebView is found by the id aa in the activity_consult layout.
        webView = (WebView) findViewById(R.id.aa);
        header_img.setVisibility(View.GONE);
        header_tv_title.setText(getIntent().getStringExtra("title"));
        header_stitle.setOnClickListener(this);
        header_iv_back.setOnClickListener(this);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        // Every view registered with this listener closes the screen, so the view id is not
        // checked.
        finish();
    }
}
