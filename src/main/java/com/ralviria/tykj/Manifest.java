/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.ralviria.tykj;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.ralviria.tykj.permission.JPUSH_MESSAGE";
	}
}
