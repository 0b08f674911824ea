/*
 * Runs the recharge screen. Six buttons in amounts either pick a preset sum or, in the sixth slot,
 * reveal a text field for a custom amount; choose highlights the picked button and toggles that
 * field. Commit posts the amount and the payment type with the saved cookie. On code "0" it
 * returns the amount to the caller as the "balance" extra with result code 99. The WeChat option
 * stays hidden unless the intent carries showWX as true.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.StringWrapper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 充值：选金额和支付方式，支付完成后把充值金额以 "balance" 返回（结果码 99）
 */
public class RechargeActivity extends Activity implements View.OnClickListener {
    private TextView header_tv_title, header_stitle;
    private ImageView header_iv_back, header_img;
    /**
     * Slots 0 to 4 hold the preset buttons from 50 to 1000, and slot 5 holds the "other amount"
     * button; choose relies on slot 5 to decide when the custom field is shown.
     */
    private Button[] amounts = new Button[6];
    private EditText recharge_else;
    private RadioGroup recharge_rg;
    private RadioButton recharge_rb01;
    private Button recharge_btn_commit;
    /** 选中的金额；选"其他金额"时为 null，提交时取输入框 */
    private String money = "50";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recharge);
        header_tv_title = (TextView) findViewById(R.id.header_tv_title);
        header_stitle = (TextView) findViewById(R.id.header_tv_stitle);
        header_iv_back = (ImageView) findViewById(R.id.header_iv_back);
        header_img = (ImageView) findViewById(R.id.header_img);
        amounts[0] = (Button) findViewById(R.id.recharge_50);
        amounts[1] = (Button) findViewById(R.id.recharge_100);
        amounts[2] = (Button) findViewById(R.id.recharge_200);
        amounts[3] = (Button) findViewById(R.id.recharge_500);
        amounts[4] = (Button) findViewById(R.id.recharge_1000);
        amounts[5] = (Button) findViewById(R.id.recharge_btn_else);
        recharge_else = (EditText) findViewById(R.id.recharge_else);
        recharge_rg = (RadioGroup) findViewById(R.id.recharge_rg);
        recharge_rb01 = (RadioButton) findViewById(R.id.recharge_rb01);
        recharge_btn_commit = (Button) findViewById(R.id.recharge_btn_commit);

        header_tv_title.setText("充值");
        header_img.setVisibility(View.GONE);
        header_stitle.setOnClickListener(this);
        header_iv_back.setOnClickListener(this);
        for (Button b : amounts) {
            b.setOnClickListener(this);
        }
        recharge_btn_commit.setOnClickListener(this);
        // 微信支付只在个人中心取到的支付配置含微信时显示
        if (!getIntent().getBooleanExtra("showWX", false)) {
            recharge_rb01.setVisibility(View.GONE);
        }
        // Highlights the first preset button so the screen starts in step with money's default of
        // "50" before any tap.
        choose(amounts[0]);
    }

    /** 标出选中的金额按钮 */
    private void choose(Button chosen) {
        // Paints the chosen button red with white text and every other button light grey with
        // black text, so exactly one button is highlighted after each call.
        for (Button b : amounts) {
            b.setBackgroundColor(b == chosen ? Color.RED : Color.LTGRAY);
            b.setTextColor(b == chosen ? Color.WHITE : Color.BLACK);
        }
        // The custom field shows only for the sixth button. Its text is kept while hidden but is
        // ignored, because money is non-null whenever a preset is chosen.
        recharge_else.setVisibility(chosen == amounts[5] ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each preset case sets money and calls choose as a pair; a new preset needs a slot in
        // amounts, which also gives it a listener, and a case here.
        switch (v.getId()) {
            case R.id.header_tv_stitle:
            case R.id.header_iv_back:
                finish();
                break;
            case R.id.recharge_50:
                money = "50";
                choose((Button) v);
                break;
            case R.id.recharge_100:
                money = "100";
                choose((Button) v);
                break;
            case R.id.recharge_200:
                money = "200";
                choose((Button) v);
                break;
            case R.id.recharge_500:
                money = "500";
                choose((Button) v);
                break;
            case R.id.recharge_1000:
                money = "1000";
                choose((Button) v);
                break;
            case R.id.recharge_btn_else:
                money = null;
                choose((Button) v);
                break;
            case R.id.recharge_btn_commit:
                // With a preset chosen, money is sent; with "other", the field's text is sent as
                // typed. For example, an empty field sends "" and "30" sends "30", with no check
                // here.
                post_recharge(money != null ? money : recharge_else.getText().toString());
                break;
        }
    }

    /**
     * Posts the amount m with the chosen pay type; m is final so that onResponse can return the
     * same string that was sent.
     */
    private void post_recharge(final String m) {
        // Only a checked rb01 gives "wx"; any other checked radio, or none at all, gives "alipay".
        String paytype = recharge_rg.getCheckedRadioButtonId() == R.id.recharge_rb01 ? "wx" : "alipay";
        OkHttpUtils.post().url(MyURL.getURL(MyURL.RECHARGE, getApplicationContext()))
                .addHeader("Cookie", MyUtils.getCookie(getApplicationContext()))
                .addParams("money", m)
                .addParams("paytype", paytype)
                .build().readTimeOut(10000).connTimeOut(10000).writeTimeOut(10000)
                .execute(new Callback<StringWrapper>() {
                    @Override
                    public StringWrapper parseNetworkResponse(Response response) throws Exception {
                        return JSON.parseObject(response.body().string(), StringWrapper.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getApplicationContext(), "充值失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(StringWrapper response) {
                        Toast.makeText(getApplicationContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
                        // A non-zero code keeps the screen open, and the server message toast is
                        // the only feedback.
                        if ("0".equals(response.getCode())) {
                            // 个人中心把充值金额加到缓存的余额上
                            Intent intent = new Intent();
                            intent.putExtra("balance", m);
                            // setResult must come before finish so the caller receives code 99
                            // with the amount; for example, the 100 preset returns "balance" as
                            // "100".
                            setResult(99, intent);
                            finish();
                        }
                    }
                });
    }
}
