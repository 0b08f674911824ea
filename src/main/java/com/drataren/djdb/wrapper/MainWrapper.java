/*
 * Holds home page data: msg carries the wugui, houzi and daxiang lists and one LaohuBean with a
 * url. MsgBean and all its nested beans implement Serializable but MainWrapper itself does not, so
 * MsgBean is the unit that can be serialized or passed on. Every field has a plain getter and
 * setter with no checks. A list that is never set is null, so callers must check each list before
 * iterating.
 */
package com.drataren.djdb.wrapper;

import java.io.Serializable;
import java.util.List;

/**
 * 首页 (MAIN): banners (wugui), newly revealed (houzi), hot list (daxiang).
 */
public class MainWrapper {
    /**
     * msg is null until set. MainWrapper is not Serializable, so code that must serialize this
     * data passes getMsg() instead of the wrapper.
     */
    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    /**
     * Every nested bean must also implement Serializable, because serializing MsgBean writes its
     * lists and each element in them. One non-serializable element makes the whole write throw
     * NotSerializableException.
     */
    public static class MsgBean implements Serializable {
        private List<WuguiBean> wugui;
        private List<HouziBean> houzi;
        private List<DaxiangBean> daxiang;
        /**
         * laohu is a single object, not a list, and holds only a url.
         */
        private LaohuBean laohu;

        public List<WuguiBean> getWugui() {
            return wugui;
        }

        public void setWugui(List<WuguiBean> wugui) {
            this.wugui = wugui;
        }

        public List<HouziBean> getHouzi() {
            return houzi;
        }

        public void setHouzi(List<HouziBean> houzi) {
            this.houzi = houzi;
        }

        public List<DaxiangBean> getDaxiang() {
            return daxiang;
        }

        public void setDaxiang(List<DaxiangBean> daxiang) {
            this.daxiang = daxiang;
        }

        public LaohuBean getLaohu() {
            return laohu;
        }

        public void setLaohu(LaohuBean laohu) {
            this.laohu = laohu;
        }

        /**
         * WuguiBean pairs an image string (thumb) with a url string, both stored as given.
         */
        public static class WuguiBean implements Serializable {
            private String thumb;
            private String url;

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        public static class HouziBean implements Serializable {
            /**
             * _id keeps its leading underscore, and the get_id and set_id accessors follow that
             * name.
             */
            private String _id;
            private String detail;
            private String title;
            private String thumb;
            private String nickname;
            /**
             * open_secs is the only numeric field in HouziBean, and it defaults to 0 when never
             * set.
             */
            private int open_secs;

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

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public int getOpen_secs() {
                return open_secs;
            }

            public void setOpen_secs(int open_secs) {
                this.open_secs = open_secs;
            }
        }

        public static class DaxiangBean implements Serializable {
            private String _id;
            private String detail;
            private String title;
            private String thumb;
            /**
             * total, remaining and already are kept independently, and no setter adjusts the
             * others. For example, with total 100, already 30 and remaining 70, calling
             * setRemaining(60) leaves already at 30 unless the caller updates it too.
             */
            private int total;
            private int remaining;
            private int already;
            /**
             * priority2 and issue are ints stored exactly as given, with no range check.
             */
            private int priority2;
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

        public static class LaohuBean implements Serializable {
            /**
             * url is LaohuBean's only field.
             */
            private String url;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
