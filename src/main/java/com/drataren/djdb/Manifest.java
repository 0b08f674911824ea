/*
 * Holds a single permission-name string constant inside a nested permission class.
 */
package com.drataren.djdb;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "www.QMGame.com.permission.JPUSH_MESSAGE";
	}
}
