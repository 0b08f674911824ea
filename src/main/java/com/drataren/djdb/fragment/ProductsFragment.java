/*
 * Shows the all-products screen: a category list beside a pull-to-refresh product list, both
 * filled from the PRODUCTS address. onCreateView builds the view once and wires the listeners, and
 * onResume starts an automatic refresh while isRefrensh is true. Choosing a category, pulling down
 * and pulling up all end in getData, which requests one page for the current theme. On success
 * getData refreshes the category adapter, replaces themesBeans and replaces or extends data.
 * Tapping a product opens the detail screen, and the product adapter calls back into MainActivity
 * through onCallBack.
 */
package com.drataren.djdb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.activity.MainActivity;
import com.drataren.djdb.activity.ProductsDetailActivity;
import com.drataren.djdb.adapter.ClassfyListViewAdapter;
import com.drataren.djdb.adapter.ProductsAdapter;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.impl.CallBackListener;
import com.drataren.djdb.utils.Logs;
import com.drataren.djdb.wrapper.AllProductsWrapper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements CallBackListener so the product adapter can report back through onCallBack.
 */
public class ProductsFragment extends Fragment implements CallBackListener {
    TextView header_tv_stitle;
    PullToRefreshListView listview;
    ClassfyListViewAdapter adapter;
    ProductsAdapter productsAdapter;
    private ListView lv;
    ImageView header_iv_back, header_img;
    TextView header_tv_title;
    private View view;
    /**
     * Next page to request, starting at 1. Pull-up raises it; a category change or pull-down
     * resets it; a failed request lowers it again when it is above 1.
     */
    int pageNo = 1;
    /**
     * Category filter sent with every request, where an empty string asks for all products. It
     * stays set across pulls until another category is chosen.
     */
    String theme = "";
    /**
     * Loaded products in display order, shared by the click handler and the response callback.
     * Null means the next response replaces them.
     */
    List<AllProductsWrapper.MsgBean.DataBean> data;
    /**
     * Themes from the most recent response; category row n maps to themesBeans.get(n-1).
     */
    List<AllProductsWrapper.MsgBean.ThemesBean> themesBeans;
    /**
     * True only when the latest onCreateView inflated a new view; onResume reads it to decide on
     * the automatic refresh.
     */
    boolean isRefrensh;//根据是否是第一次加载判断是否
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call is reused with all its state after being taken out of
        // its old parent. isRefrensh is set false so onResume does not reload it.
        if (view != null) {
            isRefrensh = false;
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            isRefrensh = true;
            view = inflater.inflate(R.layout.fragment_products, null);
            // Reads the tag of the just-inflated view; onResponse stores the loaded list on this
            // same view's tag.
            data = (List<AllProductsWrapper.MsgBean.DataBean>) view.getTag();
            Logs.e("oncreate", "products" + data);
            listview = (PullToRefreshListView) view.findViewById(R.id.products_lv);
            listview.setMode(PullToRefreshBase.Mode.BOTH);
            ILoadingLayout endLabels = listview
                    .getLoadingLayoutProxy(false, true);
            endLabels.setPullLabel("这个是上拉加载喔！");// 刚上拉时，显示的提示
            endLabels.setRefreshingLabel("我正在上拉加载喔！");// 刷新时
            endLabels.setReleaseLabel("我已经完成了上拉加载了！");// 上拉达到一定距离时，显示的提示
            listview.onRefreshComplete();
            lv = (ListView) view.findViewById(R.id.classfy_lv);
            header_iv_back = (ImageView) view.findViewById(R.id.header_iv_back);
            header_img = (ImageView) view.findViewById(R.id.header_img);
            header_tv_title = (TextView) view.findViewById(R.id.header_tv_title);
            header_tv_stitle=(TextView)view.findViewById(R.id.header_tv_stitle);
            header_iv_back.setVisibility(View.GONE);
            header_img.setVisibility(View.GONE);
            header_tv_stitle.setVisibility(View.GONE);

            header_tv_title.setText("全部商品");
            initCListView();
            // initListView creates productsAdapter, which the callback registration at the end of
            // this block needs.
            initListView();

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), ProductsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The item id, cast to int, indexes data. These extras, with numbertype 2, are
                    // what the detail screen receives from this list.
                    bundle.putString("detail", data.get((int) id).getDetail());
                    bundle.putString("title", data.get((int) id).getTitle());
                    bundle.putString("thumb", data.get((int) id).getThumb());
                    bundle.putInt("total", data.get((int) id).getTotal());
                    bundle.putInt("remaining", data.get((int) id).getRemaining());
                    bundle.putInt("already", data.get((int) id).getAlready());
                    bundle.putInt("numbertype", 2);
                    bundle.putInt("priority2", data.get((int) id).getPriority2());
                    bundle.putInt("issue", data.get((int) id).getIssue());
                    bundle.putString("headtitle", "全部商品");
                    Logs.e("Msg", data.get((int) id).getDetail());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            //设置分类的点击事件来请求数据
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row 0 is the all-products entry with no theme, so row n maps to
                    // themesBeans.get(n-1). Example: tapping row 3 sends the id of
                    // themesBeans.get(2), and tapping row 0 sends an empty theme.
                    if ((int) id > 0) {
                        theme = themesBeans.get((int) id - 1).getId();//首部主题位置没有数据
                        Logs.e("Msg", theme + themesBeans.get((int) id - 1).getName());
                    } else {
                        theme = "";//当点击全部宝贝的时候传空数据
                    }
                    // These checks always leave data null and pageNo 1, so a new category starts
                    // from its own first page instead of appending to the previous category's
                    // items.
                    if (pageNo != 1) {
                        data = null;
                        pageNo = 1;
                    }
                    if (pageNo == 1 && data != null) { //当第一页的时候才清空数据
                        data = null;
                    }
                    getData();
                }

            });

            //listview  下拉和上拉更新事件
            listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    listview.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // The same reset as for a category change, but theme is kept, so
                            // pulling down reloads page 1 of the category currently shown.
                            if (pageNo != 1) {
                                data = null;
                                pageNo = 1;
                            }
                            if (pageNo == 1 && data != null) { //当第一页的时候才清空数据
                                data = null;
                            }
                            getData();
                        }
                    }, 500);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    listview.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // pageNo is raised before the request and lowered again if it fails,
                            // so the next pull-up asks for the failed page again.
                            pageNo++;
                            getData();
                        }
                    }, 500);
                }
            });
            // Registered last, after initListView has created productsAdapter.
            productsAdapter.setCallbackListner(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reused view skips the automatic refresh and keeps its loaded items. isRefrensh stays
        // true until the view is reused, so every resume of a freshly inflated view reloads.
        if (isRefrensh) {
            // 等头部布局测量出高度后再自动触发刷新
            listview.mHeaderLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    Log.e("onPreDraw", "onPreDraw" + listview.mHeaderLayout.getHeight());
                    // The listener stays until the header has a height, then removes itself and
                    // puts the list into its refreshing state, which runs the refresh listener.
                    if (listview.mHeaderLayout.getHeight() > 0) {
                        listview.mHeaderLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        listview.setRefreshing(true);
                    }
                    // Returning false cancels the current draw pass, including the one in which
                    // the listener removes itself.
                    return false;
                }
            });
        }
    }

    //初始化分类列表
    private void initCListView() {
        adapter = new ClassfyListViewAdapter(getActivity(), null);
        lv.setAdapter(adapter);
    }

    //初始化商品列表
    private void initListView() {
        productsAdapter = new ProductsAdapter(getActivity(), data);
        listview.setAdapter(productsAdapter);
    }

    /**
     * 商品列表回调时让 MainActivity 调用 initCarnumber
     *
     * @param name
     */
    public void onCallBack(String name) {
        // The cast requires the hosting activity to be a MainActivity; initCarnumber is then
        // called on it.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.initCarnumber();
    }

    /**
     * 开启的activity关闭后的回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            data.getIntExtra("num", 0);
        }
    }

    private void getData() {
        // The page and theme are appended to the PRODUCTS URL. Example: page 2 of all products
        // ends in &pageNo=2&theme= with nothing after the equals sign.
        OkHttpUtils.get().url(MyURL.getURL(MyURL.PRODUCTS, getContext()) + "&pageNo=" + pageNo + "&theme=" + theme)
                .build()
                .readTimeOut(10000)
                .connTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new Callback<AllProductsWrapper>() {

                    @Override
                    public AllProductsWrapper parseNetworkResponse(Response response)
                            throws Exception {
                        String string = response.body().string();
                        Logs.e("AllProductsWrapper", string);
                        return JSON.parseObject(string, AllProductsWrapper.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Stops the spinner and undoes the pull-up increment, so the same page is
                        // asked for next time. Page 1 is never lowered to 0.
                        Logs.e("onError", e.toString());
                        listview.onRefreshComplete();
                        if (pageNo > 1) {
                            pageNo--;
                        }
                    }

                    @Override
                    public void onResponse(AllProductsWrapper response) {
                        listview.onRefreshComplete();
                        // Every successful page also hands the full response to the category
                        // adapter and replaces themesBeans with this response's themes.
                        adapter.setData(response);
                        themesBeans = response.getMsg().getThemes();

                        // A null list (new category, fresh start or pull-down) takes the
                        // response's list as it is. Otherwise the page is appended, so ids keep
                        // matching list order.
                        if (data == null) {
                            data = response.getMsg().getData();
                        } else {
                            data.addAll(response.getMsg().getData());
                        }
                        // Keeps the list on the view tag before the product adapter is given the
                        // updated list.
                        view.setTag(data);
                        productsAdapter.setData(data);
                    }
                });
    }

}
