/*
 * Holds only headimgurl from a WeChat userinfo answer; no other field exists here.
 */
package com.drataren.djdb.wrapper;

/**
 * 微信 userinfo answer.
 */
public class WeiXinUserWrapper {
    private String headimgurl;

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
