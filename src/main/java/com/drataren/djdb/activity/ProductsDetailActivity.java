/*
 * Shows one product's detail or reveal page, loaded from the URL passed in the "detail" extra. The
 * numbertype extra picks the layout that initView sets up and also the loader: 1 uses getHomeData,
 * and any other value uses getData. Both loaders copy response values into fields, draw the page
 * and then chain into getRecordsData, which pages the participation records into the list. Loads
 * run through the pull-to-refresh scroll view: onResume starts a refresh, pull-down reloads page
 * one and pull-up fetches the next page, with pageNo and data shared between the loaders and
 * getRecordsData. Click handlers read fields such as uid, user_id, histroyUrl and goBuy, so those
 * values stay null until a load has completed.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.drataren.djdb.R;
import com.drataren.djdb.adapter.AdvViewpagerAdapter;
import com.drataren.djdb.adapter.ChankanAdapter;
import com.drataren.djdb.adapter.PrizeListViewAdapter;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.impl.TimeOverListener;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.Logs;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.view.MyListView;
import com.drataren.djdb.view.RushBuyCountDownTimerView;
import com.drataren.djdb.wrapper.AllRecordsWrapper;
import com.drataren.djdb.wrapper.CartWrapper;
import com.drataren.djdb.wrapper.DetailWapper;
import com.drataren.djdb.wrapper.HomeWrapper;
import com.drataren.djdb.wrapper.SearchNumWrapper;
import com.drataren.djdb.wrapper.StringWrapper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Serves as the click listener for every button and row registered in initView; onClick dispatches
 * on the view id.
 */
