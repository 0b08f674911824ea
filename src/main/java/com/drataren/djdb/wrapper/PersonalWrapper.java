/*
 * Holds the personal profile in msg: uid, nickname, head_picture and two url strings, bills_url
 * and winbills_url. Every value is a String set without checks, and msg is null when it is never
 * set.
 */
package com.drataren.djdb.wrapper;

/**
 * 个人中心 (PERSONAL).
 */
public class PersonalWrapper {
    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    public static class MsgBean {
        private String uid;
        private String nickname;
        private String head_picture;
        /**
         * bills_url and winbills_url are stored separately and are not built from uid here, so
         * each is read exactly as it was set.
         */
        private String bills_url;
        private String winbills_url;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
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

        public String getBills_url() {
            return bills_url;
        }

        public void setBills_url(String bills_url) {
            this.bills_url = bills_url;
        }

        public String getWinbills_url() {
            return winbills_url;
        }

        public void setWinbills_url(String winbills_url) {
            this.winbills_url = winbills_url;
        }
    }
}
