/*
 * Holds a parsed share-order list answer in three levels: the outer msg object, a MsgBean wrapping
 * a data list, and one DataBean per entry. Every entry field is a string except images, which is a
 * list of strings. Each field has a plain getter and setter whose name keeps the underscores of
 * the field, so accessors and JSON keys match one to one. Nothing is checked or defaulted, so any
 * key the answer lacks stays null.
 */
package com.drataren.djdb.wrapper;

import java.util.List;

/**
 * 晒单列表 (SHANDAN).
 */
public class ShaiDanWrapper {
    /**
     * Null until set or filled from the answer, so readers check it before going down to data.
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
         * Null when the answer has no data key, so it must be checked before iterating; the entry
         * order is the order of the JSON array.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class DataBean {
            private String detail;
            private String nickname;
            private String username;
            private String head_picture;
            private String first_title;
            private String content;
            /**
             * Null when the key is absent and possibly empty otherwise; each string is kept as
             * sent.
             */
            private List<String> images;
            private String create_time;

            public String getDetail() {
                return detail;
            }

            public void setDetail(String detail) {
                this.detail = detail;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getHead_picture() {
                return head_picture;
            }

            public void setHead_picture(String head_picture) {
                this.head_picture = head_picture;
            }

            public String getFirst_title() {
                return first_title;
            }

            public void setFirst_title(String first_title) {
                this.first_title = first_title;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public List<String> getImages() {
                return images;
            }

            public void setImages(List<String> images) {
                this.images = images;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }
        }
    }
}
