/*
 * Names one shared key string as a constant, so callers can refer to it by name.
 */
package com.ralviria.tykj.constant;

public class AppKey {

	public static final String KEY_SHOW_LITTLE_RED = "key_show_little_red";
}
