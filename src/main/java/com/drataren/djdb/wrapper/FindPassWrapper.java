/*
 * Carries the response code as a String and a nested MsgBean whose only field is user_id. msg is
 * null when the response carries none, so getMsg() needs a null check before getUser_id() is
 * called.
 */
package com.drataren.djdb.wrapper;

/**
 * 找回密码 (CODE with company find_pw, FINDPASS).
 */
public class FindPassWrapper {
    private String code;
    private MsgBean msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    public static class MsgBean {
        private String user_id;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
