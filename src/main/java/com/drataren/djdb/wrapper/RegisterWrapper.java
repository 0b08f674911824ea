/*
 * Holds a parsed register answer: an outer object whose msg is a nested MsgBean carrying only the
 * username string, read and written through plain accessors.
 */
package com.drataren.djdb.wrapper;

/**
 * 手机注册 (REGISTER).
 */
public class RegisterWrapper {
    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    public static class MsgBean {
        private String username;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
