/*
 * Stand-in for the old libVLC Java API's org.videolan.libvlc.LibVlcException (the vendor-modified
 * libVLC the players were built against is not served anywhere): the checked exception
 * org.videolan.vlc.Util.getLibVlcInstance() declares.
 */
package org.videolan.libvlc;

public class LibVlcException extends Exception {
    private static final long serialVersionUID = 1L;

    public LibVlcException(String message) {
        super(message);
    }
}
