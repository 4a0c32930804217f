/*
 * Stand-in for the old, vendor-modified libVLC renderer org.videolan.libvlc.LibVLC (native
 * libvlcjni; not served anywhere, and a renderer is not rebuilt here). It decodes nothing. It takes
 * the media the players give it, checks that it can be opened (a stream URL's host:port answers a
 * TCP connect; a local file exists), and reports through EventHandler what a player would see:
 * 259 buffering (data 100f), 260 playing, 274 video output and IVideoPlayer.setSurfaceSize(640, 360,
 * ...), 268 position once a second, 265 end of a file or http media after its nominal length
 * (system property stub.libvlc.lengthMs, default 30000; rtsp/rtmp streams are live and never end),
 * 261 paused, 262 stopped, 266 error when the media can't be opened. takeSnapShot writes a
 * placeholder picture (PNG, or JPEG for a .jpg/.jpeg name); StartRecording writes a placeholder
 * file <path>.mp4 and StopRecording (or stop/destroy/new media while recording) closes it and
 * posts the vendor event 276 with that path in "data".
 */
package org.videolan.libvlc;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Playback state changes under the instance monitor. load() and play() go through open(), which
 * calls halt() to bump generation, then lets a worker thread test the media. Only if generation
 * and state are still unchanged does that thread switch to PLAYING, size the attached player and
 * post buffering, playing and video-output events before starting the one-second ticker. stop(),
 * destroy(), a new load and the ticker's end-of-media step all call halt(), so any open still in
 * flight is dropped. Elapsed time is position plus the milliseconds since `since` while playing;
 * position 5000 and 2000 ms of play give 7000, capped at the nominal length for files.
 */
public class LibVLC {
    private static final String TAG = "LibVLC";

    // Event codes the players compare against (stock libVLC values, plus the vendor's 276).
    private static final int BUFFERING = 259;
    private static final int PLAYING = 260;
    private static final int PAUSED = 261;
    private static final int STOPPED = 262;
    private static final int END_REACHED = 265;
    private static final int ERROR = 266;
    private static final int POSITION_CHANGED = 268;
    private static final int VOUT = 274;
    private static final int RECORD_FINISHED = 276;

    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 360;
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final long FILE_LENGTH_MS = Long.getLong("stub.libvlc.lengthMs", 30000L);

    private enum Phase { IDLE, OPENING, PLAYING, PAUSED, STOPPED, ENDED, ERROR, DESTROYED }

    private Phase state = Phase.IDLE;
    private String mrl;
    private boolean live;
    private int generation;
    private long position;
    private long since;
    private boolean voutUp;
    private IVideoPlayer player;
    private Timer ticker;
    private boolean iomx;
    private FileOutputStream recording;
    private String recordingPath;
    private long recordingSince;

    public static String nativeToURI(String path) {
        if (path == null || path.contains("://"))
            return path;
        return Uri.fromFile(new File(path)).toString();
    }

    /**
     * The flag is stored but nothing here reads it, while libVLC uses it to turn on hardware
     * decoding through IOMX.
     */
    public void setIomx(boolean iomx) {
        this.iomx = iomx;
    }

    /** Loads the media and starts it (publicIp/publicPort/flowFlag only matter to the real renderer). */
    public void readMedia(String mrl, boolean noVideo, String publicIp, Integer publicPort, boolean flowFlag) {
        load(mrl);
    }

    public void readMedia(String mrl, String publicIp, Integer publicPort, boolean flowFlag) {
        load(mrl);
    }

    public synchronized void play() {
        switch (state) {
            case PAUSED:
                since = now();
                state = Phase.PLAYING;
                post(PLAYING);
                break;
            case ENDED:
                position = 0;
                open();
                break;
            case STOPPED:
            case ERROR:
                open();
                break;
            default:
                break;
        }
    }

    public synchronized void pause() {
        if (state == Phase.PLAYING) {
            position = getTime();
            state = Phase.PAUSED;
            post(PAUSED);
        }
    }

    public synchronized void stop() {
        if (state == Phase.DESTROYED || mrl == null)
            return;
        finishRecording();
        halt(Phase.STOPPED);
        position = 0;
        post(STOPPED);
    }

    /** The capital-S form one player calls (ActivityPlayRealtime's network-loss path). */
    public void Stop() {
        stop();
    }

    public synchronized void destroy() {
        finishRecording();
        halt(Phase.DESTROYED);
        player = null;
    }

    public synchronized boolean isPlaying() {
        return state == Phase.PLAYING;
    }

    public synchronized long getTime() {
        long t = position;
        if (state == Phase.PLAYING)
            t += now() - since;
        return live ? t : Math.min(t, FILE_LENGTH_MS);
    }

    public synchronized void setTime(long time) {
        if (live || mrl == null)
            return;
        position = Math.max(0, Math.min(time, FILE_LENGTH_MS));
        since = now();
    }

    public synchronized long getLength() {
        return (mrl == null || live) ? 0 : FILE_LENGTH_MS;
    }

    public synchronized float getPosition() {
        long length = getLength();
        return length > 0 ? (float) getTime() / length : 0f;
    }

