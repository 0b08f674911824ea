/*
 * Decides at launch between a one-time two-page guide and a short splash. A flag in the "share"
 * preferences records whether the guide has been shown. On first run, the guide pager shows dot
 * indicators, and tapping the rl area opens the main screen. On later runs, a splash image
 * replaces the layout, a version check starts, and after one second the main screen opens with
 * whatever version result has arrived by then.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.adapter.My_View_Adapter;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.VersionCheckWrapper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class WelcomeActivity extends Activity implements View.OnClickListener {


    /**
     * Holds the drawable ids for the guide pages. Its size must not exceed points.length, because
     * onPageSelected indexes points by page number.
     */
    private List<Integer> list;
    private ViewPager my_view;
    //红点
    private ImageView[] points;
    //第一次进入下一张图片的按钮
    private Button btn;
    private RelativeLayout rl;
    /**
     * Holds the version check result. It stays null until a response arrives, and remains null if
     * the request fails.
     */
    private VersionCheckWrapper data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome_viewpage);
        my_view = (ViewPager) findViewById(R.id.my_view);
        rl = (RelativeLayout) findViewById(R.id.rl);
        rl.setOnClickListener(this);
        //默认背景
        my_view.setBackgroundResource(R.drawable.img01);
        list = new ArrayList<Integer>();
        list.add(R.drawable.img01);
        list.add(R.drawable.img02);
        //红点数量,
        points = new ImageView[2];
        SharedPreferences settings = getSharedPreferences("share", MODE_PRIVATE);
        // The default of true makes a fresh install count as a first run.
        final boolean isFirstRun = settings.getBoolean("isFirstRun", true);
        final SharedPreferences.Editor editor = settings.edit();
        //如果是首次运行，则打开启动页
        if (isFirstRun) {
            Log.e("debug", "第一次运行");
            // The flag is cleared and committed before the guide is shown, so the guide appears
            // only once, even if the user leaves partway through.
            editor.putBoolean("isFirstRun", false);
            editor.commit();
            initviewopints();
            initAdvViewPager();
        } else {
            Log.e("debug", "不是第一次运行");
            ImageView iv = new ImageView(this);
            iv.setBackgroundResource(R.drawable.img03);
            // This replaces the welcome_viewpage layout, so the pager, the dots and rl are no
            // longer on screen in this path.
            setContentView(iv);
            //获取版本信息
            get_version();
            next(iv);
        }


    }

    private void initviewopints() {
        points[0] = (ImageView) findViewById(R.id.point1);
        points[1] = (ImageView) findViewById(R.id.point2);
        //首先灭
        for (int i = 0; i < points.length; i++) {
            points[i].setEnabled(false);
        }
        //当前标题的红标点也会发生改变
        points[0].setEnabled(true);
    }

    private void initAdvViewPager() {
        My_View_Adapter myadapter = new My_View_Adapter(WelcomeActivity.this, list);
        my_view.setAdapter(myadapter);
        my_view.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                //系统自带的监听办法，参数arg0表示当前显示图片的第几位
                for (int i = 0; i < points.length; i++) {
                    points[i].setEnabled(false);
                }
                // Example: swiping to the second page gives arg0 = 1, so points[1] is enabled and
                // points[0] is disabled.
                points[arg0].setEnabled(true); //当前标题的红标点也会发生改变
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                //监听滑动的
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                //状态发生改变的时候
            }
        });
    }

    private void get_version() {
        // Sends the installed app version and the platform as query parameters, with 10-second
        // timeouts.
        OkHttpUtils
                .get()
                .url(MyURL.getURL(MyURL.VERSION_CHECK)
                        + "?ver=" + MyUtils.getAppVersion(WelcomeActivity.this)
                        + "&platform=" + MyURL.platform)
                .build()
                .readTimeOut(10000L)
                .connTimeOut(10000L)
                .writeTimeOut(10000L)
                .execute(new Callback<VersionCheckWrapper>() {
                    @Override
                    public VersionCheckWrapper parseNetworkResponse(Response response) throws Exception {
                        String json = response.body().string();
                        VersionCheckWrapper ve = JSON.parseObject(json,
                                VersionCheckWrapper.class);
                        return ve;
                    }

                    // A failure is ignored and leaves data null; the main screen still opens on
                    // schedule.
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(VersionCheckWrapper response) {
                        data = response;
                    }
                });
    }

    private void next(View iv) {
        // After 1000 ms, MainActivity starts with data as it is at that moment, which is null if
        // the response has not arrived. finish removes this screen from the back stack.
        iv.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent(WelcomeActivity.this, MainActivity.class);
                it.putExtra("data",data);
                startActivity(it);
                finish();
            }
        }, 1000);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Only reachable from the first-run guide. It opens the main screen without any
            // version data.
            case R.id.rl:
                Intent it = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(it);
                finish();
                break;

        }
    }
}
