/*
 * Holds a list of revealed issues in msg.data. Each DataBean carries productid, history_open,
 * title, thumb, nickname and luck_num as strings and open_secs as an int. Getters and setters are
 * plain with no checks, so a list that is never set is null and an unset open_secs is 0.
 */
package com.drataren.djdb.wrapper;

import java.util.List;

/**
 * 最新揭晓 (NEW_PUBLISH).
 */
public class NewOpenWrapper {
    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    public static class MsgBean {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class DataBean {
            private String productid;
            /**
             * history_open is held as a plain String and is not parsed here.
             */
            private String history_open;
            private String title;
            /**
             * open_secs defaults to 0 when never set, so an unset value cannot be told apart from
             * a real 0.
             */
            private int open_secs;
            private String thumb;
            private String nickname;
            /**
             * luck_num is a String here, while QiangDanWrapper's WinnerBean keeps luck_num as an
             * int. Moving a value between them needs a conversion, and that conversion drops
             * leading zeros.
             */
            private String luck_num;

            public String getProductid() {
                return productid;
            }

            public void setProductid(String productid) {
                this.productid = productid;
            }

            public String getHistory_open() {
                return history_open;
            }

            public void setHistory_open(String history_open) {
                this.history_open = history_open;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getOpen_secs() {
                return open_secs;
            }

            public void setOpen_secs(int open_secs) {
                this.open_secs = open_secs;
            }

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getLuck_num() {
                return luck_num;
            }

            public void setLuck_num(String luck_num) {
                this.luck_num = luck_num;
            }
        }
    }
}
