/*
 * Holds a two-field answer of string code and string msg; unlike SetNickNameWrapper, code is a
 * string here.
 */
package com.drataren.djdb.wrapper;

/**
 * 更换头像 (SETHEAD): msg is the new picture url.
 */
public class SetHeadWrapper {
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
