/*
 * A no-argument callback whose implementers react in onTimeOver.
 */
package com.drataren.djdb.impl;

/**
 * 倒计时结束的回调 (RushBuyCountDownTimerView).
 */
public interface TimeOverListener {
    void onTimeOver();
}
