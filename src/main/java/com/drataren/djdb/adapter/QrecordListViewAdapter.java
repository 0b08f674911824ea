/*
 * Binds a list of BillsWrapper.MsgBean.DataBean records into rows that all inflate one layout,
 * listview_tabhost, which holds two alternative sections. Each row's status picks the section:
 * status 0 fills layout1 through a QViewHolder and hides layout2, and any other status does the
 * reverse through a TViewHolser. Both holders are built when a row is first inflated and stored
 * under separate tags, so a recycled row can later serve either status. The lucky-number links in
 * both sections call getSearchnumData, which fetches a list of numbers from the item's own URL and
 * shows them in a popup. The cart icon updates the ACache-backed cart and notifies the
 * PersonActivity given to setCallbackListener.
 */
package com.drataren.djdb.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.drataren.djdb.R;
import com.drataren.djdb.activity.PersonActivity;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.Logs;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.BillsWrapper;
import com.drataren.djdb.wrapper.SearchNumWrapper;
import com.drataren.djdb.wrapper.StringWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class QrecordListViewAdapter extends BaseAdapter {
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Current rows, replaced as a whole by setData; when null, getCount reports zero and no rows
     * are drawn.
     */
    private List<BillsWrapper.MsgBean.DataBean> data;
    private Activity context;
    /**
     * Display flag from setData: only the value 1 shows the winner block and the participation
     * line in status 0 rows.
     */
    private int num;
    public static final int VALUE_1 = 0;
    public static final int VALUE_2 = 1;
    /**
     * Receives onCallBack("") after each cart addition, so setCallbackListener must be called
     * before any cart icon can be clicked.
     */
    private PersonActivity callbackListener;


    public QrecordListViewAdapter(Activity context, List<BillsWrapper.MsgBean.DataBean> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Swaps in the list and the display flag together and redraws, so the new num applies to every
     * visible row on its next getView.
     */
    public void setData(List<BillsWrapper.MsgBean.DataBean> data, int num) {
        this.data = data;
        this.num = num;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so the same id refers to a different record after setData changes
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // On a recycled view only the holder that matches this row's status is read back, and only
        // that holder is used below.
        QViewHolder qviewHolser = null;
        TViewHolser tviewHolser = null;
        final BillsWrapper.MsgBean.DataBean bean = data.get(position);
        int status = bean.getStatus();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_tabhost, parent, false);
            qviewHolser = new QViewHolder();
            qviewHolser.tab_img = (ImageView) convertView.findViewById(R.id.tab_img);
            qviewHolser.tab_title = (TextView) convertView.findViewById(R.id.tab_title);
            qviewHolser.tab_num = (TextView) convertView.findViewById(R.id.tab_num);
            qviewHolser.tab_number = (TextView) convertView.findViewById(R.id.tab_number);
            qviewHolser.tab_name = (TextView) convertView.findViewById(R.id.tab_name);
            qviewHolser.tab_lucky_num = (TextView) convertView.findViewById(R.id.tab_lucky_num);
            qviewHolser.tab_cnum = (TextView) convertView.findViewById(R.id.tab_cnum);
            qviewHolser.tab_time = (TextView) convertView.findViewById(R.id.tab_time);
            qviewHolser.tab_slucky = (TextView) convertView.findViewById(R.id.tab_slucky);

            // The second holder looks up the layout2 widgets in the same inflated tree, so one row
            // view carries the widgets for both statuses.
            tviewHolser = new TViewHolser();
            tviewHolser.dtab_img = (ImageView) convertView.findViewById(R.id.dtab_img);
            tviewHolser.dtab_title = (TextView) convertView.findViewById(R.id.dtab_title);
            tviewHolser.dtab_num = (TextView) convertView.findViewById(R.id.dtab_num);
            tviewHolser.dtab_number = (TextView) convertView.findViewById(R.id.dtab_number);
            tviewHolser.dtab_slucky = (TextView) convertView.findViewById(R.id.dtab_slucky);
            tviewHolser.dtabhost_pb = (ProgressBar) convertView.findViewById(R.id.dtabhost_pb);
            tviewHolser.dtabhost_shopcar = (ImageView) convertView.findViewById(R.id.dtabhost_shopcar);
            tviewHolser.dtab_canyu = (TextView) convertView.findViewById(R.id.dtab_canyu);
            tviewHolser.dtab_remain = (TextView) convertView.findViewById(R.id.dtab_remain);

            qviewHolser.layout1 = (LinearLayout) convertView.findViewById(R.id.layout1);
            qviewHolser.layout2 = (LinearLayout) convertView.findViewById(R.id.layout2);
            qviewHolser.ll_winner = (LinearLayout) convertView.findViewById(R.id.ll_winner);
            qviewHolser.tv_ta = (TextView) convertView.findViewById(R.id.tv_ta);
            // Both holders point at the same two containers, so whichever holder is used can show
            // its own section and hide the other.
            tviewHolser.layout1 = qviewHolser.layout1;
            tviewHolser.layout2 = qviewHolser.layout2;

            // Keyed tags let one view carry both holders, which a single setTag could not.
            convertView.setTag(R.string.tag1, qviewHolser);
            convertView.setTag(R.string.tag2, tviewHolser);

        } else {
            if (status == 0) {
                qviewHolser = (QViewHolder) convertView.getTag(R.string.tag1);
            } else {
                tviewHolser = (TViewHolser) convertView.getTag(R.string.tag2);
            }
        }

        if (status == 0) {
            if (num == 1) {
                qviewHolser.ll_winner.setVisibility(View.VISIBLE);
                qviewHolser.tv_ta.setVisibility(View.VISIBLE);

            } else {
                qviewHolser.ll_winner.setVisibility(View.GONE);
                qviewHolser.tv_ta.setVisibility(View.GONE);
            }
            // Both sections' visibility is set on every bind because a recycled row may last have
            // shown the other section.
            qviewHolser.layout1.setVisibility(View.VISIBLE);
            qviewHolser.layout2.setVisibility(View.GONE);
            imageLoader.displayImage(data.get(position).getThumb(), qviewHolser.tab_img);
            String nickname = bean.getWinner().getNickname();
            // An empty nickname falls back to the winner's username; for example, nickname "" and
            // username "user1" shows "user1".
            if (nickname.isEmpty()) {
                qviewHolser.tab_name.setText(bean.getWinner().getUsername());
            } else {
                qviewHolser.tab_name.setText(nickname);
            }
            qviewHolser.tab_title.setText(data.get(position).getTitle());
            qviewHolser.tab_num.setText(data.get(position).getTotal() + "人次");
            qviewHolser.tab_number.setText(data.get(position).getCount() + "次");
            qviewHolser.tab_lucky_num.setText(bean.getWinner().getLuck_num()+"");
            qviewHolser.tab_cnum.setText(bean.getWinner().getCount() + "次");
            qviewHolser.tab_time.setText(bean.getWinner().getPublish_time());
            qviewHolser.tv_ta.setText("Ta参与次数"+bean.getCount()+"次");
            // A new listener is made on every bind so it captures this position's bean, not the
            // one a recycled row last showed.
            qviewHolser.tab_slucky.setOnClickListener(new View.OnClickListener() { //查询云夺次数
                @Override
                public void onClick(View v) {
                    getSearchnumData(v, bean.getSearch_luck_nums(),bean.getTitle(),bean.getCount(),bean.getWinner().getLuck_num());
                }
            });
        } else {
            tviewHolser.layout1.setVisibility(View.GONE);
            tviewHolser.layout2.setVisibility(View.VISIBLE);
            imageLoader.displayImage(bean.getThumb(), tviewHolser.dtab_img);
            tviewHolser.dtab_title.setText(bean.getTitle());
            tviewHolser.dtab_num.setText(bean.getTotal()+"");
            tviewHolser.dtab_number.setText(bean.getCount() + "次");
            tviewHolser.dtab_remain.setText("剩余" + bean.getRemaining());
            tviewHolser.dtab_canyu.setText(bean.getHas() + "参与");
            // The bar's max is the total and its progress is the part already taken: total 100
            // with 30 remaining shows 70 of 100.
            tviewHolser.dtabhost_pb.setMax(bean.getTotal());
            tviewHolser.dtabhost_pb.setProgress(bean.getTotal() - bean.getRemaining());
            tviewHolser.dtabhost_shopcar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds this item to the cart kept in the activity's ACache, passing its thumb,
                    // title, detail, id, total and remaining counts; the other arguments are the
                    // literal values 1 and 0.
                    MyUtils.updateCart(1, ACache.get(context), 0, bean.getThumb(), bean.getTitle(), bean.getDetail(), bean.getId(), 0, bean.getTotal(), 0, bean.getRemaining());
                    Toast.makeText(context, "加入购物车成功", Toast.LENGTH_LONG).show();
                    callbackListener.onCallBack("");
                }
            });
            tviewHolser.dtab_slucky.setOnClickListener(new View.OnClickListener() { //查询云夺次数
                @Override
                public void onClick(View v) {
                    Log.e("name","哈哈哈幸运号码"+bean.getWinner().getLuck_num());
                    getSearchnumData(v, bean.getSearch_luck_nums(),bean.getTitle(),bean.getCount(),bean.getWinner().getLuck_num());
                }
            });
        }
        return convertView;
    }

    //查询夺宝次数
    public void getSearchnumData(final View view, String url, final String title, final int count, final int luck_num) {
        // Fetches one item's lucky numbers with a GET to its search URL and allows 10 seconds each
        // to connect, read and write. title, count and luck_num are only passed on to the popup,
        // and view is the anchor the popup is shown over.
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .readTimeOut(10000L)
                .connTimeOut(10000L)
                .writeTimeOut(10000L)
                .execute(new Callback<SearchNumWrapper>() {
                    // Raw response text for this single request, set in parseNetworkResponse; it
                    // stays null when no response body was read.
                    private String body;

                    @Override
                    public SearchNumWrapper parseNetworkResponse(Response response) throws Exception {
                        // The raw body is kept in this request's own field so onError can parse it.
                        body = response.body().string();
                        Logs.e("SearchNumWrapper", body);
                        Gson gson = new Gson();
                        // Gson maps the body onto SearchNumWrapper, whose msg is later read as the
                        // list of integers for the popup.
                        SearchNumWrapper wrapper = gson.fromJson(body, SearchNumWrapper.class);
                        return wrapper;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Only a body that is a valid JSON object becomes a StringWrapper whose
                        // msg is shown as a toast; in every other case the error shows nothing.
                        StringWrapper wrapper = JSON.isValidObject(body) ? JSON.parseObject(body, StringWrapper.class) : null;
                        // no body is available when the request itself failed
                        if (wrapper != null) {
                            Toast.makeText(context, wrapper.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(SearchNumWrapper response) {
                        Log.e("name","幸运号码==="+luck_num);
                        // Every response builds its popup from a null local and passes count as a
                        // string, along with the item title and the winning number.
                        List<Integer> list = response.getMsg();
                        PopupWindow popupWindow = null;
                        popupWindow = MyUtils.getPopupWindow(context, popupWindow, list, title, String.valueOf(count),luck_num);
                        // The popup is centred in the window holding the clicked view and shifted
                        // 5 pixels along each axis.
                        if (!popupWindow.isShowing())
                            popupWindow.showAtLocation(view, Gravity.CENTER, 5, 5);
                    }

                });
    }

    /**
     * Widgets for rows whose status is not 0, plus the layout1 and layout2 containers it shares
     * with QViewHolder.
     */
    class TViewHolser {
        ImageView dtab_img, dtabhost_shopcar;
        TextView dtab_title, dtab_canyu, dtab_remain, dtab_num, dtab_number, dtab_slucky;
        ProgressBar dtabhost_pb;
        LinearLayout layout1, layout2;
    }

    /**
     * Widgets for status 0 rows, including the winner block and participation line that num
     * toggles.
     */
    class QViewHolder {
        ImageView tab_img;
        TextView tab_title, tab_name, tab_num, tab_number, tab_lucky_num, tab_cnum, tab_time, tab_slucky,
                tv_ta;
        LinearLayout layout1, layout2, ll_winner;
    }

    /**
     * Registers the activity that receives onCallBack after a cart addition.
     */
    public void setCallbackListener(PersonActivity callbackListener){
        this.callbackListener = callbackListener;
    }
}
