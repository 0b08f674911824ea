/*
 * Gives a read-only view of a revealed or revealing issue's detail, with the same msg and UserBean
 * layout as DetailWapper. Its ProductBean carries only title and photos, and it adds the
 * newest_issue and newest__issue__title strings. Gson fills the private fields by name since there
 * are no setters, so absent keys leave references null and numbers 0.
 */
package com.drataren.djdb.wrapper;

import java.util.List;

/**
 * 商品详情 of a revealed or revealing issue (the detail url), parsed with Gson.
 */
public class HomeWrapper {
    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public static class MsgBean {
        private ProductBean product;
        private UserBean user;
        private String history_win_bills;
        private String thumb;
        /**
         * newest_issue and newest__issue__title are plain strings. The double underscores in the
         * second field name must match the JSON key exactly, or Gson leaves the field null.
         */
        private String newest_issue;
        private String newest__issue__title;

        public ProductBean getProduct() {
            return product;
        }

        public UserBean getUser() {
            return user;
        }

        public String getHistory_win_bills() {
            return history_win_bills;
        }

        public String getThumb() {
            return thumb;
        }

        public String getNewest_issue() {
            return newest_issue;
        }

        public String getNewest__issue__title() {
            return newest__issue__title;
        }

        public static class ProductBean {
            private String title;
            /**
             * photos is null, not an empty list, when the key is missing, so code that iterates
             * over it must check for null first.
             */
            private List<String> photos;

            public String getTitle() {
                return title;
            }

            public List<String> getPhotos() {
                return photos;
            }
        }

        public static class UserBean {
            private String _id;
            private String uid;
            private String nickname;
            private String head_picture;
            private String count;
            private String publish_time;
            /**
             * open_secs is the only int in UserBean. It reads 0 when the key is absent, which
             * cannot be told apart from a real 0.
             */
            private int open_secs;
            private String search_luck_nums;
            private String luck_num;
            private String title;

            public String get_id() {
                return _id;
            }

            public String getUid() {
                return uid;
            }

            public String getNickname() {
                return nickname;
            }

            public String getHead_picture() {
                return head_picture;
            }

            public String getCount() {
                return count;
            }

            public String getPublish_time() {
                return publish_time;
            }

            public int getOpen_secs() {
                return open_secs;
            }

            public String getSearch_luck_nums() {
                return search_luck_nums;
            }

            public String getLuck_num() {
                return luck_num;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
