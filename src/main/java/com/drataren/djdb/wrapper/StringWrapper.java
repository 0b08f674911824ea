/*
 * Holds the plain two-field answer of string code and string msg, with no nesting; both stay null
 * when absent.
 */
package com.drataren.djdb.wrapper;

/**
 * 错误或简单的回答: {code, msg}.
 */
public class StringWrapper {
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
