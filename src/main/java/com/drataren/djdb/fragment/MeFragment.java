/*
 * Builds the account page: when no "login" object is cached in ACache it shows the register and
 * login buttons; otherwise it shows the cached user's name, balance and head picture. Login state
 * lives in ACache under "login" and "balance". initview, onResume and onActivityResult each copy
 * user fields into the fragment's string fields and switch between the two header layouts. Once a
 * user is known, get_xuanxiang fetches options from the server, notes whether a WeChat pay method
 * is offered, and replaces the default three-item grid with a four-item grid labelled from the
 * response. Grid and button clicks open other activities, and those started for a result update
 * the header when they return.
 */
package com.drataren.djdb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.activity.AdressActivity;
import com.drataren.djdb.activity.CustomerActivity;
import com.drataren.djdb.activity.EmssActivity;
import com.drataren.djdb.activity.Grab_singleActivity;
import com.drataren.djdb.activity.LoginActivity;
import com.drataren.djdb.activity.Me_informationActivity;
import com.drataren.djdb.activity.Me_setActivity;
import com.drataren.djdb.activity.RechargeActivity;
import com.drataren.djdb.activity.RechargerecordsActivity;
import com.drataren.djdb.activity.RegisterActivity;
import com.drataren.djdb.activity.ShaidanActivity;
import com.drataren.djdb.activity.SuggestActivity;
import com.drataren.djdb.activity.WinPrizeActivity;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.Logs;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.LoginWrapper;
import com.drataren.djdb.wrapper.XuanXiangWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.QMGame.com.wxapi.Util;

