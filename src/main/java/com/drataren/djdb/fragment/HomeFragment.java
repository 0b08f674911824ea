/*
 * Builds the home screen: a pull-to-refresh scroll view holding a banner pager with indicator
 * dots, a grid of new-reveal items, a hot-today list and four shortcut buttons. The view is
 * inflated once and kept across view recreations. onResume waits until the refresh header has a
 * height and then starts a refresh, whose listener calls getData 500 ms later. getData fetches the
 * main JSON; its response hands the MsgBean to both adapters, stores the item lists that the click
 * handlers index into, and builds the banner pager only the first time banners arrive. Callbacks
 * from the banner adapter and the hot-list adapter both arrive at onCallBack.
 */
package com.drataren.djdb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.activity.ActivitiesActivity;
import com.drataren.djdb.activity.BaseWebView;
import com.drataren.djdb.activity.LoginActivity;
import com.drataren.djdb.activity.MainActivity;
import com.drataren.djdb.activity.ProductsDetailActivity;
import com.drataren.djdb.activity.RechargeActivity;
import com.drataren.djdb.activity.ShaidanActivity;
import com.drataren.djdb.adapter.AdvViewpagerAdapter2;
import com.drataren.djdb.adapter.HotListViewAdapter;
import com.drataren.djdb.adapter.NrevealGridViewAdapter;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.impl.CallBackListener;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.Logs;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.view.MyGridView;
import com.drataren.djdb.view.MyListView;
import com.drataren.djdb.wrapper.MainWrapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 首页
 */

public class HomeFragment extends Fragment implements CallBackListener, View.OnClickListener {

    /**
     * Thumbnail URLs of the banners, built from wugui in the same order, so pager position i shows
     * the thumb of wugui.get(i).
     */
    private List<String> advImgs = new ArrayList<>();

    private ImageView opt_class, opt_chongzhi, opt_showorder, opt_problem;
    MyGridView gridView;
    boolean isRefrensh;
    MyListView listView;
    /**
     * One indicator dot per banner. It stays null until the first response that carries banners,
     * and that null check is what keeps the pager from being built twice.
     */
    private ImageView[] ivAdvPoints;
    private View view;

    String imgUrl, id;
    TextView newtext, hottext;
    View newline;
    /**
     * Read from the view's tag on creation, then replaced by each response; the recharge shortcut
     * passes it on as the "data" extra.
     */
    MainWrapper.MsgBean data;
    // The banners the pager was built from; a tap opens one of these.
    List<MainWrapper.MsgBean.WuguiBean> wugui;
    private ViewPager advViewPager;
    private AdvViewpagerAdapter2 advAdapter;
    /**
     * Hot-today items from the last response; the list click handler reads the tapped position
     * from it.
     */
    List<MainWrapper.MsgBean.DaxiangBean> daxiangBean;
    /**
     * New-reveal items from the last response, read by the grid click handler at the tapped
     * position.
     */
    List<MainWrapper.MsgBean.HouziBean> houziBean;
    PullToRefreshScrollView homesv;

    /**
     * Grid adapter; it is told to stop in onStop and onDetach and to run again in onResume, and it
     * receives this fragment through setHomeFragment.
     */
    NrevealGridViewAdapter adapter;
    HotListViewAdapter listViewAdapter;

