/*
 * Shows the user's prize records in a pull-to-refresh list that loads one page per request.
 * Pulling down resets paging and loads page 1, and pulling up moves pageNo forward and loads the
 * next page. Both paths run get_chaxun, which fetches the page with the session cookie. A
 * successful response replaces or extends data depending on whether data is null. A failure shows
 * the placeholder image and steps pageNo back. onResume starts the first load by triggering the
 * pull-down path once the list header has been measured.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.adapter.WinprizeAdapter;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.StringWrapper;
import com.drataren.djdb.wrapper.WinPrizeWrapper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class WinPrizeActivity extends Activity implements View.OnClickListener {
    ImageView header_img;
    RelativeLayout header_re;
    private PullToRefreshListView win_lv;
    private TextView header_stitle;
    private TextView header_tv_title;
    private WinprizeAdapter adapter;
    /**
     * 1-based page index shared by every request. Pull-up increments it before the request, a
     * failed request decrements it, and pull-down resets it to 1.
     */
    private int pageNo = 1;
    /**
     * 是否中奖，默认 1
     */
    private int isWinner = 1;
    private String user_id;
    /**
     * Row list shared with the adapter. Null means the next successful response replaces the list.
     * Non-null means that response is appended to it.
     */
    private List<WinPrizeWrapper.MsgBean.DataBean> data;
    /**
     * Placeholder image shown in place of the list when a response has no rows, or when the server
     * answered with a body that could not be parsed.
     */
    private ImageView win_src;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_win_prize);
        user_id = getIntent().getStringExtra("user_id");
        // Created before initListView so the adapter starts with an empty list instead of null.
        data = new ArrayList<>();
        initview();
        initListView();
        header_tv_title.setText("中奖记录");
        // BOTH enables pull-down and pull-up, which reach the two separate callbacks of the
        // OnRefreshListener2 below.
        win_lv.setMode(PullToRefreshBase.Mode.BOTH);
        // The arguments (false, true) select only the end (pull-up) loading layout, so these
        // labels change the footer and leave the header's labels alone.
        ILoadingLayout endLabels = win_lv
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("这个是上拉加载哦！");
        endLabels.setRefreshingLabel("我已经完成上拉加载了！");

        win_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // postDelayed runs the reload on the UI thread 500 ms after the pull, so the
                // fields it touches are only changed on that thread.
                win_lv.postDelayed(new Runnable() {

                    @Override
                    public void run() {


                        //预防出现数据重复的情况
                        if (pageNo != 1) {
                            data = null;
                            pageNo = 1;
                        }
                        if (pageNo == 1) {
                            if (data != null) {
                                data = null;
                            }
                        }

                        get_chaxun();

                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                win_lv.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        //上拉加载更多
                        pageNo++;
                        get_chaxun();
                    }
                }, 500);
            }
        });
    }

    private void initview() {

        win_lv = (PullToRefreshListView) findViewById(R.id.win_lv);
        header_tv_title = (TextView) findViewById(R.id.header_tv_title);
        win_src = (ImageView) findViewById(R.id.win_src);
        header_stitle = (TextView) findViewById(R.id.header_tv_stitle);
        header_re = (RelativeLayout) findViewById(R.id.header_re);
        header_stitle.setText("个人中心");
        header_img = (ImageView) findViewById(R.id.header_img);
        header_img.setVisibility(View.GONE);
        header_stitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    public void initListView() {
        adapter = new WinprizeAdapter(this, data);
        win_lv.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.win_prize, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list cannot show its refreshing header until the header has a size. This one-shot
        // pre-draw listener waits for a nonzero height, removes itself, and then calls
        // setRefreshing(true), which runs the pull-down path. A new listener is added on every
        // resume, so returning to this screen reloads page 1.
        win_lv.mHeaderLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Log.e("onPreDraw", "onPreDraw" + win_lv.mHeaderLayout.getHeight());
                if (win_lv.mHeaderLayout.getHeight() > 0) {
                    win_lv.mHeaderLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    win_lv.setRefreshing(true);
                }
                // Returning false cancels the current draw pass. Frames are therefore skipped
                // until the header has been measured and the refresh has started.
                return false;
            }
        });
    }

    public void get_chaxun() {
        // The page and filter are appended with '&', so the base URL from MyURL.getURL is expected
        // to already carry a query string. For example, pageNo 2 adds "&pageNo=2&isWinner=1". The
        // read, connect and write timeouts are each 10 seconds.
        OkHttpUtils.get()
                .url(MyURL.getURL(MyURL.WINPRIZE, getApplicationContext()) + "&pageNo=" + pageNo + "&isWinner=" + isWinner)
                .addHeader("Cookie", MyUtils.getCookie(getApplicationContext()))
                .build()
                .readTimeOut(10000)
                .connTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new Callback<WinPrizeWrapper>() {
                    private String json;

                    @Override
                    public WinPrizeWrapper parseNetworkResponse(Response response) throws Exception {
                        // The raw body is kept in this request's own field so onError can see
                        // whether this request's parse received one.
                        json = response.body().string();
                        WinPrizeWrapper winPrizeWrapper = JSON.parseObject(json, WinPrizeWrapper.class);
                        return winPrizeWrapper;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Called on every failure path so the refreshing indicator always stops.
                        win_lv.onRefreshComplete();

                        // json is set only after a body arrived. In that case the server answered
                        // but parsing failed, and the placeholder replaces the list. On a
                        // transport failure json stays null and the current list is left showing.
                        if (json != null) {
                            StringWrapper stringWrapper = JSON.isValidObject(json) ? JSON.parseObject(json, StringWrapper.class) : null;
                            win_lv.setVisibility(View.GONE);
                            win_src.setVisibility(View.VISIBLE);
                        }
                        // A failed pull-up asks for the same page again next time.
                        if (pageNo > 1) {
                            pageNo--;
                        }


                    }

                    @Override
                    public void onResponse(WinPrizeWrapper response) {
                        // Restores the list and hides the placeholder, undoing any earlier error
                        // or empty state.
                        win_lv.setVisibility(View.VISIBLE);
                        win_src.setVisibility(View.GONE);
                        win_lv.onRefreshComplete();
                        // data is null only after a pull-down or reset, so that case starts the
                        // list from this page. For example, with 10 rows already shown, a page of
                        // 10 more brings the list to 20 rows.
                        if (data == null) {
                            data = response.getMsg().getData();
                        } else {
                            data.addAll(response.getMsg().getData());
                        }
                        adapter.setData(data);
                        // An empty first page, or an empty list overall, hides the list and shows
                        // the placeholder image.
                        boolean empty = data.isEmpty();
                        if (!empty) {
                            adapter.setData(data);
                        } else {
                            win_lv.setVisibility(View.GONE);
                            win_src.setVisibility(View.VISIBLE);
                        }

                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
