/*
 * Carries the code and msg strings returned after saving, both null until set. code is a String.
 */
package com.drataren.djdb.wrapper;

/**
 * 保存收货地址 (LOGISTICS_SETTING2 POST).
 */
public class LogisticsWrapper {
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
