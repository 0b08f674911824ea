/*
 * Carries the response's code and msg as two strings, both null until set. code is a String here,
 * not a number.
 */
package com.drataren.djdb.wrapper;

/**
 * 重置密码 (CHANGEPASS).
 */
public class Change_PasswordWrapper {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
