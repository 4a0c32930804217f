/*
 * Stand-in for the Baidu live-streaming recorder SDK's com.baidu.recorder.api.LiveSession (not
 * served): the RTMP push session of the live view's intercom, which the first commit never creates.
 * No session runs here, so stopping one always succeeds.
 */
package com.baidu.recorder.api;

public class LiveSession {
    public boolean stopRtmpSession() {
        return true;
    }
}
