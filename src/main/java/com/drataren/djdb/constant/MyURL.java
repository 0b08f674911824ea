/*
 * Builds request addresses by appending fixed endpoint paths to a host, which comes from the
 * system property djdb.host or from a local default. The one-argument getURL joins only the host
 * and the path. The two-argument getURL also appends a query string with the fixed ver and
 * platform values, so anything added after it has to continue that query.
 */
package com.drataren.djdb.constant;

import android.content.Context;

/**
 * 接口地址. Every endpoint is a path under HostAPI.
 */
public class MyURL {
    /**
     * Read once when the class loads; a property set later is not seen unless HostAPI is assigned
     * again.
     */
    public static String HostAPI = System.getProperty("djdb.host", "http://127.0.0.1:8080");
    /**
     * Sent as the ver query value by the two-argument getURL.
     */
    public static final String ver = "1.0";
    public static final String platform = "android";

    public static final String VERSION_CHECK = "/version_check";
    public static final String LOGIN = "/login";
    public static final String MY_OAUTH = "/my_oauth";
    public static final String CODE = "/code";
    public static final String REGISTER = "/register";
    public static final String REGISTER2 = "/register2";
    public static final String REGISTER_OAUTH = "/register_oauth";
    public static final String FINDPASS = "/findpass";
    public static final String CHANGEPASS = "/changepass";
    public static final String LOGOUT = "/logout";
    public static final String SETHEAD = "/sethead";
    public static final String SETNICHENG = "/setnicheng";
    public static final String LOGISTICS_SETTING2 = "/logistics_setting2";
    public static final String WULIUINFO = "/wuliuinfo";
    public static final String CUSTOMER = "/customer";
    public static final String MAIN = "/main";
    public static final String PRODUCTS = "/products";
    public static final String NEW_PUBLISH = "/new_publish";
    public static final String XUANXIANG = "/xuanxiang";
    public static final String PERSONAL = "/personal";
    public static final String ALL_RECORDS_bill = "/all_records_bill";
    public static final String CALCUTE_RESULT = "/calcute_result";
    public static final String QIANGDAN = "/qiangdan";
    public static final String WINPRIZE = "/winprize";
    public static final String SHANDAN = "/shandan";
    public static final String QUSHAIDAN = "/qushaidan";
    public static final String FEEDBACK = "/feedback";
    public static final String SHOW_MONEY_RECORDS = "/show_money_records";
    public static final String CHECK_SHOPPING_CART = "/check_shopping_cart";
    public static final String PAY = "/pay";
    public static final String RECHARGE = "/recharge";

    /** 不带参数的地址 (POST callers send ver/platform as form values). */
    public static String getURL(String path) {
        // For example, getURL(LOGIN) gives HostAPI followed by "/login".
        return HostAPI + path;
    }

    /** 带公共参数的地址; callers append "&k=v". */
    public static String getURL(String path, Context context) {
        // The context argument is not read. For example, getURL(PAY, ctx) gives HostAPI followed
        // by "/pay?ver=1.0&platform=android".
        return HostAPI + path + "?ver=" + ver + "&platform=" + platform;
    }
}
