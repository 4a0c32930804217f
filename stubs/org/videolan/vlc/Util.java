/*
 * Stand-in for the old VLC-for-Android helper org.videolan.vlc.Util: only getLibVlcInstance(), which
 * hands out the renderer (here the LibVLC stand-in, a fresh one per call).
 */
package org.videolan.vlc;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class Util {
    public static LibVLC getLibVlcInstance() throws LibVlcException {
        return new LibVLC();
    }
}
