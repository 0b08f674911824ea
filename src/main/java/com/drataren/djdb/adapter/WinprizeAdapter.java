/*
 * Lists won prizes, each row showing a thumbnail, title, lucky number and publish time, plus a
 * collapsible action panel toggled by an arrow button. The panel's "shaidan" button opens
 * SuggestActivity with num 1 and the item's boid as bill_id. Share collapses the panel and, after
 * a short post, captures the whole window into a bitmap. It saves that as a PNG at FileIOUtil's
 * path, decodes it back, and sends it to the WeChat timeline through the WeChat SDK, or shows a
 * toast if WeChat is missing. The capture casts context to Activity, so the adapter must be built
 * with one.
 */
package com.drataren.djdb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drataren.djdb.R;
import com.drataren.djdb.activity.SuggestActivity;
import com.drataren.djdb.screenshot.FileIOUtil;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.WinPrizeWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 我的获得的奖品适配器
 */
public class WinprizeAdapter extends BaseAdapter {
    Context context;
    List<WinPrizeWrapper.MsgBean.DataBean> list;
    /**
     * Set only from the result of the PNG write, and it decides whether anything is sent to
     * WeChat.
     */
    boolean isSrceen = false;
    private int num = 1;
    /**
     * Holds the path of the screenshot just written; the share step reads it back from this field.
     */
    private File file;
    ViewHolder holder = null;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    public WinprizeAdapter(Context context, List<WinPrizeWrapper.MsgBean.DataBean> list) {
        this.context = context;
        this.list = list;
        imageLoader = ImageLoader.getInstance();
        MyUtils myUtils = new MyUtils();
        options = myUtils.getSimpleOptions();
    }

