/*
 * Holds one calculation result inside a nested MsgBean: three lists of time records plus the sum,
 * price, mod_num and luck_num values. Each record carries a date, a time, a numeric num and a uid.
 * No constructor or check sets any value, so a list that is never set stays null and a number that
 * is never set stays 0. Callers reach every value through getMsg(), so they must check it for null
 * first.
 */
package com.drataren.djdb.wrapper;

import java.util.List;

/**
 * 计算详情 (CALCUTE_RESULT): the time records and the sum, remainder and luck number.
 */
public class CalcuteWrapper {
    /**
     * msg stays null until setMsg is called, and every other value here is reached only through
     * it.
     */
    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    public static class MsgBean {
        /**
         * before_bos, center_bos and after_bos hold records with identical fields, because
         * CenterBosBean and AfterBosBean add nothing to BeforeBosBean. Each list stays null if it
         * is never set.
         */
        private List<BeforeBosBean> before_bos;
        private List<CenterBosBean> center_bos;
        private List<AfterBosBean> after_bos;
        /**
         * sum is a long while mod_num and luck_num are ints. Nothing here derives one from another
         * or recomputes sum from the record lists, so each value is kept exactly as it was set.
         */
        private long sum;
        private int price;
        private int mod_num;
        private int luck_num;

        public List<BeforeBosBean> getBefore_bos() {
            return before_bos;
        }

        public void setBefore_bos(List<BeforeBosBean> before_bos) {
            this.before_bos = before_bos;
        }

        public List<CenterBosBean> getCenter_bos() {
            return center_bos;
        }

        public void setCenter_bos(List<CenterBosBean> center_bos) {
            this.center_bos = center_bos;
        }

        public List<AfterBosBean> getAfter_bos() {
            return after_bos;
        }

        public void setAfter_bos(List<AfterBosBean> after_bos) {
            this.after_bos = after_bos;
        }

        public long getSum() {
            return sum;
        }

        public void setSum(long sum) {
            this.sum = sum;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getMod_num() {
            return mod_num;
        }

        public void setMod_num(int mod_num) {
            this.mod_num = mod_num;
        }

        public int getLuck_num() {
            return luck_num;
        }

        public void setLuck_num(int luck_num) {
            this.luck_num = luck_num;
        }

        /**
         * BeforeBosBean is the base record type, so a CenterBosBean or AfterBosBean can be passed
         * wherever a BeforeBosBean is expected.
         */
        public static class BeforeBosBean {
            private String date;
            private String time;
            /**
             * num is a long, the same type as sum, so adding num values into a sum does not narrow
             * them to int.
             */
            private long num;
            private String uid;

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public long getNum() {
                return num;
            }

            public void setNum(long num) {
                this.num = num;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }
        }

        /** A time record like BeforeBosBean. */
        public static class CenterBosBean extends BeforeBosBean {
        }

        /** A time record like BeforeBosBean. */
        public static class AfterBosBean extends BeforeBosBean {
        }
    }
}
