/*
 * Shows the latest-revealed items in a two-column pull-to-refresh grid, loaded page by page from
 * the NEW_PUBLISH address. onCreateView builds the view once and keeps it, and each onResume waits
 * for the pull header to be measured before starting a refresh. Pulling down drops the list and
 * goes back to page 1, while pulling up asks for the next page. Both paths call get_new_publish,
 * whose callback replaces or extends the shared list bean and hands it to the adapter. Tapping an
 * item opens the product detail screen, and the header button opens ShaidanActivity.
 */
package com.drataren.djdb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.activity.ProductsDetailActivity;
import com.drataren.djdb.activity.ShaidanActivity;
import com.drataren.djdb.adapter.NewOpentAdapter;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.Logs;
import com.drataren.djdb.wrapper.NewOpenWrapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as the grid's two-way refresh listener and as the click listener for the header button.
 */
public class NewOpenFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<GridView>, View.OnClickListener{

    PullToRefreshGridView gridView;
    private View view;
    NewOpentAdapter adapter;
    ImageView header_iv_back, header_img;
    Button header_sd;
    TextView header_tv_title;
    /**
     * Next page to request, starting at 1. Pull-up raises it, pull-down resets it, and a failed
     * request lowers it again when it is above 1.
     */
    int pageNo = 1;
    /**
     * Items shown in the grid, shared by the item-click handler and the response callback. Null
     * means the next response replaces the list instead of being appended to it.
     */
    List<NewOpenWrapper.MsgBean.DataBean> bean;
    boolean isRefrensh;//根据是否是第一次加载判断是否
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and returned on later calls, so the views,
        // listeners and loaded list survive re-attachment. All the setup below runs only on the
        // first call. A reused view still in its old container is taken out of it first.
        if (view != null) {
            isRefrensh = false;
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            isRefrensh = true;
            view = inflater.inflate(R.layout.fragment_newopen, null);
            /**用于保存GridView里的数据，如果再次初始化则去除*/
            bean = (List<NewOpenWrapper.MsgBean.DataBean>) view.getTag();
            Logs.e("NewopenFragment", bean + "nishishui");

            header_tv_title = (TextView) view.findViewById(R.id.header_tv_title);
            header_iv_back = (ImageView) view.findViewById(R.id.header_iv_back);
            header_img = (ImageView) view.findViewById(R.id.header_img);
            header_img.setVisibility(View.GONE);
            header_sd = (Button) view.findViewById(R.id.header_sd);
            header_sd.setVisibility(View.VISIBLE);
            header_iv_back.setVisibility(View.GONE);
            header_tv_title.setText("最新揭晓");
            gridView = (PullToRefreshGridView) view.findViewById(R.id.pull_to_refresh_gridview);
            gridView.getRefreshableView().setNumColumns(2);//设置为双列

            gridView.setMode(PullToRefreshBase.Mode.BOTH);//设置上拉下拉
            gridView.getLoadingLayoutProxy(false, true);
            gridView.setOnRefreshListener(this);
            gridView.onRefreshComplete();//设置完成刷新
            // bean may still be null here; the adapter receives the list later through setData in
            // onResponse.
            initGridView();//初始化gridview

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), ProductsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The item id, cast to int, is the index into bean. This screen sends
                    // history_open as detail and numbertype 1, where the all-products list sends
                    // numbertype 2.
                    bundle.putString("detail", bean.get((int) id).getHistory_open());
                    bundle.putString("title", bean.get((int) id).getTitle());
                    bundle.putInt("open_secs", bean.get((int) id).getOpen_secs());
                    Logs.e("Msg", bean.get((int) id).getOpen_secs() + "nihao");
                    bundle.putString("id", bean.get((int) id).getProductid());
                    bundle.putInt("numbertype", 1);
                    bundle.putString("headtitle", "最新揭晓");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            header_sd.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // The reload runs 500 ms later, posted on the grid's own message queue.
        gridView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Together these two checks always end with bean null and pageNo 1, so the
                // response replaces the list. Example: after two pull-ups pageNo is 3, and a
                // pull-down sets it to 1 and drops the old items.
                if (pageNo != 1) {
                    bean = null;
                    pageNo = 1;
                }
                if (bean != null) { //当第一页的时候才清空数据
                    bean = null;
                }
                get_new_publish();
            }
        }, 500);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        gridView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // pageNo is raised before the request and lowered again if it fails, so the next
                // pull-up asks for the failed page again.
                pageNo++;
                get_new_publish();
            }
        }, 500);

    }

    @Override
    public void onResume() {
        super.onResume();
        // 等头部布局测量出高度后再自动触发刷新
        gridView.mHeaderLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                Log.e("onPreDraw", "onPreDraw" + gridView.mHeaderLayout.getHeight());
                // Until the header has a height, the listener stays registered and runs again on
                // later draw passes. Once the header is measured it removes itself, so the refresh
                // starts once per resume.
                if (gridView.mHeaderLayout.getHeight() > 0) {
                    gridView.mHeaderLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    gridView.setMode(PullToRefreshBase.Mode.BOTH);
                    gridView.scrollTo(0, 0);
                    // Puts the grid into its refreshing state, which runs this fragment's refresh
                    // listener, so a first page loads without a manual pull.
                    gridView.setRefreshing(true);
                }
                // Returning false cancels the current draw pass, including the one in which the
                // listener removes itself.
                return false;
            }
        });
    }

    //初始化gridview
    private void initGridView() {
        adapter = new NewOpentAdapter(
                getActivity(), bean);
        gridView.setAdapter(adapter);
    }

    private boolean isRefreshing;

    private void get_new_publish() {
        // The request address is the NEW_PUBLISH URL from MyURL with &pageNo appended. The read,
        // connect and write timeouts are each 10000 ms.
        OkHttpUtils.get().url(MyURL.getURL(MyURL.NEW_PUBLISH, getContext()) + "&pageNo=" + pageNo)
                .build()
                .readTimeOut(10000)
                .connTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new Callback<NewOpenWrapper>() {

                    @Override
                    public NewOpenWrapper parseNetworkResponse(Response response)
                            throws Exception {
                        // The body is read once as text, logged, then parsed by fastjson into
                        // NewOpenWrapper.
                        String string = response.body().string();
                        Logs.e("NEW_PUBLISH", string);
                        return JSON.parseObject(string, NewOpenWrapper.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e("onError", e.toString());
                        // The spinner is stopped on failure too; without this the grid would stay
                        // in its refreshing state.
                        gridView.onRefreshComplete();
                        // Undoes the pull-up increment so the same page is asked for next time;
                        // page 1 is never lowered to 0.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                    }

                    @Override
                    public void onResponse(NewOpenWrapper response) {
                        gridView.onRefreshComplete();
                        // A null list (fresh start or pull-down) takes the response's list as it
                        // is. Otherwise the page is appended, so indexes keep matching the grid
                        // order.
                        if (bean == null) {
                            bean = response.getMsg().getData();
                        } else {
                            bean.addAll(response.getMsg().getData());
                        }
                        adapter.setData(bean);
                        // Keeps the list on the view tag, where onCreateView reads it back.
                        view.setTag(bean);
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // Only the header button is handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.header_sd:
                Intent it = new Intent(getActivity(), ShaidanActivity.class);
                // Tells ShaidanActivity it was opened from here through the extra num set to 2.
                it.putExtra("num", 2);
                startActivity(it);
                break;
        }
    }
}
