/*
 * Holds a parsed recharge-record answer: msg is a MsgBean whose money_rec list holds one
 * MoneyRecBean per record, each with money and create_time as strings.
 */
package com.drataren.djdb.wrapper;

import java.util.List;

/**
 * 充值记录 (SHOW_MONEY_RECORDS).
 */
public class ShowMoneyWrapper {
    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    public static class MsgBean {
        private List<MoneyRecBean> money_rec;

        public List<MoneyRecBean> getMoney_rec() {
            return money_rec;
        }

        public void setMoney_rec(List<MoneyRecBean> money_rec) {
            this.money_rec = money_rec;
        }

        public static class MoneyRecBean {
            /**
             * Kept as a string, so any sum over records needs parsing first, and an absent key
             * stays null.
             */
            private String money;
            private String create_time;

            public String getMoney() {
                return money;
            }

            public void setMoney(String money) {
                this.money = money;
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