    /**
     * The Surface is never drawn on, unlike libVLC, which renders the video into it; only the
     * player is kept, for the size callback.
     */
    public void attachSurface(Surface surface, IVideoPlayer player) {
        boolean shown;
        synchronized (this) {
            this.player = player;
            shown = voutUp;
        }
        if (shown)
            player.setSurfaceSize(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
    }

    public synchronized void detachSurface() {
        player = null;
    }

    public boolean takeSnapShot(String path, int width, int height) {
        if (!isRecordable() || width <= 0 || height <= 0)
            return false;
        File file = new File(path);
        file.getAbsoluteFile().getParentFile().mkdirs();
        String name = path.toLowerCase();
        Bitmap.CompressFormat format = name.endsWith(".jpg") || name.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF30405A);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return picture.compress(format, 90, out);
        } catch (IOException e) {
            Log.w(TAG, "snapshot " + path + ": " + e);
            return false;
        } finally {
            closeQuietly(out);
            picture.recycle();
        }
    }

    public synchronized boolean isRecordable() {
        return voutUp && (state == Phase.PLAYING || state == Phase.PAUSED);
    }

    public synchronized boolean StartRecording(String path) {
        if (!isRecordable() || recording != null)
            return false;
        File file = new File(path + ".mp4");
        file.getAbsoluteFile().getParentFile().mkdirs();
        try {
            recording = new FileOutputStream(file);
            recording.write(("placeholder recording\nsource: " + mrl + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            Log.w(TAG, "record " + file + ": " + e);
            closeQuietly(recording);
            recording = null;
            return false;
        }
        recordingPath = file.getAbsolutePath();
        recordingSince = now();
        return true;
    }

    public synchronized boolean StopRecording() {
        return finishRecording();
    }

    private synchronized void load(String mrl) {
        if (state == Phase.DESTROYED)
            return;
        finishRecording();
        this.mrl = mrl;
        String scheme = mrl == null ? null : Uri.parse(mrl).getScheme();
        live = scheme != null && !scheme.equals("file") && !scheme.startsWith("http");
        position = 0;
        open();
    }

    /** Checks the media on a worker thread; a result that arrives after a newer load/stop is dropped. */
    private void open() {
        halt(Phase.OPENING);
        final int gen = generation;
        final String target = mrl;
        new Thread("LibVLC-open") {
            @Override
            public void run() {
                boolean ok = answers(target);
                IVideoPlayer shownOn;
                synchronized (LibVLC.this) {
                    if (gen != generation || state != Phase.OPENING)
                        return;
                    if (!ok) {
                        Log.i(TAG, "can't open " + target);
                        state = Phase.ERROR;
                        post(ERROR);
                        return;
                    }
                    state = Phase.PLAYING;
                    since = now();
                    voutUp = true;
                    shownOn = player;
                }
                // the video's size is known before the player hears that it plays
                if (shownOn != null)
                    shownOn.setSurfaceSize(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
                synchronized (LibVLC.this) {
                    if (gen != generation || state != Phase.PLAYING)
                        return;
                    Bundle b = new Bundle();
                    b.putFloat("data", 100f);
                    EventHandler.getInstance().callback(BUFFERING, b);
                    post(PLAYING);
                    post(VOUT);
                    startTicker();
                }
            }
        }.start();
    }

    private static boolean answers(String mrl) {
        try {
            Uri uri = Uri.parse(mrl);
            String scheme = uri.getScheme();
            if (scheme == null || scheme.equals("file")) {
                String path = scheme == null ? mrl : uri.getPath();
                return new File(path).isFile();
            }
            int port = uri.getPort();
            if (port < 0)
                port = scheme.equals("http") ? 80 : scheme.equals("https") ? 443
                        : scheme.equals("rtmp") ? 1935 : 554;
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT_MS);
                return true;
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            return false;
        }
    }

    private void startTicker() {
        ticker = new Timer("LibVLC-position", true);
        ticker.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (LibVLC.this) {
                    if (state != Phase.PLAYING)
                        return;
                    if (!live && getTime() >= FILE_LENGTH_MS) {
                        position = FILE_LENGTH_MS;
                        halt(Phase.ENDED);
                        post(END_REACHED);
                    } else {
                        post(POSITION_CHANGED);
                    }
                }
            }
        }, 1000, 1000);
    }

    /** Drops any pending open, stops the position ticker and hides the video output. */
    private void halt(Phase next) {
        generation++;
        if (ticker != null) {
            ticker.cancel();
            ticker = null;
        }
        voutUp = false;
        state = next;
    }

    private boolean finishRecording() {
        if (recording == null)
            return false;
        try {
            recording.write(("duration-ms: " + (now() - recordingSince) + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            Log.w(TAG, "record " + recordingPath + ": " + e);
        }
        closeQuietly(recording);
        recording = null;
        Bundle b = new Bundle();
        b.putString("data", recordingPath);
        EventHandler.getInstance().callback(RECORD_FINISHED, b);
        return true;
    }

    private static void post(int event) {
        EventHandler.getInstance().callback(event, new Bundle());
    }

    private static long now() {
        return System.nanoTime() / 1000000L;
    }

    private static void closeQuietly(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
