/*
 * Shows the user's grab-order records in a pull-to-refresh list split into three filters, each
 * with its own cached list and page counter indexed by status (0, 1, 2). Pulling down reloads page
 * 1 of the current filter, and pulling up fetches the next page. getData sends the request, and
 * onResponse either stores or appends the rows before handing them to the adapter. Switching
 * filters shows that filter's cached rows and only triggers a refresh when it has none yet. The
 * adapter calls back through onCallBack to update the cart badge or reload the current filter.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.adapter.Grab_SingleAdapter;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.impl.CallBackListener;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.CartWrapper;
import com.drataren.djdb.wrapper.QiangDanWrapper;
import com.drataren.djdb.wrapper.StringWrapper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class Grab_singleActivity extends Activity implements View.OnClickListener, CallBackListener {
    private PullToRefreshListView grab_lv;
    private Button grab_all;
    private Button grab_ing;
    private Button grab_old;
    private ImageView header_img;
    private TextView header_tv_title;
    private TextView header_stitle;
    RelativeLayout header_re;
    private Grab_SingleAdapter adapter;
    private boolean isRefreshing = false;
    private TextView gouwuchenum;
    private ImageView gs_awjl;
    private String json = "";//查询出来的json
    /**
     * Next page to request for each filter, indexed by status; every filter starts at page 1.
     */
    private Integer[] page_list = new Integer[]{1, 1, 1};
    View view;
    private List<Button> list;
    List<QiangDanWrapper.MsgBean.DataBean> data1;
    List<QiangDanWrapper.MsgBean.DataBean> data2;
    List<QiangDanWrapper.MsgBean.DataBean> data3;
    /**
     * One slot per filter, filled by initBtnList; a null slot means that filter has not been
     * loaded since its last reset, and getData replaces rather than appends into it.
     */
    List<List<QiangDanWrapper.MsgBean.DataBean>> data = new ArrayList<>();
    private int pageNo = 1;
    private int status = 0;//当前选中的记录类型，对应三个筛选按钮(0,1,2)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_grab_single);
        // Order matters: initBtnList needs the buttons found by initview, and initAdapter reads
        // data.get(status), which throws if initBtnList has not yet added the three slots.
        initview();
        initBtnList();
        initAdapter();
        header_img.setVisibility(View.VISIBLE);
        header_tv_title.setText("抢单记录");
        grab_lv.setAdapter(adapter);
        grab_lv.setMode(PullToRefreshBase.Mode.BOTH);
        // Only the footer (pull-up) loading labels are customised here; the header keeps the
        // library defaults.
        ILoadingLayout endLabels = grab_lv
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("这是上拉加载哦!"); // 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("我正在上拉加载哦!"); // 刷新时
        endLabels.setReleaseLabel("我已经完成上拉加载了");
        grab_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After a 500 ms delay, the current filter goes back to page 1 and its cached list
                // is dropped, so the reply replaces the rows instead of being appended to them.
                grab_lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (page_list[status] != 1) {
                            data.set(status, null);
                            page_list[status] = 1;
                        }
                        if (data.get(status) != null)
                            data.set(status, null);
                        getData();
                    }
                }, 500);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                grab_lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Moves to the next page before the request; onError steps it back if that
                        // page fails.
                        page_list[status]++;
                        getData();
                    }
                }, 500);
            }
        });
        grab_all.setOnClickListener(Grab_singleActivity.this);
        grab_ing.setOnClickListener(Grab_singleActivity.this);
        grab_old.setOnClickListener(Grab_singleActivity.this);
        header_img.setOnClickListener(Grab_singleActivity.this);
        adapter.setCallbackListener(this);
    }


    public void initAdapter() {
        adapter = new Grab_SingleAdapter(this, data.get(status));
        grab_lv.setAdapter(adapter);
    }

    private void initview() {
//      下拉列表
        grab_lv = (PullToRefreshListView) findViewById(R.id.grab_lv);
        grab_all = (Button) findViewById(R.id.grab_all);
        grab_ing = (Button) findViewById(R.id.grab_ing);
        grab_old = (Button) findViewById(R.id.grab_old);
//         头部
        header_img = (ImageView) findViewById(R.id.header_img);
        header_tv_title = (TextView) findViewById(R.id.header_tv_title);
        header_stitle = (TextView) findViewById(R.id.header_tv_stitle);
        header_re = (RelativeLayout) findViewById(R.id.header_re);
        gs_awjl = (ImageView) findViewById(R.id.gs_awjl);
        gouwuchenum = (TextView) findViewById(R.id.gouwuchenum);
        header_stitle.setText("个人中心");
//        查看购物车的数量
        initcarNumber();
        header_stitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
//        单条记录的点击事件
        grab_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the row id rather than the list position as the index into the current
                // filter's rows.
                position = (int) id;
                Intent intent = new Intent(Grab_singleActivity.this, ProductsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("detail", data.get(status).get(position).getDetail());
                bundle.putString("status", data.get(status).get(position).getStatus() + "");
                // Status 0 sends numbertype 1 and status 1 sends 2; for any other status no
                // numbertype is put in the bundle.
                if (data.get(status).get(position).getStatus() == 0) {
                    bundle.putInt("numbertype", 1);
                } else if (data.get(status).get(position).getStatus() == 1) {
                    bundle.putInt("numbertype", 2);
                }
                bundle.putString("id", data.get(status).get(position).getId() + "");
                bundle.putInt("open_secs", data.get(status).get(position).getOpen_secs());
                bundle.putString("headtitle", header_tv_title.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        header_stitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private BaseAdapter getAdapter() {
        adapter = new Grab_SingleAdapter(this, null);
        return adapter;
    }


    public void initBtnList() {
        list = new ArrayList<>();
        grab_all.setSelected(true);
        list.add(grab_all);
        list.add(grab_ing);
        list.add(grab_old);
        // The tags 1 to 3 let onClick decide which button stays highlighted.
        grab_all.setTag(1);
        grab_ing.setTag(2);
        grab_old.setTag(3);
        data.add(data1);
        data.add(data2);
        data.add(data3);
    }


    /**
     * 初始化购物车物品的数量
     */
    private void initcarNumber() {
        // Reads the cart cached under "cart"; the badge is shown only for a non-empty cart, and it
        // is never hidden here when the cart is empty or missing.
        CartWrapper cartWrapper = (CartWrapper) ACache.get(this).getAsObject("cart");
        if (!(cartWrapper == null)) {
            if (!(cartWrapper.getGoods().size() == 0)) {
                gouwuchenum.setVisibility(View.VISIBLE);
                gouwuchenum.setText(cartWrapper.getGoods().size() + "");
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.grab_single, menu);
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.grab_all:
                status = 0;
                translateRecord();
                break;
            case R.id.grab_ing:
                status = 1;
                translateRecord();
                break;
            case R.id.grab_old:
                status = 2;
                translateRecord();
                break;
            // Returns num = 3 to the calling activity and closes this screen.
            case R.id.header_img:
                Intent intent = new Intent();
                intent.putExtra("num", 3);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
        // Highlights only the button whose tag matches the clicked view and clears the others.
        for (Button btn : list) {
            if (v.getTag() != btn.getTag()) {
                btn.setSelected(false);
            } else {
                btn.setSelected(true);
            }
        }
    }

    //    头部布局绘制完成后自动触发一次刷新
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume. It waits until the header layout has a height before triggering
        // the refresh, so the loading header can be shown, and then removes itself so the refresh
        // happens once per resume.
        grab_lv.mHeaderLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (grab_lv.mHeaderLayout.getHeight() > 0) {
                    grab_lv.mHeaderLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    grab_lv.setRefreshing(true);
                }
                // Returning false cancels the current drawing pass.
                return false;
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //    请求数据
    public void getData() {
        // The filter this request is for; the user may pick another before it is answered.
        final int status = this.status;
        OkHttpUtils.get()
                .url(MyURL.getURL(MyURL.QIANGDAN, getApplicationContext()) + "&pageNo=" + page_list[status] + "&status=" + status)
                .addHeader("Cookie", MyUtils.getCookie(getApplicationContext()))
                .build()
                .readTimeOut(10000).connTimeOut(10000).writeTimeOut(10000)
                .execute(new Callback<QiangDanWrapper>() {
                    @Override
                    public QiangDanWrapper parseNetworkResponse(Response response) throws Exception {
                        // The body is kept in the json field so that onError can read it when
                        // parsing fails.
                        json = response.body().string();
                        Log.e("name", "抢单记录哈哈哈" + json);
                        return JSON.parseObject(json, QiangDanWrapper.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        grab_lv.onRefreshComplete();
                        // "-1" is set by onResponse when the server reports no records left, so a
                        // failure after the last page shows the no-more-records toast.
                        if (json.equals("-1")) {
                            Toast.makeText(Grab_singleActivity.this, "没有记录了!", Toast.LENGTH_SHORT).show();
                        } else {
                            // Shows the server's message only when the body is a valid JSON
                            // object.
                            StringWrapper stringWrapper = JSON.isValidObject(json) ? JSON.parseObject(json, StringWrapper.class) : null;
                            if (stringWrapper != null) {
                                Toast.makeText(Grab_singleActivity.this, stringWrapper.getMsg(), Toast.LENGTH_SHORT).show();
                            }
//                            状态显示
                            if (page_list[status] == 1 && status == Grab_singleActivity.this.status) {
                                gs_awjl.setVisibility(View.VISIBLE);
                                grab_lv.setVisibility(View.GONE);
                            }
                        }
                        // A failed pull-up asks for the same page again next time.
                        if (page_list[status] > 1)
                            page_list[status]--;
                    }

                    @Override
                    public void onResponse(QiangDanWrapper response) {
                        // A leftCount of -1 marks that no records are left after this page.
                        if (response.getMsg().getLeftCount() == -1) {
                            json = "-1";
                        }
                        grab_lv.onRefreshComplete();
                        gs_awjl.setVisibility(View.GONE);
                        grab_lv.setVisibility(View.VISIBLE);
                        // A null slot means page 1 after a reset, so this page becomes the list;
                        // otherwise the page is appended. For example, after pages 1 and 2 of 10
                        // rows each, the slot holds 20 rows.
                        if (data.get(status) == null)
                            data.set(status, response.getMsg().getData());
                        else
                            data.get(status).addAll(response.getMsg().getData());

                        // Rows for a filter the user has left are still cached, but they are not
                        // shown.
                        if (status == Grab_singleActivity.this.status)
                            adapter.setData(data.get(status));
                    }
                });
    }

    @Override
    public void onCallBack(String type) {
        // Called from the adapter. "购物车" only refreshes the cart badge. Any other type reloads the
        // current filter from page 1.
        if (type.equals("购物车")) {//更新购物车
            initcarNumber();
        } else {//刷新页面
            data.set(status, null);
            page_list[status] = 1;
            getData();
        }
    }

    //    转换状态
    private void translateRecord() {
        grab_lv.setVisibility(View.VISIBLE);
        gs_awjl.setVisibility(View.GONE);
        // Shows the cached rows at once, or null when the filter has not been loaded.
        adapter.setData(data.get(status));
        if (data.get(status) == null) {
            // The mode is briefly limited to pulling from the start so that the triggered refresh
            // runs as a pull-down, which loads page 1. Both directions are then allowed again.
            grab_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            grab_lv.setRefreshing(true);
            grab_lv.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }
}
