/*
 * Stand-in for the old libVLC Java API's org.videolan.libvlc.EventHandler: the one dispatcher that
 * hands the renderer's events to the registered Handlers. Each event is a Message whose data Bundle
 * holds int "event" and, for some events, "data" (float percent for buffering, String path for a
 * finished recording).
 */
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {

    private static final EventHandler INSTANCE = new EventHandler();

    private final List<Handler> mEventHandlers = new ArrayList<Handler>();

    public static EventHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void addHandler(Handler handler) {
        if (!mEventHandlers.contains(handler))
            mEventHandlers.add(handler);
    }

    public synchronized void removeHandler(Handler handler) {
        mEventHandlers.remove(handler);
    }

    /** Posts one event to every registered Handler. */
    void callback(int event, Bundle b) {
        List<Handler> handlers;
        synchronized (this) {
            handlers = new ArrayList<Handler>(mEventHandlers);
        }
        for (Handler h : handlers) {
            Bundle data = new Bundle(b);
            data.putInt("event", event);
            Message msg = Message.obtain();
            msg.setData(data);
            h.sendMessage(msg);
        }
    }
}
