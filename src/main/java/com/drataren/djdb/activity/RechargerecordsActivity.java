/*
 * Shows the user's recharge records in a pull-to-refresh list, paged by pageNo. onResume starts a
 * refresh once the list header has been measured. A pull-down resets to page 1 and drops the list,
 * and a pull-up raises the page; both then call get_show_money, which sends the stored cookie and
 * appends each non-empty page to data. An empty first page shows the rechar_src placeholder
 * instead of the list, and the back label finishes the activity.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.adapter.RechargerecordsAdapter;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.ShowMoneyWrapper;
import com.drataren.djdb.wrapper.ShowMoneyWrapper.MsgBean.MoneyRecBean;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 充值记录
 */
public class RechargerecordsActivity extends Activity implements OnClickListener {
    /**
     * Null until the first non-empty page arrives; that list is kept, and later pages are appended
     * to it.
     */
    private List<MoneyRecBean> data;
    private TextView header_tv_title;
    private TextView header_stitle;
    RelativeLayout header_re;
    ImageView header_img;
    RechargerecordsAdapter adapter;
    private PullToRefreshListView records_lv;
    /**
     * Page to request next. After a failed or empty pull-up it is set back to the last page that
     * was asked for before it.
     */
    private int pageNo = 1;
    ImageView rechar_src;
    String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rechargerecords);

        Intent intent = getIntent();
        user_id = intent.getStringExtra("user_id");
        initview();
        initListView();
        header_tv_title.setText("充值记录");

        // BOTH enables both the reload gesture and the next-page gesture. The labels below change
        // only the pull-up footer.
        records_lv.setMode(Mode.BOTH);
        ILoadingLayout loadingLayoutProxy = records_lv.getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setPullLabel("这是上拉加载哦！");

        loadingLayoutProxy.setRefreshingLabel("我正在上拉加载哦！");

        loadingLayoutProxy.setReleaseLabel("我已经完成上拉加载了！");


        records_lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {


            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                records_lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Returns to page 1 with no list, so the response replaces data instead of
                        // appending. For example, page 4 becomes page 1 and data becomes null.
                        if (pageNo != 1) {
                            data = null;
                            pageNo = 1;
                        }
                        if (pageNo == 1 && data != null) {
                            data = null;
                        }
                        get_show_money();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                records_lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Raised before the request, so the next page is fetched and appended;
                        // lowered again when that page fails or comes back empty.
                        pageNo++;
                        get_show_money();
                    }
                }, 500);
            }
        });
    }

    /**
     * 初始化view
     */
    private void initview() {
        records_lv = (PullToRefreshListView) findViewById(R.id.records_lv);
        header_tv_title = (TextView) findViewById(R.id.header_tv_title);
        header_stitle = (TextView) findViewById(R.id.header_tv_stitle);
        header_re = (RelativeLayout) findViewById(R.id.header_re);
        header_img = (ImageView) findViewById(R.id.header_img);
        rechar_src = (ImageView) findViewById(R.id.rechar_src);
        // Back label; header_img is hidden on this screen, and a click on the label is handled in
        // onClick.
        header_stitle.setText("个人中心");
        header_img.setVisibility(View.GONE);
        header_stitle.setOnClickListener(this);
    }


    /**
     * 初始化ListView
     */
    public void initListView() {
        // data is still null here, so the adapter starts empty; get_show_money gives it the list
        // later through setData.
        adapter = new RechargerecordsAdapter(this, data);
        records_lv.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rechargerecords, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Waits until the list header has a height, then removes itself and starts the first
        // refresh. Returning false cancels each draw pass until then.
        records_lv.mHeaderLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        Log.e("onPreDraw", "onPreDraw" + records_lv.mHeaderLayout.getHeight());
                        if (records_lv.mHeaderLayout.getHeight() > 0) {
                            records_lv.mHeaderLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                            records_lv.setRefreshing(true);
                        }
                        return false;
                    }
                });
    }

    /**
     * 充值记录
     */
    public void get_show_money() {
        // Fetches page pageNo with the saved cookie and 10-second timeouts. The page is joined
        // with an ampersand, so the MyURL address already carries a query string.
        OkHttpUtils.get().url(MyURL.getURL(MyURL.SHOW_MONEY_RECORDS, getApplicationContext()) + "&pageNo=" + pageNo)
                .addHeader("Cookie", MyUtils.getCookie(getApplicationContext()))
                .build().readTimeOut(1000 * 10)
                .connTimeOut(1000 * 10)
                .writeTimeOut(1000 * 10)
                .execute(new Callback<ShowMoneyWrapper>() {
                    @Override
                    public ShowMoneyWrapper parseNetworkResponse(Response response) throws Exception {
                        String json = response.body().string();
                        Log.e("name", json + "====充值记录===");
                        return JSON.parseObject(json, ShowMoneyWrapper.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Ends the spinner and undoes the pull-up's increment. For example, a
                        // failed page 3 sets pageNo back to 2, and the next pull-up asks for page
                        // 3 again.
                        records_lv.onRefreshComplete();
                        if (pageNo > 1) {
                            pageNo--;
                        }
                    }

                    @Override
                    public void onResponse(ShowMoneyWrapper response) {
                        records_lv.onRefreshComplete();
                        // An empty first page shows the rechar_src placeholder instead of the
                        // list. An empty later page changes nothing on screen and is asked for
                        // again on the next pull-up.
                        boolean empty = response.getMsg().getMoney_rec().isEmpty();
                        if (!empty) {
                            records_lv.setVisibility(View.VISIBLE);
                            rechar_src.setVisibility(View.GONE);
                            if (data == null) {
                                data = response.getMsg().getMoney_rec();
                            } else {
                                data.addAll(response.getMsg().getMoney_rec());
                            }
                            adapter.setData(data);
                        } else {
                            if (pageNo == 1) {
                                records_lv.setVisibility(View.GONE);
                                rechar_src.setVisibility(View.VISIBLE);
                            } else {
                                pageNo--;
                            }
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // Only the back label is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.header_tv_stitle:
                finish();
                break;

            default:
                break;
        }

    }
}
