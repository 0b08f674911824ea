/*
 * Shows a user's profile header and two paged record lists, switched by two buttons, in one
 * pull-to-refresh list. Each pull-down, including the automatic one started from onResume once the
 * list header has been measured, calls getData. getData loads the profile, stores the two record
 * URLs it returns and then calls get_record for the current tab. Each pull-up raises that tab's
 * page number and calls get_record again. Both tabs share one adapter: index picks the slot in
 * data and pageNo, num tells the adapter which kind of record it shows, and a null slot means the
 * tab has not been loaded.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.adapter.QrecordListViewAdapter;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.impl.CallBackListener;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.Logs;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.BillsWrapper;
import com.drataren.djdb.wrapper.BillsWrapper.MsgBean.DataBean;
import com.drataren.djdb.wrapper.CartWrapper;
import com.drataren.djdb.wrapper.PersonalWrapper;
import com.drataren.djdb.wrapper.StringWrapper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 个人中心
 *
 */
public class PersonActivity extends Activity implements OnClickListener, CallBackListener {

    private TextView person_id;
    ImageView person_head, person_zw, header_img;
    RelativeLayout header_re;
    private TextView person_name;
    TextView header_tv_stitle, header_tv_title;
    Button qdbtn;
    Button zjbtn;
    List<Button> list;
    /**
     * One slot per tab: slot 0 for the qd_btn tab and slot 1 for the zj_btn tab. A null slot marks
     * a tab whose first page has not arrived, which both get_record and translateRecord test.
     */
    List<List<DataBean>> data = new ArrayList<List<DataBean>>();
    List<DataBean> data1;
    List<DataBean> data2;
    /**
     * Record URL of the current tab, read by pull-up paging and by getData once the profile has
     * loaded.
     */
    private String url;
    /**
     * Next page to request for each tab, indexed like data; both tabs start at page 1.
     */
    private Integer[] pageNo = {1, 1};
    PullToRefreshListView dlv;
    QrecordListViewAdapter qrecordListViewAdapter;
    private ImageLoader imageLoader;
    /**
     * Selected tab, 0 or 1, used as the slot into data and pageNo.
     */
    private int index = 0;
    /**
     * Record kind passed to the adapter with each setData: 1 for the first tab, 2 for the second.
     */
    private int num = 1;
    private String uid;
    String headtitle;
    /**
     * Both are set only by getData from the profile response.
     */
    private String winbills_url;
    private String bills_url;
    TextView gouwuchenum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_person);
        imageLoader = ImageLoader.getInstance();
        Bundle bundle = getIntent().getExtras();
        // The extras must carry uid, which is sent with the profile request, and headtitle, which
        // is shown as the back label.
        uid = bundle.getString("uid");
        headtitle = bundle.getString("headtitle");
        initView();
        // Lets the adapter report back through onCallBack, which refreshes the cart badge.
        qrecordListViewAdapter.setCallbackListener(PersonActivity.this);
    }

    /**
     * 初始化按钮
     */
    public void initBtnView() {
        list = new ArrayList();
        // qd_btn starts selected to match index 0, and the tags 1 and 2 let onClick's loop match
        // each button with the clicked view.
        qdbtn.setSelected(true);
        list.add(qdbtn);
        list.add(zjbtn);
        qdbtn.setTag(1);
        zjbtn.setTag(2);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Both adds put null, because data1 and data2 are never assigned, so each tab starts
        // unloaded and the adapter is built with no list.
        data.add(data1);
        data.add(data2);
        dlv = (PullToRefreshListView) findViewById(R.id.qdrecord);
        qdbtn = (Button) findViewById(R.id.qd_btn);
        zjbtn = (Button) findViewById(R.id.zj_btn);
        person_zw = (ImageView) findViewById(R.id.person_zw);
        qrecordListViewAdapter = new QrecordListViewAdapter(PersonActivity.this, data.get(index));
        header_img = (ImageView) findViewById(R.id.header_img);
        header_re = (RelativeLayout) findViewById(R.id.header_re);
        gouwuchenum = (TextView) findViewById(R.id.gouwuchenum);
        initcarNumber();
        initBtnView();
        dlv.setAdapter(qrecordListViewAdapter);
        // BOTH enables pull-down to reload and pull-up to fetch the next page. The labels below
        // change only the pull-up footer, because the proxy is requested for the end layout.
        dlv.setMode(Mode.BOTH);
        ILoadingLayout loadingLayoutProxy = dlv.getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setPullLabel("这个是上拉加载喔！");

        loadingLayoutProxy.setRefreshingLabel("我正在上拉加载喔！");

        loadingLayoutProxy.setReleaseLabel("我已经完成了上拉加载了！");

        dlv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                dlv.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Resets the current tab to page 1 and clears its slot before getData
                        // runs. For example, tab 1 at page 3 goes back to page 1 with a null slot,
                        // so get_record's onResponse sets the slot instead of appending to it.
                        if (pageNo[index] != 1) {
                            data.set(index, null);
                            pageNo[index] = 1;
                        }
                        if (data.get(index) != null) {
                            data.set(index, null);
                        }
                        getData();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                dlv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page is raised before the request. get_record's onError lowers it
                        // again on failure, so the same page is asked for next time.
                        pageNo[index]++;
                        get_record(url);
                    }
                }, 500);
            }
        });


        person_head = (ImageView) findViewById(R.id.person_head);
        header_tv_title = (TextView) findViewById(R.id.header_tv_title);
        header_tv_stitle = (TextView) findViewById(R.id.header_tv_stitle);
        person_name = (TextView) findViewById(R.id.person_name);
        person_id = (TextView) findViewById(R.id.person_id);
        header_tv_stitle.setText(headtitle);
        header_tv_title.setText("个人中心");
        dlv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The item id is used as the position in the current tab's list.
                int position = (int) id;
                Intent intent = new Intent(PersonActivity.this, ProductsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("detail", data.get(index).get(position).getDetail());
                bundle.putString("status", "" + data.get(index).get(position).getStatus());
                // Status 0 sends numbertype 1 and any other status sends 2; the id is passed the
                // same way in both branches.
                if (data.get(index).get(position).getStatus() == 0) {
                    bundle.putInt("numbertype", 1);
                    bundle.putString("id", "" + data.get(index).get(position).getId());
                } else {
                    bundle.putInt("numbertype", 2);
                    bundle.putString("id", "" + data.get(index).get(position).getId());
                }
                bundle.putInt("open_secs", data.get(index).get(position).getOpen_secs());
                bundle.putString("headtitle", header_tv_title.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        qdbtn.setOnClickListener(this);
        zjbtn.setOnClickListener(this);
        header_img.setOnClickListener(this);
        header_tv_stitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 切换记录，刷新listView
     */
    private void translateRecord() {
        // Shows the list, hides the placeholder and gives the adapter the selected tab's list. If
        // that tab has never loaded, a refresh is started from code. PULL_FROM_START is set first
        // so it runs as a pull-down, which resets paging and calls getData, and BOTH is restored
        // afterwards.
        dlv.setVisibility(View.VISIBLE);
        person_zw.setVisibility(View.GONE);
        qrecordListViewAdapter.setData(data.get(index), num);
        if (data.get(index) == null) {
            dlv.setMode(Mode.PULL_FROM_START);
            dlv.setRefreshing(true);
            dlv.setMode(Mode.BOTH);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qd_btn:
                // Each tab sets its URL, slot and record kind before translateRecord reads them.
                url = bills_url;
                index = 0;
                num = 1;
                translateRecord();
                break;
            case R.id.zj_btn:
                url = winbills_url;
                index = 1;
                num = 2;
                translateRecord();
                break;
            case R.id.header_img:
                Intent it1 = new Intent(this, MainActivity.class);
                it1.putExtra("num", 3);
                startActivity(it1);
                finish();
                break;

            default:
                break;
        }
        // Marks selected only the button whose tag is the clicked view's tag. The Integer tags 1
        // and 2 are autoboxed from cached values, so the reference comparison matches each button
        // with itself.
        for (Button btn : list) {
            if (v.getTag() != btn.getTag()) {
                btn.setSelected(false);
            } else {
                btn.setSelected(true);
            }
        }
    }

    /**
     * 初始化文字
     */
    private void initcarNumber() {
        // Reads the cart cached under the key cart. The badge is shown with the item count only
        // when that cart exists and holds at least one item; otherwise the view is left as it was.
        CartWrapper cartWrapper = (CartWrapper) ACache.get(this).getAsObject("cart");
        if (cartWrapper != null) {
            if (cartWrapper.getGoods().size() != 0) {
                gouwuchenum.setVisibility(View.VISIBLE);
                gouwuchenum.setText(String.valueOf(cartWrapper.getGoods().size()));
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Adds a pre-draw listener on every resume. It waits until the list header has a height,
        // then removes itself and starts a refresh so the header indicator can be shown. Returning
        // false cancels each draw pass it sees.
        dlv.mHeaderLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        Log.e("onPreDraw", "onPreDraw" + dlv.mHeaderLayout.getHeight());
                        if (dlv.mHeaderLayout.getHeight() > 0) {
                            dlv.mHeaderLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                            dlv.setRefreshing(true);
                        }
                        return false;
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.person, menu);
        return true;
    }

    /**
     * 初始化数据
     */
    public void getData() {
        // Requests the profile for uid with 10-second timeouts. A successful answer fills the
        // header and then calls get_record, so every pull-down reloads both the profile and the
        // current tab's records.
        OkHttpUtils.get().url(MyURL.getURL(MyURL.PERSONAL, this) + "&uid=" + uid)
                .build().readTimeOut(1000 * 10)
                .connTimeOut(1000 * 10)
                .writeTimeOut(1000 * 10)
                .execute(new Callback<PersonalWrapper>() {
                    private String json;

                    @Override
                    public PersonalWrapper parseNetworkResponse(Response response) throws Exception {
                        // Stored in this request's own field so onError can read the server's
                        // message. It stays null when the request failed before a body was read.
                        json = response.body().string();
                        return JSON.parseObject(json, PersonalWrapper.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Ends the spinner, and if a JSON body was read before the failure, shows
                        // its msg as a toast.
                        dlv.onRefreshComplete();
                        if (JSON.isValidObject(json)) {
                            StringWrapper stringWrapper = JSON.parseObject(json, StringWrapper.class);
                            Toast.makeText(getApplicationContext(), stringWrapper.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onResponse(PersonalWrapper response) {
                        PersonalWrapper.MsgBean msgBean = response.getMsg();
                        String head_picture = msgBean.getHead_picture();
                        MyUtils utils = new MyUtils();
                        DisplayImageOptions options = utils.getSimpleOptions();
                        imageLoader.displayImage(head_picture, person_head, options);
                        String nickname = msgBean.getNickname();
                        person_name.setText(nickname);
                        String uid = msgBean.getUid();
                        person_id.setText(uid);
                        winbills_url = msgBean.getWinbills_url();
                        bills_url = msgBean.getBills_url();
                        Log.e("name", winbills_url);
                        Logs.e("name", bills_url);
                        // When no tab URL has been chosen yet, the first tab's bills_url is used.
                        if (TextUtils.isEmpty(url)) {
                            url = bills_url;
                            get_record(url);
                        } else {
                            get_record(url);
                        }

                    }
                });
    }

    /**
     * 获取记录
     **/
    public void get_record(String url) {
        // The tab this request is for; the user may switch tabs before it is answered.
        final int index = this.index;
        // The page is joined with an ampersand, so url must already carry a query string.
        OkHttpUtils.get().url(url + "&pageNo=" + pageNo[index])
                .build().readTimeOut(1000 * 10)
                .connTimeOut(1000 * 10)
                .writeTimeOut(1000 * 10)
                .execute(new Callback<BillsWrapper>() {
                    private String json;

                    @Override
                    public BillsWrapper parseNetworkResponse(Response response) throws Exception {
                        json = response.body().string();
                        Log.e("json", json);
                        return JSON.parseObject(json, BillsWrapper.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        dlv.onRefreshComplete();
                        if (JSON.isValidObject(json)) {
                            StringWrapper stringWrapper = JSON.parseObject(json, StringWrapper.class);
                            Toast.makeText(getApplicationContext(), stringWrapper.getMsg(), Toast.LENGTH_SHORT).show();
                            // Only a failed first page of the tab still on screen replaces the
                            // list with the person_zw placeholder. A failed later page, or a reply
                            // for a tab the user has already left, leaves the view unchanged.
                            if (pageNo[index] == 1 && index == PersonActivity.this.index) {
                                qrecordListViewAdapter.setData(null, num);
                                dlv.setVisibility(View.GONE);
                                person_zw.setVisibility(View.VISIBLE);
                            }
                        }
                        // A failed pull-up asks for the same page again next time.
                        if (pageNo[index] > 1) {
                            pageNo[index]--;
                        }
                    }

                    @Override
                    public void onResponse(BillsWrapper response) {
                        dlv.onRefreshComplete();
                        //判断第一次加载数据
                        if (data.get(index) == null) {
                            data.set(index, response.getMsg().getData());
                        } else {
                            data.get(index).addAll(response.getMsg().getData());
                        }
                        if (index == PersonActivity.this.index) {
                            qrecordListViewAdapter.setData(data.get(index), num);
                        }

                    }
                });
    }

    @Override
    public void onCallBack(String name) {
        // Called by the adapter; re-reads the cached cart to update the badge.
        initcarNumber();
    }

}
