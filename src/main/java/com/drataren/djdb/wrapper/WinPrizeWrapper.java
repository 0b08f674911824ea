/*
 * Holds a parsed prize-record answer in three levels: msg is a MsgBean wrapping a data list, with
 * one DataBean per record holding boid, thumb, title, luck_num and publish_time, all strings.
 * Every field has a plain getter and setter named after its snake-case key, and absent keys stay
 * null.
 */
package com.drataren.djdb.wrapper;

import java.util.List;

/**
 * 中奖记录 (WINPRIZE).
 */
public class WinPrizeWrapper {
    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    public static class MsgBean {
        /**
         * Null when the answer has no data key, so it needs a check before iterating.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class DataBean {
            /**
             * Carried as a string; nothing here parses or checks it.
             */
            private String boid;
            private String thumb;
            private String title;
            /**
             * A string here, unlike the int luck_num of WinWrapper's WinnerBean.
             */
            private String luck_num;
            private String publish_time;

            public String getBoid() {
                return boid;
            }

            public void setBoid(String boid) {
                this.boid = boid;
            }

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getLuck_num() {
                return luck_num;
            }

            public void setLuck_num(String luck_num) {
                this.luck_num = luck_num;
            }

            public String getPublish_time() {
                return publish_time;
            }

            public void setPublish_time(String publish_time) {
                this.publish_time = publish_time;
            }
        }
    }
}
