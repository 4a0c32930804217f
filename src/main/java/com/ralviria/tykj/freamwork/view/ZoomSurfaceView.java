/*
 * A surface that turns touch gestures into callbacks instead of moving or resizing itself.
 * One-finger drags are reported to a MoveListener as direction codes. A pinch sets a zoom-in or
 * zoom-out flag, which goes to a ZoomListener when a finger other than the last lifts. Touch
 * handling follows a mode state: a first finger starts drag mode, a second switches to zoom, and
 * any finger lifting returns to idle. The parent size from setFatherSize only sets the per-axis
 * flags recorded at touch down.
 */
package com.ralviria.tykj.freamwork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 带有大小调整的视图
 */
public class ZoomSurfaceView extends SurfaceView {

    public ZoomSurfaceView(Context context) {
        super(context);
        init();
    }

    public ZoomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * touchSlop is static and shared between instances. Every event is passed to the scale
     * detector in onTouchEvent.
     */
    private void init() {
        touchSlop = ViewConfiguration.getTouchSlop();
        setFocusable(true);
        setClickable(true);
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new SimpleScaleGestureListener());
    }

    public void setFatherSize(int fatherWidth, int fatherHeight) {
        this.fatherWidth = fatherWidth;
        this.fatherHeight = fatherHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Captures the first layout bounds once, keyed on the -1 sentinel in startTop.
        if (startTop == -1) {
            startTop = top;
            startLeft = left;
            startRight = right;
            startBottom = bottom;
            startWidth = getWidth();
            startHeight = getHeight();
        }

        Log.e("matrix", "onLayout");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index, so multi-touch down and up events reach their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the last finger resets the mode and hands this view to the action-up
                // listener.
                mode = 0;
                if (listener != null)
                    listener.personalCallBack(this);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger other than the last lifts, the pinch ends and the listener learns
                // whether the latest scale step spread or closed. zoomFlag is not reset, so a
                // pinch with no scale step repeats the previous result.
                mode = 0;
                if (zoomListener != null)
                    zoomListener.showZoom(zoomFlag);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
        }
        return scaleGestureDetector.onTouchEvent(event);
    }

    /**
     * Records the raw drag origin. The per-axis flags compare the view size with the parent size.
     */
    private void onTouchDown(MotionEvent event) {
        mode = MODE_DRAG;
        current_x = (int) event.getRawX();
        current_y = (int) event.getRawY();
        View_Width = getWidth();
        View_Height = getHeight();
        if (View_Height > fatherHeight) {
            isControl_Vertical = true;
        } else {
            isControl_Vertical = false;
        }
        if (View_Width > fatherWidth) {
            isControl_Horizontal = true;
        } else {
            isControl_Horizontal = false;
        }
    }

    /**
     * Zoom mode starts only when exactly two pointers are down.
     */
    private void onPointerDown(MotionEvent event) {
        if (event.getPointerCount() == 2)
            mode = MODE_ZOOM;
    }

    private void onTouchMove(MotionEvent event) {
        if (mode == MODE_DRAG) {
            int left = getLeft();
            int right = getRight();
            int top = getTop();
            int bottom = getBottom();

            distanceX = (int) (event.getRawX() - current_x);
            distanceY = (int) (event.getRawY() - current_y);

            // Codes follow the dominant axis: an offset of dx -30, dy 10 reports 3. When both
            // offsets have equal magnitude, the vertical branch decides. Events below the slop
            // keep the old origin, so small movements accumulate until they cross it.
            if (touchSlop <= getDistance(distanceX, distanceY)) {
                // 方向: 1 上, 2 下, 3 左, 4 右
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    if (distanceX < 0) {
                        if (moveListener != null) {
                            moveListener.moveTo(3);
                        }
                    } else if (distanceX > 0) {
                        if (moveListener != null) {
                            moveListener.moveTo(4);
                        }
                    }
                } else {
                    if (distanceY > 0) {
                        if (moveListener != null) {
                            moveListener.moveTo(2);
                        }
                    } else if (distanceY < 0) {
                        if (moveListener != null) {
                            moveListener.moveTo(1);
                        }
                    }
                }

                // Resetting the origin means each reported direction covers only the movement
                // since the last report, so a long drag emits a stream of codes.
                current_x = (int) event.getRawX();
                current_y = (int) event.getRawY();
            }

        }
    }

    /**
     * Euclidean length of the offset, compared with touchSlop.
     */
    private float getDistance(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    private class SimpleScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }

        /**
         * Returning false keeps the detector accumulating, so the factor is compared with 1
         * against the span at gesture start. A factor of exactly 1 leaves zoomFlag unchanged.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if (mode == MODE_ZOOM) {

                float scaleFactor = detector.getScaleFactor();
                if (scaleFactor > 1) {
                    zoomFlag = true;
                    if (zoomListener != null) {
                    }
                } else if (scaleFactor < 1) {
                    zoomFlag = false;
                    if (zoomListener != null) {
                    }
                }
            }
            return false;
        }
    }

    /**
     * True after a spreading pinch and false after a closing one; it starts false.
     */
    private boolean zoomFlag = false;

    public interface PersonalActionUpListener {
        void personalCallBack(View view);
    }

    /**
     * Called once per drag step that passes the slop.
     */
    public interface MoveListener {
        void moveTo(int direction);
    }

    /**
     * Receives zoomFlag, true for zoom in, when a non-final finger lifts.
     */
    public interface ZoomListener {
        void showZoom(boolean zoomin);
    }

    private PersonalActionUpListener listener;
    private MoveListener moveListener;
    private ZoomListener zoomListener;

    /**
     * Set through setFatherSize and used only for the axis flags at touch down.
     */
    private int fatherHeight = 0;
    private int fatherWidth = 0;

    /**
     * -1 until the first layout.
     */
    private int startTop = -1;
    private int startRight = -1;
    private int startLeft = -1;
    private int startBottom = -1;
    private int startWidth = 0;
    private int startHeight = 0;


    /**
     * Raw screen position of the last reported drag step.
     */
    private int current_x;
    private int current_y;

    int distanceX = 0;
    int distanceY = 0;

    private int View_Width = 0;
    private int View_Height = 0;

    private boolean isControl_Vertical = false;
    private boolean isControl_Horizontal = false;

    /**
     * 0 means idle; otherwise MODE_DRAG or MODE_ZOOM, as switched in onTouchEvent.
     */
    private int mode = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    /**
     * Shared across instances and rewritten by each constructor.
     */
    private static int touchSlop;

    private static final float SCALE_MAX = 4.0f;

    ScaleGestureDetector scaleGestureDetector = null;

    public static final String TAG = "ZoomSurfaceView";

    public void setPersonalActionUpListener(PersonalActionUpListener listener) {
        this.listener = listener;
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }
}
