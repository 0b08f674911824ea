/*
 * Holds a parsed share-order detail answer: an outer msg object wrapping one flat MsgBean with the
 * poster's nickname, username and picture, the product text, the lucky number, the publish time,
 * title, content and a list of image strings. Field and accessor names keep the snake-case keys,
 * and no field is checked or defaulted, so absent keys stay null.
 */
package com.drataren.djdb.wrapper;

import java.util.List;

/**
 * 晒单详情 (the detail url of a share order).
 */
public class ShaidanDetailWrapper {
    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    public static class MsgBean {
        private String nickname;
        private String username;
        private String head_picture;
        private String product_desc;
        /**
         * A string here, while WinWrapper's WinnerBean holds luck_num as an int, so the two are
         * not interchangeable without parsing.
         */
        private String luck_num;
        private String publish_time;
        private String first_title;
        private String content;
        /**
         * Null when the key is absent; the list order is the order of the JSON array.
         */
        private List<String> images;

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

        public String getProduct_desc() {
            return product_desc;
        }

        public void setProduct_desc(String product_desc) {
            this.product_desc = product_desc;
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
    }
}
