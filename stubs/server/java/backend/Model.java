// A replacement for the app's backend, which this machine does not have: the records that
// BackendServer keeps in memory (users, products and their issues, bills, share orders, recharges).
package backend;

import java.util.ArrayList;
import java.util.List;

class Model {

    static class User {
        String uid, phone, password = "", nickname = "", head = "/img/head.png", openid = "", company = "";
        int balance;
        String to = "", addrPhone = "", tel = "", location = "", addr = "";
    }

    static class Product {
        String id, title, theme, desc;
        int total, priority2;
        List<String> photos;
        List<Issue> issues = new ArrayList<>();

        Issue current() {
            return issues.get(issues.size() - 1);
        }
    }

    /** One round of a product: its chances are sold, then it counts down and is drawn. */
    static class Issue {
        Product product;
        int no, sold;
        int soldSeq = -1; // index in the server's bill list of the purchase that sold it out
        long drawAt, sum, luck; // luck is 0 until drawn
        Bill winner;
        List<Bill> bills = new ArrayList<>();

        String id() {
            return product.id + "_" + no;
        }
    }

    /** One purchase of one issue: count chances with the numbers first .. first + count - 1. */
    static class Bill {
        int seq, count, first;
        long time;
        User user;
        Issue issue;
        String ip;
    }

    static class Share {
        int id;
        Bill bill;
        String content;
        List<String> images;
        long time;
    }

    static class Money {
        User user;
        int money;
        String paytype;
        long time;
    }
}
