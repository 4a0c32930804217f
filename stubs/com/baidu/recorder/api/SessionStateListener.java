/*
 * Stand-in for the Baidu live-streaming recorder SDK's com.baidu.recorder.api.SessionStateListener
 * (not served): the live view only declares a field of this type.
 */
package com.baidu.recorder.api;

public interface SessionStateListener {
}
