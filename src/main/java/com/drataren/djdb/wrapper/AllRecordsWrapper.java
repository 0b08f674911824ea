/*
 * Read-only holder that Gson fills through its private fields by name, so it needs no setters.
 * Field names such as head_picture must keep the response's spelling.
 */
package com.drataren.djdb.wrapper;

import java.util.List;

/**
 * 所有参与记录 (ALL_RECORDS_bill), parsed with Gson.
 */
public class AllRecordsWrapper {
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
            private String uid;
            private String head_picture;
            private String nickname;
            private String ip;
            /**
             * A primitive, so an absent value reads as 0 rather than null.
             */
            private int count;
            /**
             * Kept as raw text; no date parsing happens here.
             */
            private String create_time;

            public String getUid() {
                return uid;
            }

            public String getHead_picture() {
                return head_picture;
            }

            public String getNickname() {
                return nickname;
            }

            public String getIp() {
                return ip;
            }

            public int getCount() {
                return count;
            }

            public String getCreate_time() {
                return create_time;
            }
        }
    }
}
