/*
 * Shows a help page in a WebView under a header titled with the help-centre text. The header image
 * is hidden, and the subtitle reads as a back label that closes the activity. The page is loaded
 * from the API host with "/show_help" appended.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drataren.djdb.R;
import com.drataren.djdb.constant.MyURL;

public class Help_zhongxinActivity extends Activity implements View.OnClickListener {
    ImageView header_img;
    RelativeLayout header_re;
    TextView header_stitle;
    TextView header_title;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help_zhongxin);
        initview();
    }

    private void initview() {
        header_stitle = (TextView) findViewById(R.id.header_tv_stitle);
        header_title = (TextView) findViewById(R.id.header_tv_title);
        header_re = (RelativeLayout) findViewById(R.id.header_re);

        webView = (WebView) findViewById(R.id.help_web);

        header_title.setText("帮助中心");
        header_stitle.setText("返回");
        header_img = (ImageView) findViewById(R.id.header_img);
        // Hides the header image, so the back label is the only way to leave through the header.
        header_img.setVisibility(View.GONE);
        webView.loadUrl(MyURL.HostAPI + "/show_help");
        header_stitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.help_zhongxin, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
    }

}
