/*
 * Shows the detail of one shared order. onCreate reads a JSON URL ("detail") and a mode ("num")
 * from the launching intent, binds the views and sets the header title from the mode. It then
 * calls get_shaidandetai, which GETs that URL, parses the body with fastjson into a
 * ShaidanDetailWrapper, and fills the text views, the avatar and up to three pictures from it.
 * imageLoader is fetched in onCreate before the request starts, because the response handler uses
 * it.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.ShaidanDetailWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class Shaidan_detailActivity extends Activity  implements View.OnClickListener {
    ImageView header_img;
    private TextView sd_username,sd_title,sd_luck_name,sd_time,sd_first_name,sd_content,
            header_tv_title,header_stitle;
    private ImageView sd_head,sd_img1,sd_img2,sd_img3;
    private ImageLoader imageLoader;
    /**
     * Request URL for get_shaidandetai, taken from the "detail" extra; it is null if the extra is
     * missing.
     */
    private String detail;
    /**
     * Picks the header title: 1 and 2 each set their own text, while any other value (0 when the
     * extra is absent) keeps the layout's title.
     */
    private int num;
    RelativeLayout header_re;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this call stays above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.shaidan_detail);
        Intent intent=getIntent();
        detail=intent.getStringExtra("detail");
        num=intent.getIntExtra("num",0);
        // initview has to run before the title is set, since it is what assigns header_tv_title.
        initview();
        imageLoader=ImageLoader.getInstance();
        if(num == 1){
            header_tv_title.setText("商品晒单");
        }else if(num == 2){
            header_tv_title.setText("晒单记录");
        }
        get_shaidandetai();
    }

    private void initview() {
        sd_head=(ImageView)findViewById(R.id.sd_head);
        sd_img1=(ImageView)findViewById(R.id.sd_img1);
        sd_img2=(ImageView)findViewById(R.id.sd_img2);
        sd_img3=(ImageView)findViewById(R.id.sd_img3);
        sd_username=(TextView)findViewById(R.id.sd_username);
        sd_title=(TextView)findViewById(R.id.sd_title);
        sd_luck_name=(TextView)findViewById(R.id.sd_luck_name);
        sd_time=(TextView)findViewById(R.id.sd_time);
        sd_first_name=(TextView)findViewById(R.id.sd_first_name);
        sd_content=(TextView)findViewById(R.id.sd_content);

        header_tv_title= (TextView) findViewById(R.id.header_tv_title);
        header_stitle= (TextView) findViewById(R.id.header_tv_stitle);
        header_re= (RelativeLayout) findViewById(R.id.header_re);
        header_img= (ImageView) findViewById(R.id.header_img);
        // The subtitle acts as the back control: tapping it finishes this screen.
        header_stitle.setText("个人中心");
        header_img.setVisibility(View.GONE);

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
        getMenuInflater().inflate(R.menu.shaidan_detail, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
    public void get_shaidandetai(){
        // Builds the GET for the detail URL with read, connect and write timeouts of 10000 ms (10
        // s) each.
        OkHttpUtils.get().url(detail).build()
                .readTimeOut(10000).connTimeOut(10000).writeTimeOut(10000)
                .execute(new com.zhy.http.okhttp.callback.Callback<ShaidanDetailWrapper>() {


                    @Override
                    public ShaidanDetailWrapper parseNetworkResponse(Response response) throws Exception {
                        // The body can be read only once, so it is kept as a string, logged, and
                        // then parsed into the wrapper handed to onResponse.
                        String string=response.body().string();
                        Log.e("name","===="+"晒单"+string);
                        ShaidanDetailWrapper s_d = JSON.parseObject(string, ShaidanDetailWrapper.class);
                        return s_d;
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(ShaidanDetailWrapper response) {
                        ShaidanDetailWrapper.MsgBean msg = response.getMsg();
                        String nickname = msg.getNickname();

                        // The nickname is preferred; a null or empty nickname falls back to the
                        // username.
                        if (TextUtils.isEmpty(nickname)){
                            sd_username.setText(msg.getUsername());
                        }else {
                            sd_username.setText(nickname);
                        }
                        sd_title.setText(msg.getProduct_desc());
                        // Appending "" turns the value into a string, so setText shows it as text
                        // and does not read a number as a resource id.
                        sd_luck_name.setText(msg.getLuck_num()+"");
                        sd_time.setText(msg.getPublish_time());
                        sd_first_name.setText(msg.getFirst_title());
                        sd_content.setText(msg.getContent());
                        // These display options apply only to the avatar; the gallery pictures
                        // below use the loader's defaults.
                        MyUtils utils=new MyUtils();
                        DisplayImageOptions opt=utils.getSimpleOptions();
                        imageLoader.displayImage(msg.getHead_picture(),sd_head,opt);
                        List<String> imglist = msg.getImages();

                        // Pictures are shown by count: with 1, 2 or 3 URLs that many views are
                        // made visible and filled in order, and any other count reveals none. For
                        // example, with 2 URLs sd_img1 and sd_img2 show the first and second, and
                        // sd_img3 keeps its layout visibility.
                        boolean empty = imglist.isEmpty();
                        if (!empty){
                            if (imglist.size()==1){
                                sd_img1.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(imglist.get(0).toString(),sd_img1);
                            }else if (imglist.size()==2){
                                sd_img1.setVisibility(View.VISIBLE);
                                sd_img2.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(imglist.get(0).toString(),sd_img1);
                                imageLoader.displayImage(imglist.get(1).toString(),sd_img2);
                            }else if (imglist.size()==3){
                                sd_img1.setVisibility(View.VISIBLE);
                                sd_img2.setVisibility(View.VISIBLE);
                                sd_img3.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(imglist.get(0).toString(),sd_img1);
                                imageLoader.displayImage(imglist.get(1).toString(),sd_img2);
                                imageLoader.displayImage(imglist.get(2).toString(),sd_img3);
                            }
                        }
                    }
                });
    }
}
