/*
 * Holds nested read-only beans: the outer class has no fields, and its MsgBean holds only the
 * DataBean type, whose thumb, title, count and winner have getters but no setters, so the values
 * come only from whatever fills the fields directly, such as a JSON parser.
 */
package com.drataren.djdb.wrapper;

/**
 * 中奖记录 rows of PrecordListViewAdapter.
 */
public class WinWrapper {

    public static class MsgBean {
        public static class DataBean {
            private String thumb;
            private String title;
            /**
             * An int, so it reads 0 when the key is absent.
             */
            private int count;
            private WinnerBean winner;

            public String getThumb() {
                return thumb;
            }

            public String getTitle() {
                return title;
            }

            public int getCount() {
                return count;
            }

            public WinnerBean getWinner() {
                return winner;
            }

            public static class WinnerBean {
                private String username;
                /**
                 * An int here, unlike the string luck_num of the other wrappers, so it also reads
                 * 0 when absent.
                 */
                private int luck_num;
                private String publish_time;

                public String getUsername() {
                    return username;
                }

                public int getLuck_num() {
                    return luck_num;
                }

                public String getPublish_time() {
                    return publish_time;
                }
            }
        }
    }
}
