/*
 * Holds two string lists from one answer, payconf and data, each null when its key is absent and
 * read or replaced whole through its accessors.
 */
package com.drataren.djdb.wrapper;

import java.util.List;

/**
 * 个人中心的选项和支付方式 (XUANXIANG).
 */
public class XuanXiangWrapper {
    private List<String> payconf;
    private List<String> data;

    public List<String> getPayconf() {
        return payconf;
    }

    public void setPayconf(List<String> payconf) {
        this.payconf = payconf;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
