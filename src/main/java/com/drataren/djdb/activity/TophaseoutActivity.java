/*
 * Shows a paged history list that loads from a URL passed in by the calling screen, and opens a
 * detail screen when a row is tapped. Pulling down reloads from the first page, and pulling up
 * appends the next page. Both gestures go through getData, which fills the shared data list and
 * hands it to the adapter. The first load runs on its own once the list header has been measured
 * in onResume. The pageNo and data fields carry paging state between the refresh handlers and the
 * network callbacks.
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

import com.google.gson.Gson;
import com.drataren.djdb.R;
import com.drataren.djdb.adapter.PhaseListViewAdapter;
import com.drataren.djdb.utils.Logs;
import com.drataren.djdb.wrapper.HistorywinWrapper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class TophaseoutActivity extends Activity implements View.OnClickListener {

    /**
     * Holds the 1-based page that getData requests. Pull-up increments it, pull-down resets it to
     * 1, and a failed load above page 1 steps it back.
     */
    int pageNo = 1;
    int count = 0;

    String histroyUrl;
    String headtitle;
    PullToRefreshListView phaseLv;
    String detail;
    PhaseListViewAdapter adapter;
    RelativeLayout header_re;
    ImageView header_img, ps_awjl;
    TextView header_tv_title;
    TextView header_tv_stitle;
    /**
     * Holds the rows gathered across pages. Null means nothing has loaded since the last reset, so
     * the next response replaces the list instead of appending to it. Item clicks read from it by
     * index.
     */
    List<HistorywinWrapper.MsgBean.DataBean> data;
    /**
     * Holds the raw text of the last response body.
     */
    String json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tophaseout);
        initView();
        initListView();
    }

    private void initListView() {
        // The adapter starts with no rows; after each response getData passes it the whole
        // accumulated list.
        adapter = new PhaseListViewAdapter(this, null);
        phaseLv.setAdapter(adapter);
    }

    //初始化视图
    private void initView() {
        phaseLv = (PullToRefreshListView) findViewById(R.id.phase_lv);
        header_re = (RelativeLayout) findViewById(R.id.header_re);
        header_img = (ImageView) findViewById(R.id.header_img);
        header_tv_title = (TextView) findViewById(R.id.header_tv_title);
        header_tv_stitle = (TextView) findViewById(R.id.header_tv_stitle);
        ps_awjl = (ImageView) findViewById(R.id.ps_awjl);
        header_tv_stitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         *  获取跳转页传过来的正确的请求网址
         */
        Bundle bundle = getIntent().getExtras();
        // The extras must be present. histroyUrl must already carry a query string, because
        // getData appends "&pageNo=" to it.
        histroyUrl = bundle.getString("histroyUrl");
        headtitle = bundle.getString("headtitle");

        //设置上拉下拉模式
        phaseLv.setMode(PullToRefreshBase.Mode.BOTH);
        header_img.setVisibility(View.GONE);
        // The arguments (false, true) pick only the footer loading layout, so these labels apply
        // to pull-up.
        ILoadingLayout proxy = phaseLv.getLoadingLayoutProxy(false, true);
        proxy.setPullLabel("这个是上拉加载喔！");
        proxy.setRefreshingLabel("我正在上拉加载喔！");
        proxy.setReleaseLabel("我已经完成了上拉加载了！");

        // 给列表设置刷新回调
        phaseLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                phaseLv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Both checks leave pageNo at 1 and data at null, so the response that
                        // follows replaces the whole list.
                        if (pageNo != 1) {
                            data = null;
                            pageNo = 1;
                        }
                        if (pageNo == 1 && data != null) {
                            data = null;
                        }
                        getData();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                phaseLv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with pages 1 and 2 loaded, pull-up asks for page 3. If that
                        // request fails, onError puts pageNo back to 2.
                        pageNo++;
                        getData();
                    }
                }, 500);
            }
        });

        header_tv_stitle.setText(headtitle);
        header_tv_title.setText("往期揭晓");
        header_re.setOnClickListener(this);
        //跳转页面
        phaseLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item id is used directly as an index into data, so it must equal the row's
                // position in that list.
                int id1 = (int) id;        //id强制类型转换
                detail = data.get(id1).getDetail();
               Logs.e("Msg", detail);
                //跳转页面
                Intent intent = new Intent(TophaseoutActivity.this, ProductsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("detail", detail);
                bundle.putInt("type", 1);
                bundle.putInt("numbertype", 2);
                bundle.putString("id", data.get(id1).getUid() + "");
                // Passes this screen's own title text on to the detail screen.
                bundle.putString("headtitle", header_tv_title.getText().toString());
                intent.putExtras(bundle);
                Logs.e("Msg", "TophaseActivity" + detail);
                TophaseoutActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 进入界面时,主动刷新一次
        phaseLv.mHeaderLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Log.e("onPreDraw", "onPreDraw" + phaseLv.mHeaderLayout.getHeight());
                if (phaseLv.mHeaderLayout.getHeight() > 0) {
                    phaseLv.mHeaderLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    phaseLv.setRefreshing(true);
                }
                // Returning false skips each frame drawn while the header is still unmeasured.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_re:
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tophaseout, menu);
        return true;
    }

    //数据
    private void getData() {
        // Example: with pageNo 2 the request URL is histroyUrl + "&pageNo=2". Read, connect and
        // write timeouts are each 10 seconds.
        OkHttpUtils
                .get()
                .url(histroyUrl + "&pageNo=" + pageNo)
                .build()
                .readTimeOut(10000L)
                .connTimeOut(10000L)
                .writeTimeOut(10000L)
                .execute(new Callback<HistorywinWrapper>() {
                    @Override
                    public HistorywinWrapper parseNetworkResponse(Response response) throws Exception {
                        // Keeps the body text in json, then maps it with Gson onto the wrapper
                        // that onResponse receives.
                        json = response.body().string();
                        Logs.e("HistorywinWrapper", json);
                        return new Gson().fromJson(json, HistorywinWrapper.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Stops the refresh indicator on failure as well as on success.
                        phaseLv.onRefreshComplete();
                        // Page 1 is never decremented, so pageNo does not drop below 1.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                    }

                    @Override
                    public void onResponse(HistorywinWrapper response) {
                        phaseLv.onRefreshComplete();
                        Logs.e("Msg", response + "你好");
                        // Null here means the first page or a pull-down reset, so the received
                        // list is adopted. Otherwise the new page is appended.
                        if (data == null) {
                            data = response.getMsg().getData();
                        } else {
                            data.addAll(response.getMsg().getData());
                        }
                        // An empty result hides the list and shows the ps_awjl image in its place.
                        if (data.size() == 0) {
                            ps_awjl.setVisibility(View.VISIBLE);
                            phaseLv.setVisibility(View.GONE);
                        }
                        adapter.setData(data);
                    }
                });
    }
}
