/*
 * Stand-in for the old VLC-for-Android helper org.videolan.vlc.WeakHandler: a Handler that holds
 * its owner (an activity) only weakly; handleMessage asks getOwner() and drops the message when the
 * owner is gone.
 */
package org.videolan.vlc;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> mOwner;

    public WeakHandler(T owner) {
        mOwner = new WeakReference<T>(owner);
    }

    public T getOwner() {
        return mOwner.get();
    }
}
