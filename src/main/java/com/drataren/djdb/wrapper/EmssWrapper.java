/*
 * Holds a list of entries under msg.data, each with detail, title, thumb and status strings.
 * Values are set only through setters and are never checked. A list that is never set is null, not
 * empty.
 */
package com.drataren.djdb.wrapper;

import java.util.List;

/**
 * 物流信息 (WULIUINFO).
 */
public class EmssWrapper {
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
            private String detail;
            private String title;
            private String thumb;
            /**
             * status is a String, so comparing it with a code needs equals() rather than ==.
             */
            private String status;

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

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }
        }
    }
}
