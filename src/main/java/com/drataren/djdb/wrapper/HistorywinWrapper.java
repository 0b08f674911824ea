/*
 * Gives a read-only list of past results: msg.data holds one DataBean per entry, with user, title,
 * ip, count and luck_num fields. Only getters exist, so Gson fills the private fields by name. A
 * missing data key makes getData() return null rather than an empty list.
 */
package com.drataren.djdb.wrapper;

import java.util.List;

/**
 * 往期揭晓 (history_win_bills url), parsed with Gson.
 */
public class HistorywinWrapper {
    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public static class MsgBean {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private String detail;
            private String uid;
            private String head_picture;
            private String nickname;
            private String username;
            private String title;
            private String ip;
            /**
             * count is an int while luck_num is a String, so a luck number keeps any leading zeros
             * or separators exactly as received.
             */
            private int count;
            private String luck_num;

            public String getDetail() {
                return detail;
            }

            public String getUid() {
                return uid;
            }

            public String getHead_picture() {
                return head_picture;
            }

            public String getNickname() {
                return nickname;
            }

            public String getUsername() {
                return username;
            }

            public String getTitle() {
                return title;
            }

            public String getIp() {
                return ip;
            }

            public int getCount() {
                return count;
            }

            public String getLuck_num() {
                return luck_num;
            }
        }
    }
}
