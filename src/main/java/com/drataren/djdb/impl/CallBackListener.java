/*
 * One-method callback; DialogFragment passes its button label through it.
 */
package com.drataren.djdb.impl;

/**
 * 回调接口: adapters and dialogs tell their screen what happened (e.g. "删除", "增加", "购物车").
 */
public interface CallBackListener {
    void onCallBack(String type);
}
