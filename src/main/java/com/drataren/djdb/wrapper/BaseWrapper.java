package com.drataren.djdb.wrapper;

/**
 * 所有回答的基类 (FindStringWrapper extends it).
 */
public class BaseWrapper {
}