    /**
     * 更新数据
     */
    public void setData(List<WinPrizeWrapper.MsgBean.DataBean> list) {
        this.list = list;
        //刷新数据
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows while the list is null, so the getters below are never called against a null
        // list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates and looks up views only for a new row; recycled rows get their holder back from
        // the tag.
        if (convertView == null) {
            //把布局转成对象
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.activity_winprize_adapter, null);
            holder.winadapter_btn = (Button) convertView.findViewById(R.id.winadapter_btn);
            holder.winadapter_ll = (LinearLayout) convertView.findViewById(R.id.winadapter_ll);
            holder.winadapter_share = (Button) convertView.findViewById(R.id.winadapter_share);
            holder.winadapter_shaidan = (Button) convertView.findViewById(R.id.winadapter_shaidan);
            holder.winadapter_img = (ImageView) convertView.findViewById(R.id.winadapter_img);
            holder.winadapter_tv_name = (TextView) convertView.findViewById(R.id.winadapter_tv_name);
            holder.winadapter_tv_num = (TextView) convertView.findViewById(R.id.winadapter_tv_num);
            holder.winadapter_tv_time = (TextView) convertView.findViewById(R.id.winadapter_tv_time);
            holder.winadapter_linlayout = convertView.findViewById(R.id.winadapter_linlayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //数据的绑定
        imageLoader.displayImage(list.get(position).getThumb(), holder.winadapter_img);
        holder.winadapter_tv_name.setText(list.get(position).getTitle());
        holder.winadapter_tv_num.setText(list.get(position).getLuck_num());
        holder.winadapter_tv_time.setText(list.get(position).getPublish_time());

        //下拉按钮
        holder.winadapter_btn.setTag(holder.winadapter_ll);
        // The button's tag is this row's panel. A click shows the panel with the arrowdown image,
        // or hides it with GONE and the qianjin image.
        holder.winadapter_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LinearLayout ll = (LinearLayout) v.getTag();
                if (ll.getVisibility() != View.VISIBLE) {
                    ll.setVisibility(View.VISIBLE);
                    v.setBackgroundResource(R.drawable.arrowdown);
                } else {
                    ll.setVisibility(View.GONE);
                    v.setBackgroundResource(R.drawable.qianjin);
                }
            }
        });

        //晒单
        holder.winadapter_shaidan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent it = new Intent(context, SuggestActivity.class);
                // NEW_TASK lets the start succeed even when the context is not an Activity.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("num", 1);
                it.putExtra("bill_id", list.get(position).getBoid());
                context.startActivity(it);
            }
        });

        //分享按钮
        holder.winadapter_share.setTag(R.string.tag1, holder.winadapter_ll);
        // Two keyed tags, using string resource ids as keys, carry this row's panel and arrow
        // button so the share click can reset both.
        holder.winadapter_share.setTag(R.string.tag2, holder.winadapter_btn);
        holder.winadapter_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LinearLayout ll = (LinearLayout) v.getTag(R.string.tag1);
                Button btn = (Button) v.getTag(R.string.tag2);
                // The dropdown is closed first so the layout is collapsed when the
                // capture runs. The 5 ms post queues the capture behind the current click
                // handling.
                ll.setVisibility(View.GONE);
                btn.setBackgroundResource(R.drawable.qianjin);
                //收起下拉布局后延迟截图
                holder.winadapter_share.postDelayed(new Runnable() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void run() {
                        // Cleared at the start of each capture so that a failed write cannot reuse
                        // the success of an earlier share.
                        isSrceen = false;
                        int w = ((Activity) context).getWindow().getDecorView().getRootView().getWidth();
                        int h = ((Activity) context).getWindow().getDecorView().getRootView().getHeight();
                        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        // The drawing cache of the decor root holds what the window shows at this
                        // moment, with the panel already collapsed.
                        View vv = ((Activity) context).getWindow().getDecorView().getRootView();
                        vv.setDrawingCacheEnabled(true);
                        vv.buildDrawingCache();
                        bmp = vv.getDrawingCache();

                        // When FileIOUtil reports no storage, isSrceen stays false and nothing is
                        // shared.
                        if (FileIOUtil.getExistStorage()) {
                            //on folder creation
                            FileIOUtil.GetInstance().onFolderAnalysis(FileIOUtil.GetInstance().getFilePathAndName());
                            // The folder for the target path is prepared first, so the file can be
                            // created inside it.
                            file = new File(FileIOUtil.GetInstance().getFilePathAndName());
                            try {
                                if (!file.exists()) {
                                    file.createNewFile();
                                }
                                FileOutputStream foStream = new FileOutputStream(file);
                                // PNG is lossless, so the quality value of 100 has no effect; true
                                // means the bitmap was written.
                                isSrceen = bmp.compress(Bitmap.CompressFormat.PNG, 100, foStream);
                                foStream.flush();
                                foStream.close();
                            } catch (Exception e) {
                                // Errors are only logged under "Show", and the method carries on
                                // to the isSrceen check.
                                Log.i("Show", e.toString());
                            }
                        }
                        if (isSrceen) {
                            String str = String.valueOf(file);
                            // The saved file is decoded back into a bitmap to build the
                            // WXImageObject that becomes the message's media.
                            Bitmap bmap = BitmapFactory.decodeFile("" + str);
                            WXImageObject imgObj = new WXImageObject(bmap);
                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = imgObj;
                            bmap.recycle();
                            //构造一个req
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = "分享";
                            req.message = msg;
                            // Targets the WeChat timeline (Moments) rather than a single chat.
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            String APP_ID = "YOUR_WECHAT_APP_ID";
                            // An API instance is created and registered with the app id on every
                            // share, before the install check and the send.
                            final IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
                            api.registerApp(APP_ID);


                            boolean installed = api.isWXAppInstalled();
                            if (!installed) {
                                Toast.makeText(context, "您还没有安装微信!", Toast.LENGTH_SHORT).show();
                            } else {
                                api.sendReq(req);
                            }
                        }
                    }
                }, 5);

            }
        });

        holder.winadapter_ll.setTag(holder.winadapter_btn);
        // Tapping the open panel itself hides it, and the tag gives the arrow button whose image
        // is reset to qianjin.
        holder.winadapter_ll.setOnClickListener(new View.OnClickListener() {

            //点击屏幕 下拉的按钮
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                Button btn = (Button) v.getTag();
                btn.setBackgroundResource(R.drawable.qianjin);
            }
        });


        return convertView;
    }

    /**
     * Caches this row's views; one instance is stored in each inflated row's tag.
     */
    static class ViewHolder {
        LinearLayout winadapter_ll;//下拉布局
        View winadapter_linlayout;//整体部分
        Button winadapter_share;//分享
        Button winadapter_shaidan;//晒单
        ImageView winadapter_img;//图片
        Button winadapter_btn;//收缩伸展按钮
        TextView winadapter_tv_name;//名字
        TextView winadapter_tv_num;//幸运编码
        TextView winadapter_tv_time;//时间
    }
}
