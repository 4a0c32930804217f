/*
 * Defines the push broadcast action, the same string BroadcastReceiverService registers its
 * receiver for.
 */
package com.ralviria.tykj.push.library;

public interface Constants 
{

	public static final String RECEIVE_ACTION = "com.ralviria.tykj_jsict.notification.message";

}
