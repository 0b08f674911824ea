/*
 * Opens a screen whose header reads one of two titles, chosen by the "num" extra (1, or any other
 * value including the default 0). A tap on its single image is routed to onClick, which only
 * prints a marker line to standard output.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.drataren.djdb.R;

public class Share_singleActivity extends Activity  implements View.OnClickListener {
    private TextView header_tv_title;
    private ImageView share_single_img;
    private int num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_share_single);

        Intent intent=getIntent();
        // A missing extra gives 0, which takes the else branch below.
        num=intent.getIntExtra("num",0);
        initview();
        if(num == 1){
            header_tv_title.setText("晒单");
        }else{
            header_tv_title.setText("意见反馈");
        }
        // The image is the only view that uses this activity as its click listener.
        share_single_img.setOnClickListener(this);
    }

    private void initview() {
        share_single_img=(ImageView)findViewById(R.id.share_single_img);
        header_tv_title= (TextView) findViewById(R.id.header_tv_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_single, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.share_single_img:
                System.out.println("=========");
                break;
        }
    }
}
