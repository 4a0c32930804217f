/*
 * Stand-in for the old libVLC Java API's org.videolan.libvlc.IVideoPlayer: the callback through
 * which the renderer tells the player activity the size of the video it shows. The players
 * implement only this method.
 */
package org.videolan.libvlc;

public interface IVideoPlayer {
    void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
