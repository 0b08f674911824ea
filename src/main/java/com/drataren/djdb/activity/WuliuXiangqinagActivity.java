/*
 * Opens a WebView at the address passed in the "detail" intent extra, under the title "查看物流".
 * Tapping anywhere on the header row closes the screen.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drataren.djdb.R;

public class WuliuXiangqinagActivity extends Activity {
    private WebView wlxq_webview;
    ImageView header_img;
    String detail;
    RelativeLayout header_re;
    private TextView header_stitle;
    private TextView header_tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wuliuxiangqing);
        // Passed unchanged to WebView.loadUrl, so the caller must supply a complete URL.
        detail = getIntent().getStringExtra("detail");

        initview();
        header_tv_title.setText("查看物流");
        wlxq_webview.loadUrl(detail);

    }

    private void initview() {
        wlxq_webview = (WebView) findViewById(R.id.wlxq_webview);
        header_tv_title = (TextView) findViewById(R.id.header_tv_title);
        header_stitle = (TextView) findViewById(R.id.header_tv_stitle);
        header_re = (RelativeLayout) findViewById(R.id.header_re);
        header_stitle.setText("返回");
        header_img = (ImageView) findViewById(R.id.header_img);
        header_img.setVisibility(View.GONE);
        // The listener is on the whole header row rather than only the "返回" text, so any tap on
        // the header finishes the activity.
        header_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