    LinearLayout opt_layout, home_ll;
    private WebView webView1, webView2, webView3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the fragment's view is recreated,
        // so the lookups and listeners below are set up only on the first call, and isRefrensh is
        // true only then. A reused view still in its old container is taken out of it first.
        if (view != null) {
            isRefrensh = false;
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            // Inflated without a parent, so the same view object can later be moved into whichever
            // container the fragment is given.
            view = inflater.inflate(R.layout.fragment_home, null);
            isRefrensh = true;
            // The adapters below are created with whatever this tag holds; the server data reaches
            // them later through setData in getData's response.
            data = (MainWrapper.MsgBean) view.getTag();
            homesv = (PullToRefreshScrollView) view.findViewById(R.id.home_sv);
            gridView = (MyGridView) view.findViewById(R.id.gridView_newreveal);
            listView = (MyListView) view.findViewById(R.id.listView_hottoday);
            newtext = (TextView) view.findViewById(R.id.new_text);
            newline = view.findViewById(R.id.new_line);
            hottext = (TextView) view.findViewById(R.id.hot_text);
            opt_layout = (LinearLayout) view.findViewById(R.id.opt_layout);
            opt_class = (ImageView) view.findViewById(R.id.opt_class);
            opt_chongzhi = (ImageView) view.findViewById(R.id.opt_chongzhi);
            opt_showorder = (ImageView) view.findViewById(R.id.opt_showorder);
            opt_problem = (ImageView) view.findViewById(R.id.opt_problem);
            opt_class.setOnClickListener(this);
            opt_chongzhi.setOnClickListener(this);
            opt_showorder.setOnClickListener(this);
            opt_problem.setOnClickListener(this);
            home_ll = (LinearLayout) view.findViewById(R.id.home_ll);
            // The page starts at the top with the refresh indicator reset; the first refresh is
            // started from onResume, not here.
            homesv.getRefreshableView().smoothScrollTo(0, 0);
            homesv.onRefreshComplete();
            homesv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                @Override
                public void onRefresh(final PullToRefreshBase<ScrollView> refreshView) {
                    // The fetch is posted 500 ms later rather than run inside the callback; the
                    // indicator stays visible until getData's callbacks call onRefreshComplete.
                    homesv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getData();
                        }
                    }, 500);
                }
            });

            // Both adapters must exist before setCallbackListner is called below and before any
            // response calls setData on them.
            initGridView();
            initHotGridView();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    listViewAdapter.getURL(arg2);
                    // Copies the tapped hot item's fields into extras for the detail screen;
                    // numbertype is 2 here and 1 in the grid handler, so the two lists send
                    // different values.
                    Intent intent = new Intent(getActivity(), ProductsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("detail", daxiangBean.get(arg2).getDetail());
                    bundle.putString("title", daxiangBean.get(arg2).getTitle());
                    bundle.putString("thumb", daxiangBean.get(arg2).getThumb());
                    bundle.putString("id", daxiangBean.get(arg2).get_id());
                    bundle.putInt("total", daxiangBean.get(arg2).getTotal());
                    bundle.putInt("numbertype", 2);
                    bundle.putInt("priority2", daxiangBean.get(arg2).getPriority2());
                    bundle.putInt("total", daxiangBean.get(arg2).getTotal());
                    bundle.putInt("issue", daxiangBean.get(arg2).getIssue());
                    bundle.putString("headtitle", "大家夺宝");
                    bundle.putInt("remaining", daxiangBean.get(arg2).getRemaining());
                    bundle.putInt("already", daxiangBean.get(arg2).getAlready());
                    intent.putExtras(bundle);
                    Logs.e("Msg", daxiangBean.get(arg2).get_id() + "你好");
                    startActivity(intent);
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Sends a smaller set of extras than the hot list, including open_secs from
                    // the new-reveal item.
                    Intent intent = new Intent(getActivity(), ProductsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("detail", houziBean.get(arg2).getDetail());
                    bundle.putString("title", houziBean.get(arg2).getTitle());
                    bundle.putInt("open_secs", houziBean.get(arg2).getOpen_secs());
                    bundle.putString("id", houziBean.get(arg2).get_id());
                    bundle.putString("headtitle", "大家夺宝");
                    bundle.putInt("numbertype", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            });

            // Callbacks from the hot-list adapter come back to onCallBack.
            listViewAdapter.setCallbackListner(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new pre-draw listener is added on every resume. It waits until the refresh header has
        // been laid out with a nonzero height, removes itself and starts refreshing, which reaches
        // getData through the listener set in onCreateView, so each resume fetches the page again.
        homesv.mHeaderLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Log.e("onPreDraw", "onPreDraw" + homesv.mHeaderLayout.getHeight());
                if (homesv.mHeaderLayout.getHeight() > 0) {
                    homesv.mHeaderLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    homesv.setRefreshing(true);
                }
                // Returning false cancels the current draw pass, both before and after the header
                // is measured.
                return false;
            }
        });
        // Lets the grid adapter run again after onStop or onDetach told it to stop; the adapter
        // already exists because onCreateView runs before onResume.
        adapter.setStop(false);
    }

    private void initHotGridView() {
        // The adapter starts from data, which may still be null before the first response.
        listViewAdapter = new HotListViewAdapter(getActivity(), data);
        listView.setAdapter(listViewAdapter);
    }

    private void initAdvViewPager(View view) {
        advViewPager = (ViewPager) view.findViewById(R.id.viewpager_adv);
        // The banner adapter starts with no list; onResponse fills it with setList right after
        // this method returns, and setListener routes banner callbacks to onCallBack.
        advAdapter = new AdvViewpagerAdapter2(getContext(), null);
        advViewPager.setAdapter(advAdapter);
        advAdapter.setListener(this);
        advViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int arg0) {
                        // Exactly one dot ends up enabled, the one for the selected page; arg0 is
                        // used directly as an index, so the pager must have no more pages than
                        // there are dots.
                        for (int i = 0; i < ivAdvPoints.length; i++) {
                            ivAdvPoints[i].setEnabled(false);
                        }
                        ivAdvPoints[arg0].setEnabled(true);
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
    }


    private void initAdvPoint(View view) {
        // 初始化广告条上的指示点
        for (int i = 0; i < ivAdvPoints.length; i++) {
            // Relies on the dot ids being consecutive resource ids; with three banners the ids are
            // iv_adv_point0, iv_adv_point0 + 1 and iv_adv_point0 + 2.
            final int id = R.id.iv_adv_point0 + i;

            ivAdvPoints[i] = (ImageView) view.findViewById(id);
        }

        // Dots show only when there are at least two banners, with the first enabled to match page
        // 0; with zero or one banner every dot is hidden.
        if (ivAdvPoints.length > 1) {
            for (int i = 0; i < ivAdvPoints.length; i++) {
                ivAdvPoints[i].setEnabled(false);
                ivAdvPoints[i].setVisibility(View.VISIBLE);// 将指示点显示出来
            }
            ivAdvPoints[0].setEnabled(true);
        } else {
            for (ImageView ivAdvPoint : ivAdvPoints) {
                ivAdvPoint.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // The adapter is null if the view was never created, so the stop call is guarded.
        if (adapter != null) {
            adapter.setStop(true);
        }
        Logs.e("setStop", "onStop");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (adapter != null) {
            adapter.setStop(true);
        }
        Logs.e("setStop", "onDetach");
    }

    private void initGridView() {

        adapter = new NrevealGridViewAdapter(getActivity(), data);
        adapter.setHomeFragment(this);
        gridView.setAdapter(adapter);

    }

    /**
     * Fetches the main page JSON with 10 second read, connect and write timeouts. On success and
     * on failure alike, the pull indicator is closed. Called by the refresh listener and by
     * MyWebViewClient when a countdown ends.
     */
    public void getData() {

        OkHttpUtils.get().url(MyURL.getURL(MyURL.MAIN, getContext())).build().readTimeOut(10000).connTimeOut(10000).writeTimeOut(10000).execute(
                new Callback<MainWrapper>() {
                    @Override
                    public MainWrapper parseNetworkResponse(Response response) throws Exception {
                        // The body is read as one string and parsed by fastjson into MainWrapper,
                        // which onResponse then receives.
                        String json = response.body().string();
                        Log.e("MainJson", json);
                        return JSON.parseObject(json, MainWrapper.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e("onError", e.toString());
                        homesv.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(MainWrapper response) {
                        homesv.onRefreshComplete();
                        // Every response replaces data and pushes it into both adapters; storing
                        // it as the view's tag keeps it with the retained view.
                        data = response.getMsg();
                        listViewAdapter.setData(data);
                        adapter.setData(data);
                        opt_layout.setVisibility(View.VISIBLE);
                        view.setTag(data);
                        // Banners are built only on the first response that has a wugui list; once
                        // ivAdvPoints is set, later responses leave the pager, the dots and wugui
                        // unchanged. The dot array is sized to the banner count before
                        // initAdvPoint fills it.
                        if (response.getMsg().getWugui() != null) {
                            if (ivAdvPoints == null) {
                                ivAdvPoints = new ImageView[response.getMsg().getWugui().size()];
                                initAdvPoint(view);
                                initAdvViewPager(view);
                                advImgs.clear();
                                wugui = response.getMsg().getWugui();
                                for (MainWrapper.MsgBean.WuguiBean banner : response.getMsg().getWugui()) {
                                    advImgs.add(banner.getThumb());
                                }
                                advAdapter.setList(advImgs);

                            }

                        }

                        // These lists are what the item click handlers index, and every response
                        // replaces them.
                        houziBean = response.getMsg().getHouzi();
                        daxiangBean = response.getMsg().getDaxiang();
                        // After new data the page scrolls back to the top, and the section
                        // headings and content layout become visible.
                        homesv.getRefreshableView().smoothScrollTo(0, 0);
                        newline.setVisibility(View.VISIBLE);
                        newtext.setVisibility(View.VISIBLE);
                        hottext.setVisibility(View.VISIBLE);
                        home_ll.setVisibility(View.VISIBLE);
                    }
                }

        );

    }


    @Override
    public void onCallBack(String number) {
        if (number.contains("活动")) {

            if (ACache.get(getActivity()).getAsObject("login") == null) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                String digit = number.substring(0, 1);
                Intent intent = new Intent(getActivity(), ActivitiesActivity.class);
                int index = Integer.valueOf(digit);
                intent.putExtra("url", wugui.get(index).getUrl());
                startActivity(intent);
            }
        } else {
            MainActivity m = (MainActivity) getActivity();
            m.initCarnumber();
            Toast.makeText(getActivity(), "加入购物车成功", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.opt_class:
                if (getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).setSelect(1);
                break;
            case R.id.opt_chongzhi:
                // An empty stored cookie sends the user to login instead of recharge; either
                // screen receives data as an extra.
                if (MyUtils.getCookie(getContext()).isEmpty()) {
                    intent = new Intent(getContext(), LoginActivity.class);
                } else {
                    intent = new Intent(getContext(), RechargeActivity.class);
                }
                intent.putExtra("data", data);
                startActivity(intent);
                break;
            case R.id.opt_showorder:
                Intent it = new Intent(getActivity(), ShaidanActivity.class);
                it.putExtra("num", 2);
                startActivity(it);
                break;
            case R.id.opt_problem:
                intent = new Intent(getContext(), BaseWebView.class);
                intent.putExtra("title", "常见问题");
                intent.putExtra("url", "http://api.shop.example/to_you");
                startActivity(intent);
                break;
        }
    }

    class MyWebViewClient extends WebViewClient {
        private WebView webView;
        private int time;

        public MyWebViewClient(WebView webView, int time) {
            this.webView = webView;
            this.time = time;
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.loadUrl("file:///android_asset/countdown.html");
            this.webView.setFocusable(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logs.e("onPageFinished", "loadUrl");

            // Builds a call such as javascript:countdown('30', '0.04') for a time of 30; both
            // arguments are passed as quoted strings.
            webView.loadUrl("javascript:countdown('" + time + "', '" + 0.04 + "')");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.equals("objc://finishCountDown")) {
                getData();
            }
            // Returning true for every URL means the WebView itself never follows a navigation;
            // only the finish-countdown URL has any effect.
            return true;
        }

    }

}
