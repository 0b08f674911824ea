/*
 * Holds the checkout list: one title and money pair per item in msg, the total as an int and the
 * balance as a String. Nothing here checks that total equals the sum of the items' money values,
 * so each value is kept as it was set.
 */
package com.drataren.djdb.wrapper;

import java.util.List;

/**
 * 结算清单 (CHECK_SHOPPING_CART): the chances (= yuan) each cart item costs, their sum and the balance.
 */
public class CheckShoppingCartWrapper {
    private List<MsgBean> msg;
    private int total;
    /**
     * balance is a String while total is an int, so the caller has to parse balance before
     * comparing the two.
     */
    private String balance;

    public List<MsgBean> getMsg() {
        return msg;
    }

    public void setMsg(List<MsgBean> msg) {
        this.msg = msg;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public static class MsgBean {
        private String title;
        private int money;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }
    }
}