public class MeFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Root view, inflated once and returned again on later onCreateView calls, so every view field
     * below stays bound to it.
     */
    private View view;
    private GridView me_choose_gid;
    private Button me_btn_share, me_btn_set, me_btn_recharge;
    private ImageView me_img_head;
    private TextView me_btn_register, me_btn_login;
    /**
     * Backing list of the grid adapter. It is replaced by a new list each time the grid is
     * rebuilt, and onItemClick uses its size to tell the three-item grid from the four-item one.
     */
    private List<Map<String, Object>> data_list;
    private LinearLayout befor_login_ll;
    private RelativeLayout after_login_rl;
    private ImageLoader imageLoader;
    private RelativeLayout me_address, me_wuliu, me_yijian, me_kefu, me_youxi;
    private TextView me_tv_goldnum, me_tv_name;

    /**
     * Icons of the default grid, matched with iconName by index. Their count of 3 is what
     * onItemClick compares data_list.size() against.
     */
    private int[] icon = {R.drawable.new_qd, R.drawable.new_zj,
            R.drawable.new_sd};
    private String[] iconName = {"抢单记录", "中奖记录", "晒单记录"};
    /**
     * Copies of the logged-in user's fields, filled from the cached or returned LoginWrapper.
     * user_id, nickname, username, head_img and ID are passed as extras to the activities opened
     * below.
     */
    String nickname, username, balance, head_img, ID, user_id;
    private LoginWrapper response;
    private ACache aCache;
    /**
     * True once the header has been filled for a logged-in user. onResume sets it back to false
     * while no login is cached, so a later resume with a login refills the header and reruns
     * get_xuanxiang.
     */
    private boolean isSet;
    /**
     * Grid labels from the option response. new_getData reads them by index 0 to 3.
     */
    private List<String> new_list;
    /**
     * Set to true by get_xuanxiang when payconf lists "wx" or "wx1", and never set back to false
     * in this class. It is passed to RechargeActivity.
     */
    private boolean showWX;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A second call returns the view already built, with its header, grid adapter and
        // listeners unchanged.
        if (view != null) {
            return  view;

        }

        view = inflater.inflate(R.layout.new_me_fragment, null);

        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // The tag value read here is only logged; data_list is replaced by a new list below before
        // the grid is built.
        data_list = (List<Map<String, Object>>) view.getTag();
        Logs.e("Mefragment", data_list + "nihaoma");

        // aCache must be set before initview, which reads the "login" entry from it.
        aCache = ACache.get(getActivity());
        imageLoader = ImageLoader.getInstance();

        // initview assigns the view fields used below, so it must run first. It may also start
        // get_xuanxiang, whose response later replaces the adapter set here.
        initview();
        Log.e("name", "mmm头像" + head_img);
        // getData appends rather than clears, so the list must be new to avoid duplicate cells.
        data_list = new ArrayList<Map<String, Object>>();
        getData();

        String[] from = {"image", "text"};
        me_choose_gid.setNumColumns(3);

        // SimpleAdapter binds each map's "image" drawable id to the cell's ImageView and its
        // "text" to the cell's TextView.
        SimpleAdapter sim_adapter = new SimpleAdapter(getActivity(), data_list,
                R.layout.activity_me_chooseadapter, from, new int[]{
                R.id.me_chooseadapter_img, R.id.me_chooseadapter_tv});
        me_choose_gid.setAdapter(sim_adapter);

        me_btn_register.setOnClickListener(this);
        me_btn_share.setOnClickListener(this);
        me_btn_recharge.setOnClickListener(this);
        me_btn_set.setOnClickListener(this);
        me_img_head.setOnClickListener(this);
        me_btn_login.setOnClickListener(this);
        me_choose_gid.setOnItemClickListener(this);

        return view;
    }

    /**
     * Appends one map per icon, with keys "image" (drawable id) and "text" (label), to the current
     * data_list and returns that same list. Callers assign a fresh list first.
     */
    public List<Map<String, Object>> getData() {

        for (int i = 0; i < icon.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", icon[i]);
            map.put("text", iconName[i]);
            data_list.add(map);
        }

        return data_list;
    }

    /**
     * Looks up the views and registers the five service rows. If a login is cached, it also fills
     * the header from it, sets isSet and starts the option request.
     */
    private void initview() {
        me_choose_gid = (GridView) view.findViewById(R.id.me_in_choose);
        me_btn_share = (Button) view.findViewById(R.id.me_btn_share);
        me_btn_set = (Button) view.findViewById(R.id.me_btn_set);
        me_btn_recharge = (Button) view.findViewById(R.id.me_btn_recharge);
        me_img_head = (ImageView) view.findViewById(R.id.me_img_head);
        me_btn_register = (TextView) view.findViewById(R.id.me_btn_register);
        me_btn_login = (TextView) view.findViewById(R.id.me_btn_login);
        befor_login_ll = (LinearLayout) view.findViewById(R.id.befor_login_ll);
        after_login_rl = (RelativeLayout) view.findViewById(R.id.after_login_rl);
        me_tv_goldnum = (TextView) view.findViewById(R.id.me_tv_goldnum);
        me_tv_name = (TextView) view.findViewById(R.id.me_tv_name);
        me_address = (RelativeLayout) view.findViewById(R.id.me_address);
        me_wuliu = (RelativeLayout) view.findViewById(R.id.me_wuliu);
        me_yijian = (RelativeLayout) view.findViewById(R.id.me_yijian);
        me_kefu = (RelativeLayout) view.findViewById(R.id.me_kefu);
        me_youxi = (RelativeLayout) view.findViewById(R.id.me_youxi);

        me_address.setOnClickListener(this);
        me_wuliu.setOnClickListener(this);
        me_yijian.setOnClickListener(this);
        me_kefu.setOnClickListener(this);
        me_youxi.setOnClickListener(this);

        Object object = aCache.getAsObject("login");
        if (object != null) {
            // Every header field comes from the cached wrapper's getMsg() object.
            LoginWrapper wrapper = (LoginWrapper) aCache.getAsObject("login");
            head_img = wrapper.getMsg().getHead_picture();
            nickname = wrapper.getMsg().getNickname();
            username = wrapper.getMsg().getUsername();
            balance = wrapper.getMsg().getBalance();
            ID = wrapper.getMsg().getUid();
            user_id = wrapper.getMsg().getUser_id();

            MyUtils myUtils = new MyUtils();
            DisplayImageOptions simpleOptions = myUtils.getSimpleOptions();

            // Universal Image Loader loads the picture asynchronously, using the display options
            // supplied by MyUtils.
            ImageLoader.getInstance().displayImage(head_img, me_img_head,
                    simpleOptions);
            befor_login_ll.setVisibility(View.GONE);
            after_login_rl.setVisibility(View.VISIBLE);
            Log.e("name", nickname + username + balance + "===测试");
            // An empty nickname falls back to the username: a nickname of "" and a username of
            // "abc" shows "abc".
            if (TextUtils.isEmpty(nickname)) {
                me_tv_name.setText(username);
            } else {
                me_tv_name.setText(nickname);
            }
            me_tv_goldnum.setText(balance);
            isSet = true;

            get_xuanxiang();

        }

    }

    /**
     * When no login is cached, LoginActivity is started with request code 100, so onActivityResult
     * fills the header on return. Otherwise the tapped position selects the activity to open.
     * Positions can only be 0 to 3, because the grid holds three or four cells.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        if (ACache.get(getActivity()).getAsObject("login") == null) {
            Intent it = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(it, 100);
        } else {
            // Positions follow the four-item list built by new_getData: 0 grab records, 1 win
            // records, 2 recharge records, 3 share records. The default three-item grid has no
            // recharge records, so its third item is share records.
            if (data_list.size() == icon.length && arg2 == 2) {
                // For example, in the three-item grid the third cell is position 2; size 3 equals
                // icon.length, so position 2 becomes 3 and ShaidanActivity opens with num 1.
                arg2 = 3;
            }
            if (arg2 == 0) {
                Intent it = new Intent(getActivity(), Grab_singleActivity.class);
                // Request code 3 has no branch in onActivityResult, so its result changes nothing
                // here.
                startActivityForResult(it, 3);

            }
            if (arg2 == 1) {
                Intent it = new Intent(getActivity(), WinPrizeActivity.class);
                it.putExtra("user_id", user_id);
                startActivity(it);
            }
            if (arg2 == 2) {
                Intent it = new Intent(getActivity(), RechargerecordsActivity.class);
                it.putExtra("user_id", user_id);
                startActivity(it);
            }
            if (arg2 == 3) {
                Intent it = new Intent(getActivity(), ShaidanActivity.class);
                it.putExtra("user_id", user_id);
                it.putExtra("num", 1);
                startActivity(it);
            }
            if (arg2 == 4) {
                Intent it = new Intent(getActivity(), AdressActivity.class);
                it.putExtra("user_id", user_id);
                it.putExtra("nickname", nickname);
                startActivity(it);
            }
            if (arg2 == 5) {
                Intent it = new Intent(getActivity(), EmssActivity.class);
                startActivity(it);
            }
            if (arg2 == 6) {
                Intent it = new Intent(getActivity(), SuggestActivity.class);
                startActivity(it);
            }
            if (arg2 == 7) {
                Intent it = new Intent(getActivity(), CustomerActivity.class);
                it.putExtra("user_id", user_id);
                startActivity(it);
            }
        }

    }

    /**
     * Register, login, recharge, settings and head-picture clicks use request codes 100, 99, 102
     * and 103, where a result is expected. The remaining entries first check the cached login and
     * otherwise open LoginActivity without a request code; after such a login, onResume fills the
     * header because isSet is then false.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.me_btn_register: // 立即注册
                Intent it4 = new Intent(getActivity(), RegisterActivity.class);
                startActivity(it4);
                break;
            case R.id.me_btn_login: // 登录
                Intent it5 = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(it5, 100);
                break;
            case R.id.me_btn_recharge: // 充值
                Intent intent = new Intent(getActivity(), RechargeActivity.class);
                // showWX stays false until a get_xuanxiang response has arrived.
                intent.putExtra("showWX", showWX);
                startActivityForResult(intent, 99);
                break;
            case R.id.me_btn_set:
                // 登录后的设置按钮
                if (aCache.getAsObject("login") == null) {
                    Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent1);
                } else {
                    Intent it3 = new Intent(getActivity(), Me_setActivity.class);
                    startActivityForResult(it3, 102);
                }
                break;
            case R.id.me_img_head:

                if (aCache.getAsObject("login") == null) {
                    Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent1);
                } else {
                    Intent it2 = new Intent(getActivity(),
                            Me_informationActivity.class);
                    it2.putExtra("nickname", nickname);
                    it2.putExtra("username", username);
                    it2.putExtra("head_picture", head_img);
                    it2.putExtra("ID", ID);
                    startActivityForResult(it2, 103);
                }

                break;
            case R.id.me_address:// 地址管理
                if (aCache.getAsObject("login") == null) {
                    Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent2);
                } else {
                    Intent it = new Intent(getActivity(), AdressActivity.class);
                    it.putExtra("user_id", user_id);
                    it.putExtra("nickname", nickname);
                    startActivity(it);
                }
                break;
            case R.id.me_wuliu:// 物流查询
                if (aCache.getAsObject("login") == null) {
                    Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent2);
                } else {
                    Intent it = new Intent(getActivity(), EmssActivity.class);
                    startActivity(it);
                }
                break;
            case R.id.me_yijian:// 意见反馈
                if (aCache.getAsObject("login") == null) {
                    Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent2);
                } else {
                    Intent it = new Intent(getActivity(), SuggestActivity.class);
                    startActivity(it);
                }
                break;
            case R.id.me_kefu:// 客服
                if (aCache.getAsObject("login") == null) {
                    Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent2);
                } else {
                    Intent it1 = new Intent(getActivity(), CustomerActivity.class);
                    it1.putExtra("user_id", user_id);
                    startActivity(it1);
                }
                break;
            case R.id.me_btn_share:// 微信分享
                if (aCache.getAsObject("login") == null) {
                    Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent2);
                } else {
                    WXWebpageObject webpage = new WXWebpageObject();
                    // The shared link is built from MyURL.HostAPI and the phone number returned by
                    // MyUtils.getUserPhone.
                    webpage.webpageUrl = MyURL.HostAPI + "/hl_wx_share?old_mobileID=" + MyUtils.getUserPhone(getActivity());
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = "我在淘宝一元购，随时随地一元就买！！！";
                    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.share01);
                    // The WeChat message carries its thumbnail as bytes, so the bitmap resource is
                    // decoded and converted first.
                    msg.thumbData = Util.bmpToByteArray(thumb, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = msg;
                    req.transaction = "分享";
                    // In the WeChat SDK, WXSceneTimeline posts the link to Moments rather than to
                    // a single chat.
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    String APP_ID = "YOUR_WX_APP_ID";
                    IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), APP_ID, true);
                    api.registerApp(APP_ID);
                    // Without WeChat installed, only a toast is shown and no request is sent.
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(getActivity(), "您还没有安装微信!", Toast.LENGTH_SHORT).show();
                    } else {
                        api.sendReq(req);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Dispatches on each request/result code pair: 100 is login, 102 is settings, 103 is profile
     * editing and 99 is recharge.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("name", "mmmm33333");

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) { //登录返回


            data.getIntExtra("num", 0);
            // The header is filled from the LoginWrapper in the result's "data" extra, not from
            // the cache.
            response = (LoginWrapper) data.getSerializableExtra("data");

            isSet = true;
            after_login_rl.setVisibility(View.VISIBLE);

            befor_login_ll.setVisibility(View.GONE);

            nickname = response.getMsg().getNickname();
            username = response.getMsg().getUsername();
            balance = response.getMsg().getBalance();
            head_img = response.getMsg().getHead_picture();
            ID = response.getMsg().getUid();
            user_id = response.getMsg().getUser_id();

            if (TextUtils.isEmpty(nickname)) {
                me_tv_name.setText(username);
            } else {
                me_tv_name.setText(nickname);
            }
            // The head picture is shown only when its URL is present; the balance label, its cache
            // entry and the option request are updated in any case.
            if (!TextUtils.isEmpty(head_img)) {
                MyUtils myUtils = new MyUtils();

                DisplayImageOptions options = myUtils.getSimpleOptions();

                imageLoader.displayImage(head_img, me_img_head, options);
            }
            me_tv_goldnum.setText(balance);
            // Caching the balance matters because onResume shows the cached "balance" every time
            // it runs.
            ACache.get(getActivity()).put("balance", "" + balance);
            get_xuanxiang();

        } else if (requestCode == 100 && resultCode == 101) { //第三方登录回来
            LoginWrapper wapper = (LoginWrapper) data.getSerializableExtra("data");
            Logs.e("onResult", "第三方登录回来后设置数据");
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {

            // Returning OK from settings restores the logged-out header and the default three-item
            // grid. onResume then clears isSet because no login is cached.
            befor_login_ll.setVisibility(View.VISIBLE);
            after_login_rl.setVisibility(View.GONE);
            me_img_head.setImageResource(R.drawable.new_me_head);
            data_list = new ArrayList<>();
            getData();
            String[] from = {"image", "text"};
            me_choose_gid.setNumColumns(3);

            SimpleAdapter sim_adapter = new SimpleAdapter(getActivity(), data_list,
                    R.layout.activity_me_chooseadapter, from, new int[]{R.id.me_chooseadapter_img, R.id.me_chooseadapter_tv});
            me_choose_gid.setAdapter(sim_adapter);
        } else if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            // The profile result carries "name" and "head_img". The name is shown as is, without
            // the username fallback used elsewhere.
            nickname = data.getStringExtra("name");
            head_img = data.getStringExtra("head_img");
            MyUtils myUtils = new MyUtils();

            DisplayImageOptions simpleOptions = myUtils.getSimpleOptions();

            imageLoader.displayImage(head_img, me_img_head, simpleOptions);

            me_tv_name.setText(nickname);

        } else if (requestCode == 99 && resultCode == 99) {
            // Adds the recharged amount to the cached balance and stores the sum. For example, a
            // cached "10" plus an extra "5" stores "15". Both strings go through Integer.valueOf,
            // so they must be whole numbers. The label shows the new value at the next onResume.
            if (data != null) {
                balance = aCache.getAsString("balance");
                String s = data.getStringExtra("balance");
                if (!TextUtils.isEmpty(s)) {
                    int i = Integer.valueOf(s);
                    int b = Integer.valueOf(balance);
                    int gold = i + b;
                    balance = String.valueOf(gold);
                    ACache.get(getActivity()).put("balance", balance);

                }


            }
        }
    }

    /**
     * Sends a GET request to the XUANXIANG URL with 10-second timeouts and parses the JSON body
     * with fastjson into XuanXiangWrapper. onError does nothing, so on failure the grid and showWX
     * stay as they were.
     */
    public void get_xuanxiang() {
        OkHttpUtils.get()
                .url(MyURL.getURL(MyURL.XUANXIANG, getContext()))
                .build()
                .readTimeOut(10000)
                .connTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new Callback<XuanXiangWrapper>() {

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public XuanXiangWrapper parseNetworkResponse(Response response)
                            throws Exception {

                        String json = response.body().string();
                        return JSON.parseObject(json, XuanXiangWrapper.class);
                    }

                    @Override
                    public void onResponse(XuanXiangWrapper response) {

                        // payconf is cached in its toString form under "payconf".
                        aCache.put("payconf", response.getPayconf().toString());
                        // Either "wx" or "wx1" in payconf enables the WeChat option.
                        for (String method : response.getPayconf()) {
                            if (method.equals("wx1")) {
                                showWX = true;
                            }
                            if (method.equals("wx")) {
                                showWX = true;
                            }
                        }

                        // new_getData reads indexes 0 to 3 of this list, so the response must
                        // supply at least four labels.
                        new_list = response.getData();
                        Log.e("name", new_list.toString() + "===list集合");
                        data_list = new ArrayList<>();
                        new_getData();

                        // The tag holds the current grid list; onCreateView reads it back but only
                        // logs it.
                        view.setTag(data_list);

                        String[] from = {"image", "text"};
                        // Four columns fit the four cells. With size 4, onItemClick leaves
                        // positions unchanged, so the third cell opens recharge records.
                        me_choose_gid.setNumColumns(4);

                        SimpleAdapter sim_adapter = new SimpleAdapter(getActivity(),
                                data_list, R.layout.activity_me_chooseadapter,
                                from, new int[]{R.id.me_chooseadapter_img,
                                R.id.me_chooseadapter_tv});
                        me_choose_gid.setAdapter(sim_adapter);
                    }
                });

    }

    /**
     * Shows the cached balance on every resume while logged in. If the header has not been filled
     * yet, for example after a login opened without a request code, it fills the header from the
     * cache and fetches the options.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (aCache.getAsObject("login") == null) {
            isSet = false;

        } else {
            me_tv_goldnum.setText(aCache.getAsString("balance"));
            Logs.e("onResume", aCache.getAsString("balance") + "");

            if (!isSet) {

                get_xuanxiang();
                // get_xuanxiang runs asynchronously, so its response arrives after the header
                // fields below have been set.
                LoginWrapper wrapper = (LoginWrapper) aCache.getAsObject("login");
                befor_login_ll.setVisibility(View.GONE);
                after_login_rl.setVisibility(View.VISIBLE);

                nickname = wrapper.getMsg().getNickname();
                username = wrapper.getMsg().getUsername();
                balance = wrapper.getMsg().getBalance();
                head_img = wrapper.getMsg().getHead_picture();
                ID = wrapper.getMsg().getUid();
                user_id = wrapper.getMsg().getUser_id();

                if (TextUtils.isEmpty(nickname)) {
                    me_tv_name.setText(username);
                } else {
                    me_tv_name.setText(nickname);
                }
                // The balance label and its cache entry are refreshed again only inside this
                // branch, that is, when a head picture URL is present. Otherwise the label keeps
                // the cached value set above.
                if (!TextUtils.isEmpty(head_img)) {
                    MyUtils myUtils = new MyUtils();

                    DisplayImageOptions options = myUtils.getSimpleOptions();

                    imageLoader.displayImage(head_img, me_img_head, options);

                    me_tv_goldnum.setText(balance);
                    ACache.get(getActivity()).put("balance", balance + "");
                }
            }
        }

    }

    /**
     * Builds the four logged-in cells in order: grab records, win records, recharge records, share
     * records. Each icon is paired with the new_list label of the same index. The maps are
     * appended to the current data_list, which callers replace first.
     */
    public List<Map<String, Object>> new_getData() {

        int[] new_icon = {R.drawable.new_qd, R.drawable.new_zj,
                R.drawable.new_cz, R.drawable.new_sd};

        for (int i = 0; i < new_icon.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", new_icon[i]);
            map.put("text", new_list.get(i));
            data_list.add(map);
        }

        return data_list;
    }
}
