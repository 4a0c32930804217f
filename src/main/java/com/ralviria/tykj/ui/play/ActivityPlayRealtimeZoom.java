/*
 * Inserts a transparent gesture overlay directly above the video surface in video_rl and routes
 * its callbacks to the inherited player. A tap sends oneCount to the inherited handler, a swipe
 * sends a timed pan through ptzControl, and a pinch sends a timed focus change through zoom. Each
 * command runs on its own worker thread, which sends the move, sleeps 2 s and then sends the stop
 * value. zoom posts one result code to handler for each non-stop request.
 */
package com.ralviria.tykj.ui.play;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.view.ZoomSurfaceView;
import com.ralviria.tykj.util.WsUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 云台摄像机的实时视频: ActivityPlayRealtime with a ZoomSurfaceView laid over the video. A swipe turns
 * the camera (ptzControl with the view's direction, 1 up, 2 down, 3 left, 4 right, then 0 two
 * seconds later, at most one move every 2 s); on a camera with Hx_focusFlag "1" a pinch moves the
 * lens (setFocusHX, FocusParam 1 in or 2 out, then 0 two seconds later). A tap shows or hides the
 * controls as on the plain live view.
 */
public class ActivityPlayRealtimeZoom extends ActivityPlayRealtime {
    private static final String TAG = ActivityPlayRealtimeZoom.class.getCanonicalName();

    /**
     * Time of the last accepted swipe in ms; starting at 0 lets the first swipe through.
     */
    private long lastMoveTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZoomSurfaceView zoomSurfaceView = new ZoomSurfaceView(this);
        // 透明地盖在视频上面，只接收手势
        zoomSurfaceView.setZOrderMediaOverlay(true);
        zoomSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        RelativeLayout videoRl = (RelativeLayout) findViewById(R.id.video_rl);
        // Index of surface_view plus one places the overlay right after the video surface, so it
        // draws above it and receives touches first.
        videoRl.addView(zoomSurfaceView, videoRl.indexOfChild(findViewById(R.id.surface_view)) + 1,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        zoomSurfaceView.setPersonalActionUpListener(new ZoomSurfaceView.PersonalActionUpListener() {
            @Override
            public void personalCallBack(View view) {
                handler.sendEmptyMessage(oneCount);
            }
        });
        zoomSurfaceView.setMoveListener(new ZoomSurfaceView.MoveListener() {
            @Override
            public void moveTo(final int direction) {
                long now = System.currentTimeMillis();
                // Swipes are gated by arrival time on the main thread: one at 10000 ms passes, one
                // at 11500 ms is dropped, and one at 12000 ms passes.
                if (now - lastMoveTime < 2000) {
                    return;
                }
                lastMoveTime = now;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            ptzControl(direction, false);
                            // An exception from either call ends the thread quietly. If the first
                            // call throws, the stop value 0 is not sent.
                            Thread.sleep(2000);
                            ptzControl(0, false);
                        } catch (Exception e) {
                        }
                    }
                }.start();
            }
        });
        zoomSurfaceView.setZoomListener(new ZoomSurfaceView.ZoomListener() {
            @Override
            public void showZoom(final boolean zoomin) {
                if (!"1".equals(focusFlag)) {
                    return;
                }
                // Pinches are not throttled, so each one starts its own move-then-stop thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            zoom(zoomin ? 1 : 2);
                            Thread.sleep(2000);
                            zoom(0);
                        } catch (Exception e) {
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * 调焦: FocusParam 1 放大, 2 缩小, 0 停止
     */
    private void zoom(int opt) {
        try {
            JSONObject params = new JSONObject();
            JSONObject setFocusHXReq = new JSONObject();
            setFocusHXReq.put("Account", new JSONObject().put("value", account).put("type", "string"));
            setFocusHXReq.put("LoginSession", new JSONObject().put("value", loginSession).put("type", "string"));
            setFocusHXReq.put("DevID", new JSONObject().put("value", did).put("type", "string"));
            setFocusHXReq.put("ChannelNo", new JSONObject().put("value", channelNo).put("type", "int"));
            // Each field is an object holding value and type. FocusParam's value is sent as a
            // string, for example "2" for zooming out.
            setFocusHXReq.put("FocusParam", new JSONObject().put("value", opt + "").put("type", "int"));
            params.put("setFocusHXReq", setFocusHXReq);
            Map<String, Object> result = WsUtil.callWs("http://ws.example:9000/cxf/MobileService",
                    "http://ns.example/ns1MobileServices/", "setFocusHX", 110, params, "");
            // The reply to the stop command (opt 0) is not examined, and neither is a null reply.
            if (result != null && opt != 0) {
                // Result is read from Body, then from setFocusHXRes. A missing level throws, and
                // the exception is logged below.
                Integer res = Integer.valueOf(((Map<String, Object>) ((Map<String, Object>) result.get("Body"))
                        .get("setFocusHXRes")).get("Result").toString());
                // Result 0 sends 134 when zooming in or 135 when zooming out, 1 sends 136 or 137,
                // and any other value sends 144. For example, opt 1 with Result 1 sends 136.
                if (res == 0) {
                    handler.sendEmptyMessage(opt == 1 ? 134 : 135);
                } else if (res == 1) {
                    handler.sendEmptyMessage(opt == 1 ? 136 : 137);
                } else {
                    handler.sendEmptyMessage(144);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }
}
