/*
 * Declares a wrapper type that adds nothing to BaseWrapper.
 */
package com.drataren.djdb.wrapper;

public class FindStringWrapper extends BaseWrapper {
}
