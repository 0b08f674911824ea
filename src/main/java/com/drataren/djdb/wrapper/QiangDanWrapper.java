/*
 * Holds a page of records in msg: a leftCount plus a list of DataBean entries. Each entry carries
 * issue progress, a status, reveal data and a nested WinnerBean. All fields have plain getters and
 * setters with no validation, so missing objects are null and missing numbers are 0. A record
 * without a winner therefore returns null from getWinner().
 */
package com.drataren.djdb.wrapper;

import java.util.List;

/**
 * 抢单记录 (QIANGDAN).
 */
public class QiangDanWrapper {
    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    public static class MsgBean {
        /**
         * leftCount is an int kept apart from data, and nothing here ties it to data.size().
         */
        private int leftCount;
        private List<DataBean> data;

        public int getLeftCount() {
            return leftCount;
        }

        public void setLeftCount(int leftCount) {
            this.leftCount = leftCount;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class DataBean {
            /**
             * The field is named id, unlike the _id used by the other beans in this package, so a
             * source key named _id would not fill it.
             */
            private String id;
            private String detail;
            /**
             * status is an int with no constants defined here, so its meaning rests on the checks
             * callers make against it.
             */
            private int status;
            private int open_secs;
            private String thumb;
            private String title;
            /**
             * total, count, remaining and has are independent ints, and no setter updates any of
             * the others.
             */
            private int total;
            private int count;
            private int remaining;
            private int has;
            private String publish_time;
            /**
             * luck_num and search_luck_nums are Strings on the record, while WinnerBean.luck_num
             * is an int, so the same number can appear here in two types.
             */
            private String luck_num;
            private String search_luck_nums;
            /**
             * winner is null until set, so getWinner() needs a null check before its fields are
             * read.
             */
            private WinnerBean winner;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getDetail() {
                return detail;
            }

            public void setDetail(String detail) {
                this.detail = detail;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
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

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getTotal() {
                return total;
            }

            public void setTotal(int total) {
                this.total = total;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public int getRemaining() {
                return remaining;
            }

            public void setRemaining(int remaining) {
                this.remaining = remaining;
            }

            public int getHas() {
                return has;
            }

            public void setHas(int has) {
                this.has = has;
            }

            public String getPublish_time() {
                return publish_time;
            }

            public void setPublish_time(String publish_time) {
                this.publish_time = publish_time;
            }

            public String getLuck_num() {
                return luck_num;
            }

            public void setLuck_num(String luck_num) {
                this.luck_num = luck_num;
            }

            public String getSearch_luck_nums() {
                return search_luck_nums;
            }

            public void setSearch_luck_nums(String search_luck_nums) {
                this.search_luck_nums = search_luck_nums;
            }

            public WinnerBean getWinner() {
                return winner;
            }

            public void setWinner(WinnerBean winner) {
                this.winner = winner;
            }

            public static class WinnerBean {
                private String nickname;
                /**
                 * luck_num is an int here, so any leading zeros in the number are lost, unlike the
                 * String form kept in DataBean.
                 */
                private int luck_num;
                /**
                 * count is an int and reads 0 when never set.
                 */
                private int count;

                public String getNickname() {
                    return nickname;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                public int getLuck_num() {
                    return luck_num;
                }

                public void setLuck_num(int luck_num) {
                    this.luck_num = luck_num;
                }

                public int getCount() {
                    return count;
                }

                public void setCount(int count) {
                    this.count = count;
                }
            }
        }
    }
}
