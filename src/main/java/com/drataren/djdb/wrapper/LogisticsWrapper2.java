/*
 * Holds a stored address in msg as the recipient (to), phone, tel, addr and location. All are
 * plain strings with no format check, so phone and tel may hold any text. msg is null when it is
 * never set.
 */
package com.drataren.djdb.wrapper;

/**
 * 收货地址 (LOGISTICS_SETTING2 GET).
 */
public class LogisticsWrapper2 {
    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    public static class MsgBean {
        private String to;
        private String phone;
        /**
         * phone and tel are kept as separate fields. Neither is required here, so either may be
         * null while the other is set.
         */
        private String tel;
        private String addr;
        private String location;

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }
    }
}
