/*
 * Holds a login result that can be serialized: an int code and a MsgBean with identity, balance,
 * token and session strings. Both the outer class and MsgBean implement Serializable, so the whole
 * object can be written to a cache and read back. Any field type added to MsgBean must also be
 * serializable, or writing the object fails.
 */
package com.drataren.djdb.wrapper;

import java.io.Serializable;

/**
 * 登录 (LOGIN, MY_OAUTH, REGISTER_OAUTH, REGISTER2); cached as ACache "login".
 */
public class LoginWrapper implements Serializable {
    /**
     * code is an int here, while the other response wrappers in this package keep code as a
     * String.
     */
    private int code;
    private MsgBean msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    /**
     * MsgBean must implement Serializable because serializing LoginWrapper also writes its msg
     * field. Without it the write throws NotSerializableException.
     */
    public static class MsgBean implements Serializable {
        private String uid;
        private String user_id;
        private String username;
        private String nickname;
        private String head_picture;
        /**
         * balance is a String, so arithmetic on it needs a parse by the caller.
         */
        private String balance;
        private String openid;
        private String company;
        /**
         * remember_token and session are ordinary non-transient fields, so they are included
         * whenever this object is serialized.
         */
        private String remember_token;
        private String session;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getHead_picture() {
            return head_picture;
        }

        public void setHead_picture(String head_picture) {
            this.head_picture = head_picture;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public String getRemember_token() {
            return remember_token;
        }

        public void setRemember_token(String remember_token) {
            this.remember_token = remember_token;
        }

        public String getSession() {
            return session;
        }

        public void setSession(String session) {
            this.session = session;
        }
    }
}
