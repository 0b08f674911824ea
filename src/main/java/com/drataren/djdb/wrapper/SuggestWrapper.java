/*
 * Holds an answer that carries only a msg string, with a getter and setter.
 */
package com.drataren.djdb.wrapper;

/**
 * 意见反馈和晒单 (FEEDBACK, QUSHAIDAN).
 */
public class SuggestWrapper {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
