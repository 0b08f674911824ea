/*
 * Data holder for the product list: msg carries the categories in themes and one page of products
 * in data. Each DataBean carries the values that MyUtils.updateCart takes: already, thumb, title,
 * detail, priority2, total, issue and remaining. Nothing is validated or derived here, and any
 * value never set stays null or 0.
 */
package com.drataren.djdb.wrapper;

import java.util.List;

/**
 * 全部商品 (PRODUCTS): the categories and one page of products.
 */
public class AllProductsWrapper {
    /**
     * Null until set, so check it before reading themes or data.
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
         * Categories, each with only an id and a display name.
         */
        private List<ThemesBean> themes;
        /**
         * The products of the current page; null until set.
         */
        private List<DataBean> data;

        public List<ThemesBean> getThemes() {
            return themes;
        }

        public void setThemes(List<ThemesBean> themes) {
            this.themes = themes;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class ThemesBean {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        public static class DataBean {
            private String _id;
            private String detail;
            private String title;
            private String thumb;
            private int total;
            /**
             * MyUtils.updateCart treats a value below 1 as sold out and keeps the product out of
             * the cart; otherwise it caps the cart quantity at this value.
             */
            private int remaining;
            private int already;
            private int priority2;
            /**
             * 0 is an unknown issue, which the cart lookup in MyUtils matches against any issue of
             * the same sid.
             */
            private int issue;

            public String get_id() {
                return _id;
            }

            public void set_id(String _id) {
                this._id = _id;
            }

            public String getDetail() {
                return detail;
            }

            public void setDetail(String detail) {
                this.detail = detail;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public int getTotal() {
                return total;
            }

            public void setTotal(int total) {
                this.total = total;
            }

            public int getRemaining() {
                return remaining;
            }

            public void setRemaining(int remaining) {
                this.remaining = remaining;
            }

            public int getAlready() {
                return already;
            }

            public void setAlready(int already) {
                this.already = already;
            }

            public int getPriority2() {
                return priority2;
            }

            public void setPriority2(int priority2) {
                this.priority2 = priority2;
            }

            public int getIssue() {
                return issue;
            }

            public void setIssue(int issue) {
                this.issue = issue;
            }
        }
    }
}
