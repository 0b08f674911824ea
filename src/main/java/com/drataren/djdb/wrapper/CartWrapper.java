/*
 * Holds a serializable cart as a list of Goods, each carrying an issue's quantity, progress counts
 * and display text. A Goods object is filled in one step through setData and afterwards is mostly
 * only read. quantity is the only value with its own setter, so it is the one field that can be
 * changed in place after setData.
 */
package com.drataren.djdb.wrapper;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车, cached as ACache "cart". A new cart has no goods list.
 */
public class CartWrapper implements Serializable {
    private List<Goods> goods;

    public List<Goods> getGoods() {
        return goods;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

    /** One issue in the cart: quantity is the number of chances (人次) to buy. */
    public static class Goods implements Serializable {
        /**
         * Goods must stay Serializable because serializing the cart also writes every element of
         * its list. A non-serializable element would make that write throw
         * NotSerializableException.
         */
        private int quantity;
        private int already;
        private String thumb;
        private String title;
        private String detail;
        private String sid;
        private int priority2;
        private int total;
        private int issue;
        private int remaining;

        /**
         * setData overwrites all ten fields in one call. Many neighbouring parameters share a type
         * (quantity, already, total, issue and remaining are all ints), so arguments passed in the
         * wrong order still compile and silently land in the wrong fields.
         */
        public void setData(int quantity, int already, String thumb, String title, String detail, String sid,
                            int priority2, int total, int issue, int remaining) {
            this.quantity = quantity;
            this.already = already;
            this.thumb = thumb;
            this.title = title;
            this.detail = detail;
            this.sid = sid;
            this.priority2 = priority2;
            this.total = total;
            this.issue = issue;
            this.remaining = remaining;
        }

        public int getQuantity() {
            return quantity;
        }

        /**
         * setQuantity is the only setter apart from setData. already, detail and priority2 have no
         * getter in this class.
         */
        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public String getThumb() {
            return thumb;
        }

        public String getTitle() {
            return title;
        }

        public String getSid() {
            return sid;
        }

        public int getIssue() {
            return issue;
        }

        public int getTotal() {
            return total;
        }

        public int getRemaining() {
            return remaining;
        }
    }
}
