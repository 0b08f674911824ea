/*
 * Carries only the response's msg string, which is null until set.
 */
package com.drataren.djdb.wrapper;

/**
 * 退出登录 (LOGOUT).
 */
public class LogoutWrapper {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
