/*
 * Paged list of 晒单 entries with two modes chosen by the intent extra "num". Mode 1 shows the
 * records of the given user_id through ShaidanjiluAdapter, and mode 2 shows everyone's through
 * ShaidanAdapter. The mode also sets the header titles and decides which loader runs. Pull-down
 * resets pageNo to 1 and clears data, pull-up increments pageNo, and both call the mode's loader
 * after 500 ms. Each loader replaces data when it is null or appends to it, then hands the list to
 * the adapter; an empty page rolls pageNo back or shows the empty-state image. onResume starts the
 * first refresh, and tapping a row opens Shaidan_detailActivity with that row's detail.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.adapter.ShaidanAdapter;
import com.drataren.djdb.adapter.ShaidanjiluAdapter;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.wrapper.ShaiDanWrapper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ShaidanActivity extends Activity implements View.OnClickListener{

    private PullToRefreshListView shaidan_lv;
    /**
     * Stays null until the first non-empty page arrives, and is set back to null on every
     * pull-down.
     */
    private List<ShaiDanWrapper.MsgBean.DataBean> data;
    private ShaidanjiluAdapter adapter1;
    private ShaidanAdapter adapter2;
    private String user_id;
    /**
     * The page the next request asks for, starting at 1. Loaders decrement it again when a later
     * page fails or comes back empty.
     */
    private int pageNo=1;
    private TextView header_tv_title,header_stitle;
    private ImageView sdjl_src;
    ImageView shaidan_src;
    RelativeLayout header_re;
    ImageView header_img;
    private int num=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shaidan);
        Intent intent = getIntent();
        user_id = intent.getStringExtra("user_id");
        // num defaults to 0. With 0 no adapter is set, the titles stay as initview left them, and
        // neither refresh direction loads anything.
        num = intent.getIntExtra("num",0);
        // initview must run first because initListView needs shaidan_lv. initview's subtitle 个人中心
        // is then overwritten in mode 2.
        initview();
        initListView();
        if (num == 1){
            header_tv_title.setText("晒单记录");
            header_stitle.setText("个人中心");
        }else if (num == 2){
            header_tv_title.setText("用户晒单");
            header_stitle.setText("返回");
        }

        /***************下拉刷新上拉加载更多**************/
        //设置模式，这个模式是下拉和上拉全部显示，也可以自己设置(下拉刷新和上拉加载)
        shaidan_lv.setMode(PullToRefreshBase.Mode.BOTH);
        //上拉加载的提示文字
        ILoadingLayout endLabels = shaidan_lv.getLoadingLayoutProxy(false, true);
        //自定义
        endLabels.setPullLabel("这个是上拉加载哦！");
        endLabels.setRefreshingLabel("我已经完成上拉加载了！");

        shaidan_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The 500 ms delay lets the refresh header show before the request starts.
                shaidan_lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The two checks together always leave pageNo at 1 and data null before
                        // loading. As a result, the loader replaces the list instead of appending
                        // page 1 to old rows.
                        if (pageNo!=1){
                            data = null;
                            pageNo = 1;
                        }
                        if (pageNo == 1 && data!=null){
                            data = null;
                        }
                        if (num == 1){
                            get_shandanjilu();
                        }else if (num == 2){
                            get_yonghushaidan();
                        }
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                shaidan_lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page is advanced before the request, and the loader undoes it on
                        // error or on an empty page. For example, after page 3 a pull-up asks for
                        // 4; if 4 is empty, pageNo returns to 3, so the next pull-up asks for 4
                        // again.
                        pageNo++;
                        Log.e("name","页数"+pageNo);
                        if (num == 1){
                            get_shandanjilu();
                        }else if (num == 2){
                            get_yonghushaidan();
                        }
                    }
                }, 500);
            }
        });

        shaidan_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent it = new Intent(ShaidanActivity.this,Shaidan_detailActivity.class);
                // Both modes pass num 1 to the detail screen.
                if (num == 1){
                    it.putExtra("num",1);
                }else if (num == 2){
                    it.putExtra("num",1);
                }
                // The adapter's row, as data is null while a reload waits for its answer.
                it.putExtra("detail",((ShaiDanWrapper.MsgBean.DataBean) adapterView.getItemAtPosition(position)).getDetail());
                startActivity(it);
            }
        });
    }

    private void initview() {
        shaidan_lv = (PullToRefreshListView) findViewById(R.id.shaidan_lv);
        shaidan_src = (ImageView) findViewById(R.id.shaidan_src);
        header_tv_title = (TextView) findViewById(R.id.header_tv_title);
        header_stitle = (TextView) findViewById(R.id.header_tv_stitle);
        header_img = (ImageView) findViewById(R.id.header_img);
        header_stitle.setText("个人中心");
        header_stitle.setOnClickListener(this);
        header_img.setVisibility(View.GONE);
    }

    public void initListView(){
        if (num ==1) {
            adapter1 = new ShaidanjiluAdapter(this, data);
            shaidan_lv.setAdapter(adapter1);
        }else if (num == 2){
            adapter2 = new ShaidanAdapter(this,data);
            shaidan_lv.setAdapter(adapter2);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shaidan, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setRefreshing needs the header to have a height before it can show it, so the listener
        // waits for a pre-draw in which the height is above 0. Returning false skips that draw.
        // Once the height is known, the listener removes itself and starts refreshing, which runs
        // the pull-down handler and so the load. onResume adds a new listener every time, so each
        // return to this screen reloads from page 1.
        shaidan_lv.mHeaderLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw() {
                Log.e("onPreDraw", "onPreDraw" + shaidan_lv.mHeaderLayout.getHeight());
                if (shaidan_lv.mHeaderLayout.getHeight() > 0)
                {
                    shaidan_lv.mHeaderLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    shaidan_lv.setRefreshing(true);
                }
                return false;
            }
        });
    }

    //个人中心晒单记录
    public void get_shandanjilu(){
        OkHttpUtils.get()
                .url(MyURL.getURL(MyURL.SHANDAN,getApplicationContext())+"&user_id="+user_id+"&pageNo="+pageNo)
                .build().readTimeOut(10000L)
                .connTimeOut(10000L)
                .writeTimeOut(10000L)
                .execute(new Callback<ShaiDanWrapper>() {
                    @Override
                    public ShaiDanWrapper parseNetworkResponse(Response response) throws Exception {
                        String json = response.body().string();
                        Log.e("ShaiDanWrapper", json);
                        ShaiDanWrapper shaiDanWrapper = JSON.parseObject(json,ShaiDanWrapper.class);
                        return shaiDanWrapper;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The refresh indicator is stopped on every path. On failure, any page
                        // above 1 is rolled back so that the next pull-up retries it.
                        shaidan_lv.onRefreshComplete();
                        if (pageNo > 1) {
                            pageNo--;
                        }
                    }

                    @Override
                    public void onResponse(ShaiDanWrapper response) {
                        shaidan_lv.onRefreshComplete();
                        // getMsg() and getData() must both be non-null here.
                        boolean empty = response.getMsg().getData().isEmpty();
                        if (!empty){
                            shaidan_lv.setVisibility(View.VISIBLE);
                            shaidan_src.setVisibility(View.GONE);
                            // After a pull-down, data is null and takes the server's list as is.
                            // Later pages are appended to that same list, so 10 rows from page 1
                            // plus 10 from page 2 give 20.
                            if (data == null) {
                                data = response.getMsg().getData();
                            }else{
                                data.addAll(response.getMsg().getData());
                            }
                            // adapter1 exists only in mode 1, which is the only mode that calls
                            // this loader.
                            adapter1.setData(data);
                        }else{
                            // An empty first page means there are no records, so the list is
                            // hidden and the image is shown. An empty later page means the end was
                            // reached, so only the page count is rolled back.
                            if (pageNo == 1) {
                                shaidan_lv.setVisibility(View.GONE);
                                shaidan_src.setVisibility(View.VISIBLE);
                            } else {
                                pageNo--;
                            }
                        }
                    }
                });
    }

    //用户晒单
    public void get_yonghushaidan(){
        OkHttpUtils.get()
                .url(MyURL.getURL(MyURL.SHANDAN,getApplicationContext())+"&pageNo="+pageNo)
                .build().readTimeOut(10000L)
                .connTimeOut(10000L)
                .writeTimeOut(10000L)
                .execute(new Callback<ShaiDanWrapper>() {
                    @Override
                    public ShaiDanWrapper parseNetworkResponse(Response response) throws Exception {

                        String json = response.body().string();
                        Log.e("name",json.toString());
                        ShaiDanWrapper shaiDanWrapper = JSON.parseObject(json,ShaiDanWrapper.class);
                        return shaiDanWrapper;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        shaidan_lv.onRefreshComplete();
                        if (pageNo > 1) {
                            pageNo--;
                        }
                    }

                    @Override
                    public void onResponse(ShaiDanWrapper response) {
                        shaidan_lv.onRefreshComplete();
                        boolean empty = response.getMsg().getData().isEmpty();
                        if (!empty) {
                            shaidan_lv.setVisibility(View.VISIBLE);
                            shaidan_src.setVisibility(View.GONE);
                            if (data == null) {
                                data = response.getMsg().getData();
                            } else {
                                data.addAll(response.getMsg().getData());
                            }
                            // adapter2 exists only in mode 2, which is the only mode that calls
                            // this loader.
                            adapter2.setData(data);
                        } else {
                            if (pageNo == 1) {
                                Log.e("name", "执行没===");
                                shaidan_lv.setVisibility(View.GONE);
                                shaidan_src.setVisibility(View.VISIBLE);
                            } else {
                                pageNo--;
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the subtitle is registered with this listener, and tapping it closes the screen.
        switch (v.getId()) {
            case R.id.header_tv_stitle:
                finish();
        }
    }

}
