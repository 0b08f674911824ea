/*
 * Holds an answer whose msg is a list of integers; only a getter exists.
 */
package com.drataren.djdb.wrapper;

import java.util.List;

/**
 * 一个用户在一期里的全部号码 (search_luck_nums url), parsed with Gson.
 */
public class SearchNumWrapper {
    private List<Integer> msg;

    public List<Integer> getMsg() {
        return msg;
    }
}
