/*
 * Holds the openid and access_token strings of a WeChat token answer; the snake-case field keeps
 * its accessors named getAccess_token and setAccess_token.
 */
package com.drataren.djdb.wrapper;

/**
 * 微信 access_token answer.
 */
public class WeiXinTokenWrapper {
    private String openid;
    private String access_token;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