public class ProductsDetailActivity extends Activity implements View.OnClickListener {
    private Button btn_add;
    private Button btn_buy;
    View view;
    TextView dialog_title;
    TextView dialog_number;
    Button dialog_submit;
    GridView dialog_gv;
    /**
     * Built once by initPopupWindow and reused after that; it stays null until the first
     * lucky-number search succeeds.
     */
    PopupWindow popupWindow;
    /**
     * One indicator dot per banner page. onCreate sizes it to three entries, and onPageSelected
     * indexes it by page position.
     */
    private ImageView[] ivAdvPoints;
    private ViewPager advViewPager;
    private AdvViewpagerAdapter advAdapter;
    private List<String> advImgs;
    /**
     * Request URL from the "detail" extra, fetched by both getData and getHomeData. The
     * products_liji click opens a new instance of this activity with goBuy in this role.
     */
    String detail;
    TextView pdetailname, pdetailnum, pdetailremain, prize_name, prize_number, prize_time, luckynum, products_hotqi, gouwuchenum;
    ProgressBar pdetailpb;
    Button products_liji, luckybtn;
    /**
     * Numbers shown in the popup grid. getSearchnumData replaces this list with the response list,
     * and closing the popup by its button or by any dismiss clears it.
     */
    List<Integer> list = new ArrayList<>();
    MyListView prizelv;
    ImageView img, imgview;
    /**
     * Records collected across pages, used by the list adapter and by item clicks. Null means the
     * next records response starts a new list; otherwise each page is appended.
     */
    List<AllRecordsWrapper.MsgBean.DataBean> data;
    ImageView dimg, header_img;
    RelativeLayout rela_tive, ll, above_allrecordes;
    private ACache aCache;
    /**
     * Filled from the load responses, except status, which comes from the intent. Bundle.getString
     * returns null for a missing key, so status can be null despite its "" initializer, and the
     * checks in initView test for null before calling equals.
     */
    String sid, title, user_id, nickname, number, timejx, headPic, uid, id, status = "", thumb, histroyUrl, oldtitle, usercount;
    private String luck_num;
    PrizeListViewAdapter prizeListViewAdapter;
    LinearLayout btn_liji, btn_layout, jiedjs, llay;
    /**
     * total, remaining, already, issue and priority2 are set only by getData and are passed to the
     * cart. type and numbertype come from the intent and read as 0 when the extras lack them.
     */
    int total, remaining, already, issue, type, numbertype, priority2;
    TextView seeprize_number;
    /**
     * goBuy is the newest-issue URL from getHomeData that products_liji opens. houziId is the "id"
     * extra, and getHomeData uses it as the records product id when type is not 1.
     */
    String json, luckNumber, new_qi, goBuy, headtitle, houziId, newrevael;
    /**
     * Search URL for the user's lucky numbers, taken from the user block of either load response;
     * getSearchnumData appends the uid to it.
     */
    private String url;
    RelativeLayout allRecordes;
    RelativeLayout oldReveal;
    PullToRefreshScrollView sv;
    TextView jx_tv, zjx;
    RushBuyCountDownTimerView daojs;
    /**
     * Seconds until the result opens, taken from the last load response. A positive value swaps
     * the winner block for the countdown; until a response arrives it keeps the default 0.
     */
    int open_secs;
    ImageView header_iv_back;
    TextView header_tv_stitle, header_tv_title;
    /**
     * True from the moment onResume starts its refresh until the next pull-down; while it is true
     * the scroll listener leaves above_allrecordes unchanged.
     */
    private boolean isResume;
    /**
     * Records page to request, starting at 1. Pull-up raises it, a failed records request lowers
     * it again, and each detail load resets it to 1.
     */
    int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_products_detail);
        // Allocated before initView, because initView calls initAdvPoint, which fills these three
        // slots.
        ivAdvPoints = new ImageView[3];
        initView();
        // Starting background for the three action buttons. The load responses switch them to the
        // input background: getData does this for the cart pair, and getHomeData for the buy-now
        // button.
        products_liji.setBackgroundResource(R.drawable.enable_btn);
        btn_buy.setBackgroundResource(R.drawable.enable_btn);
        btn_add.setBackgroundResource(R.drawable.enable_btn);
        // Each row opens the profile of that record's user. position indexes data, the same list
        // last handed to the adapter, and the page's own title goes along as headtitle.
        prizelv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProductsDetailActivity.this, PersonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", data.get(position).getUid() + "");
                bundle.putString("headtitle", headtitle);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


    }

    private void initView() {
        // Extras are required here: getExtras returns null when the intent carries none, and the
        // next line would then throw. Missing int extras read as 0, and missing strings as null.
        Bundle bundle = getIntent().getExtras();
        detail = bundle.getString("detail");
        houziId = bundle.getString("id");
        type = bundle.getInt("type");
        status = bundle.getString("status");
        numbertype = bundle.getInt("numbertype");
        newrevael = bundle.getString("newrevael");
        headtitle = bundle.getString("headtitle");
        daojs = (RushBuyCountDownTimerView) findViewById(R.id.daojs);
        btn_add = (Button) findViewById(R.id.products_jianru);
        zjx = (TextView) findViewById(R.id.zjx);
        jx_tv = (TextView) findViewById(R.id.jx_tv);
        btn_buy = (Button) findViewById(R.id.products_goumai);
        btn_add.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
        pdetailname = (TextView) findViewById(R.id.pdetails_name);
        pdetailnum = (TextView) findViewById(R.id.pdetails_num);
        pdetailpb = (ProgressBar) findViewById(R.id.pdetails_pb);
        pdetailremain = (TextView) findViewById(R.id.pdetails_remain);
        prizelv = (MyListView) findViewById(R.id.prize_lv);
        prize_name = (TextView) findViewById(R.id.prize_name);
        allRecordes = (RelativeLayout) findViewById(R.id.allrecordes);
        imgview = (ImageView) findViewById(R.id.imgview);
        oldReveal = (RelativeLayout) findViewById(R.id.old_reveal);
        btn_liji = (LinearLayout) findViewById(R.id.btn_liji);
        products_liji = (Button) findViewById(R.id.products_liji);
        btn_layout = (LinearLayout) findViewById(R.id.btn_layout);
        products_hotqi = (TextView) findViewById(R.id.products_hotqi);
        rela_tive = (RelativeLayout) findViewById(R.id.rela_tive);
        above_allrecordes = (RelativeLayout) findViewById(R.id.above_allrecordes);
        luckybtn = (Button) findViewById(R.id.luckybtn);
        jiedjs = (LinearLayout) findViewById(R.id.jiedjs);
        llay = (LinearLayout) findViewById(R.id.llay);
        ll = (RelativeLayout) findViewById(R.id.ll);
        img = (ImageView) findViewById(R.id.me_civ_photo);
        seeprize_number = (TextView) findViewById(R.id.seeprize_number);
        prize_number = (TextView) findViewById(R.id.prize_number);
        prize_time = (TextView) findViewById(R.id.prize_time);
        dimg = (ImageView) findViewById(R.id.detail_img);
        luckynum = (TextView) findViewById(R.id.luckynum);
        sv = (PullToRefreshScrollView) findViewById(R.id.sv);
        gouwuchenum = (TextView) findViewById(R.id.gouwuchenum);
        // Starts the scroll content at the top before any data is shown.
        sv.getRefreshableView().smoothScrollTo(0, 0);
        // Shows the floating above_allrecordes bar only while the old_reveal row is off screen, so
        // a records header stays reachable after the in-page one scrolls away.
        sv.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Rect scrollBounds = new Rect();
                sv.getHitRect(scrollBounds);
                int y = sv.getScrollY();
                Log.e("On", y + "");
                // Skips negative offsets of the pull-to-refresh wrapper, and also acts only while
                // isResume is clear.
                if (sv.getScrollY() >= 0 && !isResume) {
                    // getLocalVisibleRect overwrites scrollBounds with old_reveal's visible part,
                    // and it returns true if any of that row is on screen.
                    if (oldReveal.getLocalVisibleRect(scrollBounds)) {
                        above_allrecordes.setVisibility(View.GONE);
                    } else {
                        above_allrecordes.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //刷新商品
        sv.setMode(PullToRefreshBase.Mode.BOTH);// 设置刷新模式
        // Proxy for the end layout only (includeStart false, includeEnd true), so these labels
        // apply to pull-up and the pull-down header keeps its defaults.
        ILoadingLayout layout = sv.getLoadingLayoutProxy(false, true);
        layout.setPullLabel("这个是上拉加载喔！");// 刚下拉时，显示的提示
        layout.setRefreshingLabel("我正在上拉加载喔！");// 刷新时
        layout.setReleaseLabel("我已经完成了上拉加载了！");// 下来达到一定距离时，显示的提示
        sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing isResume lets the scroll listener act again. After 500 ms the list is
                // reopened, the arrow is reset and the loader that matches numbertype runs; that
                // loader also resets pageNo and data.
                isResume = false;
                sv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        prizelv.setVisibility(View.VISIBLE);
                        dimg.setImageResource(R.drawable.arrowdown);
                        if (numbertype == 1) {
                            getHomeData();
                        } else {
                            getData();
                        }
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                sv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageNo is raised before the request, so each pull-up fetches the next
                        // page; a failed request lowers it again. getData and getHomeData set it
                        // back to 1.
                        pageNo += 1;
                        getRecordsData();
                    }
                }, 500);
                // Runs at once rather than after the delay, so the list is already visible when
                // the next page arrives.
                if (prizelv.getVisibility() == View.GONE) {
                    prizelv.setVisibility(View.VISIBLE);
                }

            }
        });
        header_iv_back = (ImageView) findViewById(R.id.header_iv_back);
        header_img = (ImageView) findViewById(R.id.header_img);
        header_tv_title = (TextView) findViewById(R.id.header_tv_title);
        header_tv_stitle = (TextView) findViewById(R.id.header_tv_stitle);
        dialog_gv = (GridView) findViewById(R.id.dialog_gv);
        // Pager and dots are set up before any data exists. The pager adapter starts with a null
        // list until a load supplies the photos.
        initAdvViewPager();
        initAdvPoint();
        Logs.e("Msgg", type + "xf");
        // numbertype 1 shows the newest-reveal layout with the buy-now row. numbertype 2 shows the
        // prize layout with the cart count. Any other value skips both branches and keeps the
        // layout defaults.
        if (numbertype == 1) {
            pdetailpb.setVisibility(View.GONE);//进度条
            ll.setVisibility(View.GONE);//个人信息
            imgview.setVisibility(View.GONE);
            btn_liji.setVisibility(View.VISIBLE);
            header_tv_stitle.setText(headtitle);
            header_tv_title.setText("最新揭晓");
            header_img.setVisibility(View.GONE);
            // No response can have arrived during onCreate, so open_secs still holds 0 and this
            // block runs every time. Whether a countdown is shown is decided later, in the load
            // responses.
            if (open_secs <= 0 && open_secs == 0) {
                // Status "0" retitles the header. A null status, which comes from a missing extra,
                // skips this.
                if (status != null && status.equals("0")) {
                    header_tv_stitle.setText("个人中心");
                    header_tv_title.setText("已揭晓");
                }
                jiedjs.setVisibility(View.GONE);
                llay.setVisibility(View.VISIBLE);
                prize_name.setOnClickListener(this);
                img.setOnClickListener(this);
                seeprize_number.setOnClickListener(this);
            }
            // headtitle now holds the page's own title text, and it is passed to the screens
            // opened from here as their header label.
            headtitle = header_tv_title.getText().toString();
        } else if (numbertype == 2) {
            // Shows the cart badge from the cache before any load.
            initcarNumber();
            header_tv_stitle.setText(headtitle);
            // type 1 keeps the past-issue title, hides ll and the progress bar, and shows llay.
            if (type == 1) {
                header_tv_title.setText("往期揭晓");
                ll.setVisibility(View.GONE);
                llay.setVisibility(View.VISIBLE);
                pdetailpb.setVisibility(View.GONE);
            } else {
                header_tv_title.setText("奖品详情");
            }
            // Status "1" overrides the title set just above and applies the same visibility as
            // type 1.
            if (status != null && status.equals("1") ) {
                header_tv_title.setText("奖品详情");
                ll.setVisibility(View.GONE);
                pdetailpb.setVisibility(View.GONE);
                llay.setVisibility(View.VISIBLE);
            }
            // Also true on every create, since open_secs is still 0 at this point.
            if (open_secs <= 0) {
                llay.setVisibility(View.VISIBLE);
                jiedjs.setVisibility(View.GONE);
            }
            headtitle = header_tv_title.getText().toString();
            btn_liji.setVisibility(View.GONE);
            seeprize_number.setOnClickListener(this);
            prize_name.setOnClickListener(this);
            img.setOnClickListener(this);
        }
        // These listeners are registered for every numbertype. The three winner-view listeners are
        // set only inside the two branches above.
        luckybtn.setOnClickListener(this);
        oldReveal.setOnClickListener(this);
        allRecordes.setOnClickListener(this);
        header_iv_back.setOnClickListener(this);
        header_tv_stitle.setOnClickListener(this);
        above_allrecordes.setOnClickListener(this);
        products_liji.setOnClickListener(this);
        header_img.setOnClickListener(this);
        // The adapter starts without data; getRecordsData supplies it.
        initPrizeListview();
    }

    private void initPrizeListview() {
        prizeListViewAdapter = new PrizeListViewAdapter(this, null);
        prizelv.setAdapter(prizeListViewAdapter);
    }

    /**
     * Enables only the first dot, to match page 0 of the banner.
     */
    private void initAdvPoint() {
        ivAdvPoints[0] = (ImageView) findViewById(R.id.adv_iv_point1);
        ivAdvPoints[1] = (ImageView) findViewById(R.id.adv_iv_point2);
        ivAdvPoints[2] = (ImageView) findViewById(R.id.adv_iv_point3);
        for (int i = 0; i < ivAdvPoints.length; i++) {
            ivAdvPoints[i].setEnabled(false);
        }
        ivAdvPoints[0].setEnabled(true);
    }

    private void initAdvViewPager() {
        advViewPager = (ViewPager) findViewById(R.id.viewpager_adv);
        advAdapter = new AdvViewpagerAdapter(getApplicationContext(), null);
        advViewPager.setAdapter(advAdapter);
        advViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Disables every dot, then enables the one whose index equals the selected page.
                for (int i = 0; i < ivAdvPoints.length; i++) {
                    ivAdvPoints[i].setEnabled(false);
                }
                ivAdvPoints[position].setEnabled(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.products_detail, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume adds a one-shot pre-draw listener on the pull-to-refresh header. Once the
        // header has a measured height, the listener removes itself and calls setRefreshing(true),
        // which starts the refresh that reaches onPullDownToRefresh. Nothing else in this class
        // starts the first load, so returning to this screen reloads it too.
        sv.mHeaderLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Log.e("onPreDraw", "onPreDraw" + sv.mHeaderLayout.getHeight());
                if (sv.mHeaderLayout.getHeight() > 0) {
                    sv.mHeaderLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    sv.setRefreshing(true);
                    isResume = true;
                }
                // Returning false cancels the draw pass that this callback runs for.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.products_jianru:
                // Adds one unit of this product to the cached cart using the fields from the last
                // getData response; until getData has run they hold their defaults.
                MyUtils.updateCart(1, ACache.get(this), already, thumb, title, detail, sid, priority2, total, issue, remaining);
                // Sets the badge from updateCartnum; initcarNumber then sets it again from the
                // cart's goods count and makes it visible.
                gouwuchenum.setText("" + MyUtils.updateCartnum(ACache.get(this)));
                Toast.makeText(this, "已加入购物车", Toast.LENGTH_SHORT).show();
                initcarNumber();
                break;
            case R.id.products_goumai:
                // Adds to the cart in the same way, then opens MainActivity with num 3 instead of
                // staying on this screen.
                MyUtils.updateCart(1, ACache.get(this), already, thumb, title, detail, sid, priority2, total, issue, remaining);
                Intent intent1 = new Intent(this, MainActivity.class);
                intent1.putExtra("num", 3);
                startActivity(intent1);
                break;
            case R.id.products_liji:
                aCache = ACache.get(ProductsDetailActivity.this);
                // A missing "login" entry in the cache sends the user to login. Otherwise this
                // activity opens again with goBuy as its detail URL and numbertype 2. That intent
                // carries no type, status or id, so the new screen reads type 0 and status null
                // and takes the prize layout with its else-branch title.
                if (aCache.getAsObject("login") == null) {
                    startActivity(new Intent(ProductsDetailActivity.this, LoginActivity.class));

                } else {
                    Intent in = new Intent(ProductsDetailActivity.this, ProductsDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putString("detail", goBuy);
                    b.putInt("numbertype", 2);
                    b.putString("headtitle", "最新揭晓");
                    in.putExtras(b);
                    startActivity(in);
                }
                break;

            case R.id.me_civ_photo:
                // The avatar and the name both open the winner's profile, using the uid from the
                // last load.
                Intent intent2 = new Intent(this, PersonActivity.class);
                Bundle bd = new Bundle();
                bd.putString("uid", uid);
                bd.putString("headtitle", headtitle);
                intent2.putExtras(bd);
                Logs.e("name", uid + "buhaobuhao");
                startActivity(intent2);
                break;
            case R.id.prize_name:
                Intent intent3 = new Intent(this, PersonActivity.class);
                Bundle bud = new Bundle();
                bud.putString("uid", uid);
                bud.putString("headtitle", headtitle);
                intent3.putExtras(bud);
                Logs.e("name", uid + "buhaobuhao");
                startActivity(intent3);
                break;
            case R.id.seeprize_number:
                // Fetches the user's numbers for this issue and shows them in the popup.
                getSearchnumData();
                break;
            case R.id.luckybtn:
                Intent it = new Intent(this, CalculationDetailActivity.class);
                Bundle bu = new Bundle();
                // Passes user_id, the _id of the user block, under the key "id".
                bu.putString("id", user_id);
                it.putExtras(bu);
                startActivity(it);
                break;
            case R.id.old_reveal:
                // Opens past issues using the history URL from the last load.
                Intent intent = new Intent(this, TophaseoutActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("histroyUrl", histroyUrl);
                bundle.putString("headtitle", headtitle);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.allrecordes:

                // Toggles the records list and swaps the arrow icon. The above_allrecordes case
                // does the same, so the floating bar and the in-page header stay in step.
                if (prizelv.getVisibility() == View.VISIBLE) {
                    prizelv.setVisibility(View.GONE);
                    dimg.setImageResource(R.drawable.qianjin);
                } else if (prizelv.getVisibility() == View.GONE) {
                    prizelv.setVisibility(View.VISIBLE);
                    dimg.setImageResource(R.drawable.arrowdown);
                }
                break;
            case R.id.above_allrecordes:
                if (prizelv.getVisibility() == View.VISIBLE) {
                    prizelv.setVisibility(View.GONE);
                    dimg.setImageResource(R.drawable.qianjin);
                } else if (prizelv.getVisibility() == View.GONE) {
                    prizelv.setVisibility(View.VISIBLE);
                    dimg.setImageResource(R.drawable.arrowdown);
                }

                break;
            case R.id.header_iv_back:
                finish();
                break;
            case R.id.header_img:
                // Opens MainActivity on num 3, as products_goumai does, and then closes this
                // screen.
                Intent it1 = new Intent(this, MainActivity.class);
                it1.putExtra("num", 3);
                startActivity(it1);
                finish();
                break;
            case R.id.header_tv_stitle:

                // The header subtitle works as a second back control.
                finish();
                break;
        }
    }

    private void initcarNumber() {
        // Shows the badge only for a non-empty cached cart. A missing or empty cart leaves the
        // badge's visibility and text as they were.
        CartWrapper cart = (CartWrapper) ACache.get(this).getAsObject("cart");
        if (cart != null) {
            if (cart.getGoods().size() != 0) {
                gouwuchenum.setVisibility(View.VISIBLE);
                gouwuchenum.setText("" + cart.getGoods().size());
            }
        }
    }

    /**
     * Builds the popup once and rebinds its grid on each call. Title and count are set only when
     * the popup is first built, so later calls keep those first values. luck_num goes through
     * Integer.parseInt, which throws NumberFormatException for null or non-numeric text.
     */
    public void initPopupWindow(String luck_num) {
        if (popupWindow == null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog, null);
            dialog_title = (TextView) view.findViewById(R.id.dialog_title);
            dialog_number = (TextView) view.findViewById(R.id.dialog_number);
            dialog_submit = (Button) view.findViewById(R.id.dialog_submit);
            // The popup is 100 px narrower than the display and half its height; for example, a
            // 1080 by 1920 display gives 980 by 960.
            popupWindow = new PopupWindow(view, width - 100, height / 2);

            dialog_title.setText(oldtitle);
            dialog_number.setText(usercount);
            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    list.clear();
                }
            });
        }
        // Looks the grid up in the popup's view on every call, replacing the activity-layout
        // lookup made in initView.
        dialog_gv = (GridView) view.findViewById(R.id.dialog_gv);
        int luckNum = Integer.parseInt(luck_num);
        // A new adapter on each call binds the current list, which getSearchnumData has just
        // replaced, together with the parsed lucky number.
        ChankanAdapter adapter = new ChankanAdapter(list, luckNum, getApplicationContext());
        dialog_gv.setAdapter(adapter);

        // 0x000000 has zero alpha, so the background is fully transparent.
        ColorDrawable cd = new ColorDrawable(0x000000);
        popupWindow.setBackgroundDrawable(cd);

        // Dims the activity to 0.7 alpha while the popup is up; the dismiss listener sets it back
        // to 1.0.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);

        // 设置好参数之后再show
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();
        // Set again on each call. It undoes the dimming and clears the numbers, however the popup
        // was closed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                WindowManager.LayoutParams lp = ProductsDetailActivity.this.getWindow().getAttributes();
                lp.alpha = 1.0f;
                ProductsDetailActivity.this.getWindow().setAttributes(lp);
                list.clear();
            }
        });
    }

    private void getData() {
        // Loads the prize page for any numbertype other than 1. The response fills the fields that
        // the clicks and the cart use, draws the header, progress bar and winner block, resets
        // paging and then chains into getRecordsData. On error only the refresh spinner is
        // stopped.
        OkHttpUtils
                .get()
                .url(detail)
                .build()
                .readTimeOut(10000)
                .connTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new Callback<DetailWapper>() {
                    @Override
                    public DetailWapper parseNetworkResponse(Response response) throws Exception {
                        // The body can be read only once, here; the parsed object is what
                        // onResponse receives.
                        String json = response.body().string();
                        Log.e("name", "1111====" + json);
                        return new Gson().fromJson(json, DetailWapper.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Logs.e("onError", e.toString());
                        sv.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(DetailWapper response) {
                        // Stops the spinner before any field is read.
                        sv.onRefreshComplete();
                        advImgs = new ArrayList<>();
                        // The photo list from the response replaces the one created on the line
                        // above.
                        advImgs = response.getMsg().getProduct().getPhotos();
                        nickname = response.getMsg().getUser().getNickname();
                        number = response.getMsg().getUser().getCount();
                        timejx = response.getMsg().getUser().getPublish_time();
                        headPic = response.getMsg().getUser().getHead_picture();
                        histroyUrl = response.getMsg().getHistory_win_bills();
                        uid = response.getMsg().getUser().getUid();
                        thumb = response.getMsg().getThumb();
                        open_secs = response.getMsg().getUser().getOpen_secs();
                        priority2 = response.getMsg().getProduct().getPriority2();
                        // With type 1 the records product id comes from the user block, otherwise
                        // from the product block; getRecordsData queries by this id.
                        if (type == 1) {
                            id = response.getMsg().getUser().get_id();
                        } else {
                            id = response.getMsg().getProduct().get_id();
                        }

                        url = response.getMsg().getUser().getSearch_luck_nums();
                        luck_num = response.getMsg().getUser().getLuck_num();
                        issue = response.getMsg().getProduct().getIssue();
                        already = response.getMsg().getProduct().getAlready();
                        sid = response.getMsg().getProduct().get_id();
                        user_id = response.getMsg().getUser().get_id();
                        oldtitle = response.getMsg().getUser().getTitle();
                        usercount = response.getMsg().getUser().getCount();
                        luckNumber = response.getMsg().getUser().getSearch_luck_nums();
                        luckynum.setText(response.getMsg().getUser().getLuck_num());
                        title = response.getMsg().getProduct().getTitle();
                        pdetailname.setText(title);
                        total = response.getMsg().getProduct().getTotal();
                        remaining = response.getMsg().getProduct().getRemaining();
                        pdetailnum.setText(total + "");
                        // The bar shows units already taken: total 100 and remaining 30 put it at
                        // 70 of 100.
                        int i = total - remaining;
                        pdetailpb.setMax(total);
                        pdetailpb.setProgress(i);
                        pdetailremain.setText(remaining + "");

                        Logs.e("nihao", luckNumber + "//" + id + "//" + user_id + advImgs + "你好" + nickname + number + timejx + headPic + uid);
                        prize_name.setText(nickname);
                        prize_number.setText(number + "次");
                        prize_time.setText(timejx);
                        // A null nickname hides both winner blocks. A nickname containing "?"
                        // together with time left starts the countdown in place of the winner
                        // block, and getRecordsData repeats this start for page one.
                        if (nickname == null) {
                            llay.setVisibility(View.GONE);
                            rela_tive.setVisibility(View.GONE);
                        } else if (nickname != null) {

                            if (nickname.contains("?") && open_secs > 0) {
                                jiedjs.setVisibility(View.VISIBLE);
                                llay.setVisibility(View.GONE);
                                seeprize_number.setVisibility(View.GONE);

                                daojs.setBackgroudWhite();
                                // open_secs is split into minutes and seconds; for example, 125
                                // gives 2 and 5.
                                daojs.setTime(open_secs / 60, open_secs % 60, 0);
                                daojs.start(10);
                                daojs.setTimeOverListener(new TimeOverListener() {

                                    @Override
                                    public void onTimeOver() {

                                        // Hides the timer and shows the closing label, then
                                        // reloads after 2000 ms and switches back to the winner
                                        // block.
                                        daojs.setVisibility(View.GONE);
                                        jx_tv.setVisibility(View.GONE);
                                        zjx.setVisibility(View.VISIBLE);
                                        // After the countdown ends, the page waits 2000 ms and
                                        // then reloads the way a pull-down does for its numbertype.
                                        zjx.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (numbertype == 1) {
                                                    getHomeData();
                                                } else {
                                                    getData();
                                                }
                                                jiedjs.setVisibility(View.GONE);
                                                llay.setVisibility(View.VISIBLE);
                                            }
                                        }, 2000);
                                    }
                                });
                            }
                        }


                        ImageLoader imageLoader = ImageLoader.getInstance();
                        MyUtils myUtils = new MyUtils();
                        DisplayImageOptions options = myUtils.getSimpleOptions();
                        imageLoader.displayImage(headPic, img, options);
                        advAdapter.setList(advImgs);
                        // Together these two checks leave data null and pageNo at 1 whatever they
                        // held before, so getRecordsData below starts a new list from page one.
                        if (pageNo != 1) {
                            data = null;
                            pageNo = 1;
                        }
                        if (pageNo == 1 && data != null) {
                            data = null;
                        }
                        // The cart buttons switch to their enabled look only after a prize
                        // response has filled the cart fields.
                        btn_buy.setEnabled(true);
                        btn_add.setEnabled(true);
                        btn_buy.setBackgroundResource(R.drawable.input);
                        btn_add.setBackgroundResource(R.drawable.input);


                        // Records are requested only after id has been set above.
                        getRecordsData();
                        sv.getRefreshableView().smoothScrollTo(0, 0);

                    }
                });
    }
    //产品最新揭晓数据 的请求

    private void getHomeData() {
        // Loads the newest-reveal page for numbertype 1. Unlike getData, it leaves the cart fields
        // alone and enables the buy-now button. It stores the newest issue's title and URL in
        // new_qi and goBuy, and it takes the records id from houziId when type is not 1. On error
        // only the spinner stops.
        OkHttpUtils.get()
                .url(detail)
                .build()
                .readTimeOut(10000)
                .connTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new Callback<HomeWrapper>() {
                    @Override
                    public HomeWrapper parseNetworkResponse(Response response) throws Exception {
                        String json = response.body().string();
                        Log.e("name", "2222==" + json);
                        return new Gson().fromJson(json, HomeWrapper.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        sv.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(HomeWrapper response) {
                        // The buy-now button becomes usable once goBuy is about to be set from
                        // this response.
                        products_liji.setEnabled(true);
                        products_liji.setBackgroundResource(R.drawable.input);
                        open_secs = response.getMsg().getUser().getOpen_secs();
                        advImgs = new ArrayList<>();
                        advImgs = response.getMsg().getProduct().getPhotos();
                        url = response.getMsg().getUser().getSearch_luck_nums();
                        luck_num = response.getMsg().getUser().getLuck_num();
                        nickname = response.getMsg().getUser().getNickname();
                        thumb = response.getMsg().getThumb();
                        number = response.getMsg().getUser().getCount();
                        timejx = response.getMsg().getUser().getPublish_time();
                        headPic = response.getMsg().getUser().getHead_picture();
                        histroyUrl = response.getMsg().getHistory_win_bills();
                        uid = response.getMsg().getUser().getUid();
                        if (type == 1) {
                            id = response.getMsg().getUser().get_id();
                        } else {
                            // houziId comes from the "id" extra read in initView.
                            id = houziId;
                        }
                        user_id = response.getMsg().getUser().get_id();
                        new_qi = response.getMsg().getNewest__issue__title();
                        goBuy = response.getMsg().getNewest_issue();
                        luckNumber = response.getMsg().getUser().getSearch_luck_nums();
                        oldtitle = response.getMsg().getUser().getTitle();
                        title = response.getMsg().getProduct().getTitle();
                        pdetailname.setText(title);
                        usercount = response.getMsg().getUser().getCount();
                        prize_name.setText(nickname);
                        prize_number.setText(number + "次");
                        luckynum.setText(response.getMsg().getUser().getLuck_num());
                        prize_time.setText(timejx);
                        products_hotqi.setText(new_qi);


                        ImageLoader imageLoader = ImageLoader.getInstance();
                        MyUtils myUtils = new MyUtils();
                        DisplayImageOptions options = myUtils.getSimpleOptions();
                        imageLoader.displayImage(headPic, img, options);
                        advAdapter.setList(advImgs);
                        // Same reset as in getData: afterwards data is null and pageNo is 1.
                        if (pageNo != 1) {
                            data = null;
                            pageNo = 1;
                        }
                        if (data != null) {
                            data = null;
                        }
                        // No countdown is started here; getRecordsData starts it for page one when
                        // open_secs is positive.
                        getRecordsData();
                        sv.getRefreshableView().smoothScrollTo(0, 0);
                    }
                });
    }

    private void getRecordsData() {
        // Fetches one page of records for id at pageNo and merges it into data. The first page
        // after a detail load starts a new list and later pages are appended. A failure lowers
        // pageNo, so the next pull-up asks for the same page again.
        OkHttpUtils
                .get()
                .url(MyURL.getURL(MyURL.ALL_RECORDS_bill, this) + "&productid=" + id + "&pageNo=" + pageNo)
                .build()
                .readTimeOut(10000)
                .connTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new Callback<AllRecordsWrapper>() {
                    @Override
                    public AllRecordsWrapper parseNetworkResponse(Response response) throws Exception {
                        // json1 keeps the raw body of the latest records response.
                        json1 = response.body().string();
                        Log.e("name", "3333===" + json1);
                        Log.e("name", "3333页数===" + pageNo);
                        return new Gson().fromJson(json1, AllRecordsWrapper.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        sv.onRefreshComplete();
                        // Only pages above 1 are rolled back, so a failed first page leaves pageNo
                        // at 1.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                    }

                    @Override
                    public void onResponse(AllRecordsWrapper response) {
                        // The first page's list is kept as it comes from the response, and later
                        // pages are added to that same list.
                        if (data == null) {
                            data = response.getMsg().getData();
                        } else {
                            data.addAll(response.getMsg().getData());
                        }
                        prizeListViewAdapter.setData(data);
                        sv.onRefreshComplete();
                        // A positive open_secs replaces the winner block with a countdown, started
                        // with the first page only: later pages leave it running. open_secs is
                        // split into minutes and seconds, for example 125 gives 2 and 5.
                        if (open_secs > 0 && pageNo == 1) {
                            jiedjs.setVisibility(View.VISIBLE);
                            llay.setVisibility(View.GONE);
                            seeprize_number.setVisibility(View.GONE);

                            daojs.setBackgroudWhite();
                            daojs.setTime(open_secs / 60, open_secs % 60, 0);
                            daojs.start(10);
                            daojs.setTimeOverListener(new TimeOverListener() {

                                @Override
                                public void onTimeOver() {

                                    daojs.setVisibility(View.GONE);
                                    jx_tv.setVisibility(View.GONE);
                                    zjx.setVisibility(View.VISIBLE);
                                    // After the 2000 ms pause the detail reload also resets
                                    // paging, so the records start again from page one, and the
                                    // number button is shown again.
                                    zjx.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (numbertype == 1) {
                                                getHomeData();
                                            } else {
                                                getData();
                                            }
                                            jiedjs.setVisibility(View.GONE);
                                            llay.setVisibility(View.VISIBLE);
                                            seeprize_number.setVisibility(View.VISIBLE);
                                        }
                                    }, 2000);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * json1 is written by the parser in getRecordsData.
     */
    private String json1, json2, json3;

    public void getSearchnumData() {
        // Clearing json first lets onError tell whether a body was read before the failure.
        json = null;
        OkHttpUtils
                .get()
                .url(url + "&uid=" + uid)
                .build()
                .readTimeOut(10000)
                .connTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new Callback<SearchNumWrapper>() {
                    @Override
                    public SearchNumWrapper parseNetworkResponse(Response response) throws Exception {
                        json = response.body().string();
                        return new Gson().fromJson(json, SearchNumWrapper.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        sv.onRefreshComplete();
                        if (json != null) {
                            // A body that could not be read as SearchNumWrapper is read with
                            // fastjson as a StringWrapper instead, and its msg is shown as a
                            // toast.
                            StringWrapper stringWrapper = JSON.parseObject(json, StringWrapper.class);
                            Toast.makeText(getApplicationContext(), stringWrapper.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(SearchNumWrapper response) {
                        // The new number list has to be in place before initPopupWindow builds the
                        // grid adapter from it.
                        list = response.getMsg();
                        initPopupWindow(luck_num);
                        // Shown centred and only if not already visible. A repeat response while
                        // the popup is open just rebinds the grid.
                        if (!popupWindow.isShowing()) {
                            popupWindow.showAtLocation(view, Gravity.CENTER, 5, 5);
                        }
                    }
                });
    }

}
