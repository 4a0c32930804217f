/*
 * Lets the user pan and pinch-zoom a surface that is larger than its parent by changing the view's
 * own bounds. Callers must pass the parent's size through setFatherSize first, because drag
 * clamping and zoom steps are both measured against it. Touch events drive a small mode state: a
 * first finger starts a drag, a second finger switches to zoom, and any finger lifting returns to
 * idle. A drag moves the bounds but keeps the parent covered on each axis where the view is
 * larger. A zoom grows or shrinks the bounds around their center and reports the width ratio to a
 * ZoomListener.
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
public class MatrixSurfaceView extends SurfaceView {

    public MatrixSurfaceView(Context context) {
        super(context);
        init();
    }

    public MatrixSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MatrixSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * touchSlop is static, so every instance shares the last value written here. The scale
     * detector receives every touch event from onTouchEvent.
     */
    private void init() {
        touchSlop = ViewConfiguration.getTouchSlop();
        setFocusable(true);
        setClickable(true);
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new SimpleScaleGestureListener());
    }

    /**
     * Width and height of the containing area in pixels. Until this is called they stay 0, so any
     * positive view size counts as larger than the parent and every zoom delta is 0.
     */
    public void setFatherSize(int fatherWidth, int fatherHeight) {
        this.fatherWidth = fatherWidth;
        this.fatherHeight = fatherHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // startTop is -1 until the first layout, so the starting bounds are recorded once. Later
        // layout() calls made by drag and zoom do not overwrite them.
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
        // Masking strips the pointer index from the action, so multi-touch down and up events
        // match the cases below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the last finger ends any drag or zoom and hands this view to the
                // listener at its final position and size.
                mode = 0;
                if (listener != null)
                    listener.personalCallBack(this);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger other than the last lifts, the mode becomes idle, so the remaining
                // finger does not drag until a new ACTION_DOWN. The listener gets 0 here rather
                // than a ratio.
                mode = 0;
                if (zoomListener != null)
                    zoomListener.showZoom(0);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
        }
        // The detector sees every event, including those handled above, so it can track the
        // two-finger span. Its result becomes this view's return value.
        return scaleGestureDetector.onTouchEvent(event);
    }

    /**
     * Records the raw screen position as the drag origin. Then it decides for each axis whether
     * dragging is allowed: an axis can move only if the view is larger than the parent on it.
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
     * Zoom mode starts only when exactly two pointers are down; a third finger leaves the mode
     * unchanged.
     */
    private void onPointerDown(MotionEvent event) {
        if (event.getPointerCount() == 2)
            mode = MODE_ZOOM;
    }

    /**
     * Raw screen coordinates are used so the offsets are not distorted by the view moving under
     * the finger.
     */
    private void onTouchMove(MotionEvent event) {
        if (mode == MODE_DRAG) {
            int left = getLeft();
            int right = getRight();
            int top = getTop();
            int bottom = getBottom();

            distanceX = (int) (event.getRawX() - current_x);
            distanceY = (int) (event.getRawY() - current_y);

            // The origin is updated only once the offset reaches the touch slop. Small movements
            // therefore add up until they cross it, then move the view in one step.
            if (touchSlop <= getDistance(distanceX, distanceY)) {
                left += distanceX;
                right += distanceX;
                bottom += distanceY;
                top += distanceY;

                // Clamping keeps the parent covered. With fatherWidth 1080, width 2160 and left
                // -500, a 600-pixel drag right gives left 100, which is pinned to 0 with right at
                // 2160. A drag far left pins right to 1080 and left to -1080.
                if (isControl_Horizontal) {
                    if (left >= 0) {
                        left = 0;
                        right = getWidth();
                    }
                    if (right <= fatherWidth) {
                        left = fatherWidth - getWidth();
                        right = fatherWidth;
                    }
                } else {
                    // On an axis where the view is not larger than the parent, the current bounds
                    // are restored, so the drag moves only along the other axis.
                    left = getLeft();
                    right = getRight();
                }

                if (isControl_Vertical) {
                    if (top > 0) {
                        top = 0;
                        bottom = getHeight();
                    }
                    if (bottom <= fatherHeight) {
                        bottom = fatherHeight;
                        top = fatherHeight - getHeight();
                    }
                } else {
                    top = getTop();
                    bottom = getBottom();
                }

                // Nothing is laid out when neither axis can move.
                if (isControl_Horizontal || isControl_Vertical) {
                    setPosition(left, top, right, bottom);
                }
                current_x = (int) event.getRawX();
                current_y = (int) event.getRawY();
            }

        }
    }

    /**
     * Moves and resizes the view by setting its bounds directly through layout().
     */
    private void setPosition(int left, int top, int right, int bottom) {
        this.layout(left, top, right, bottom);
    }

    /**
     * Euclidean length of the drag offset, compared against the touch slop.
     */
    private float getDistance(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * onScaleBegin returns true so the detector starts a gesture; all resizing happens in onScale
     * while the mode is zoom.
     */
    private class SimpleScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }

        /**
         * Because this returns false, the detector keeps accumulating, and getScaleFactor is
         * measured against the span at gesture start rather than the previous event.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if (mode == MODE_ZOOM) {

                int left = getLeft();
                int right = getRight();
                int top = getTop();
                int bottom = getBottom();

                float scaleFactor = detector.getScaleFactor();
                // Growth is proportional to the parent size, not the current size. With
                // scaleFactor 1.1 and fatherWidth 1000 the width gains 100 pixels, 50 per side, so
                // the center stays put. The compound assignments truncate the float results back
                // to int.
                if (scaleFactor > 1) {
                    float deltaWidth = (scaleFactor - 1) * fatherWidth;
                    float deltaHeight = (scaleFactor - 1) * fatherHeight;
                    left -= deltaWidth / 2;
                    right += deltaWidth / 2;
                    top -= deltaHeight / 2;
                    bottom += deltaHeight / 2;

                    // The limit is checked against the size before this step. Growth stops once
                    // either the width or the height is at least four times the parent's.
                    if (getWidth() < fatherWidth * SCALE_MAX && getHeight() < fatherHeight * SCALE_MAX) {
                        setPosition((int) left, (int) top, (int) right, (int) bottom);
                        if (zoomListener != null) {
                            // The reported zoom is the new width over the parent width, capped at
                            // SCALE_MAX; a width of 2500 over 1000 reports 2.5.
                            float showZoom = 1.0f * getWidth() / (fatherWidth * 1.0f);
                            if (showZoom > SCALE_MAX) {
                                showZoom = SCALE_MAX;
                            }
                            zoomListener.showZoom(showZoom);
                        }
                        Log.e("matrix", "W Zoom:" + getWidth() / (fatherWidth * 1.0f) + "  " + "H Zoom:" + getHeight() / (fatherHeight * 1.0f));
                    }
                } else {
                    // Shrinking mirrors growth, then each edge is pinned so the view never ends
                    // smaller than the parent. With width 1100, left -50 and scaleFactor 0.9 on a
                    // 1000 parent, left becomes 0 and right becomes 1000.
                    float deltaWidth = (1 - scaleFactor) * fatherWidth;
                    float deltaHeight = (1 - scaleFactor) * fatherHeight;
                    left += deltaWidth / 2;
                    right -= deltaWidth / 2;
                    top += deltaHeight / 2;
                    bottom -= deltaHeight / 2;
                    if (left >= 0) {
                        left = 0;
                    }
                    if (top >= 0) {
                        top = 0;
                    }
                    if (right <= fatherWidth) {
                        right = fatherWidth;
                    }
                    if (bottom <= fatherHeight) {
                        bottom = fatherHeight;
                    }

                    // Shrinking applies only while the view still exceeds the parent on some axis,
                    // and the reported ratio is floored at 1.
                    if (getWidth() > fatherWidth || getHeight() > fatherHeight) {
                        setPosition((int) left, (int) top, (int) right, (int) bottom);
                        float showZoom = (float) 1.0 * getWidth() / (fatherWidth * 1.0f);
                        if (showZoom < 1) {
                            showZoom = 1;
                        }
                        if (zoomListener != null) {
                            zoomListener.showZoom(showZoom);
                        }
                        Log.e("matrix", "" + (float) 1.0 * getWidth() / (fatherWidth * 1.0f));
                    }

                }
            }
            return false;
        }

    }

    /**
     * Receives this view when the last finger lifts.
     */
    public interface PersonalActionUpListener {
        void personalCallBack(View view);
    }

    /**
     * Receives the zoom ratio after each zoom step, and 0 when a finger other than the last lifts.
     */
    public interface ZoomListener {
        void showZoom(float zoomValue);
    }

    private PersonalActionUpListener listener;
    private ZoomListener zoomListener;

    /**
     * Parent size set through setFatherSize; drag clamping and zoom both depend on it.
     */
    private int fatherHeight = 0;
    private int fatherWidth = 0;

    /**
     * -1 marks that no layout has happened yet.
     */
    private int startTop = -1;
    private int startRight = -1;
    private int startLeft = -1;
    private int startBottom = -1;
    private int startWidth = 0;
    private int startHeight = 0;

    /**
     * Drag origin in raw screen coordinates, moved forward after each step that passes the slop.
     */
    private int current_x;
    private int current_y;

    int distanceX = 0;
    int distanceY = 0;

    private int View_Width = 0;
    private int View_Height = 0;

    /**
     * Whether dragging may move the view on each axis, fixed at ACTION_DOWN.
     */
    private boolean isControl_Vertical = false;
    private boolean isControl_Horizontal = false;

    /**
     * 0 means idle, MODE_DRAG follows the first finger and MODE_ZOOM follows a second.
     */
    private int mode = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    /**
     * Shared by all instances and written by each constructor.
     */
    private static int touchSlop;

    /**
     * The limit is a multiple of the parent width for width and of the parent height for height.
     */
    private static final float SCALE_MAX = 4.0f;

    /**
     * Created in init and fed every touch event.
     */
    ScaleGestureDetector scaleGestureDetector = null;

    public static final String TAG = "MatrixSurfaceView";

    public void setPersonalActionUpListener(PersonalActionUpListener listener) {
        this.listener = listener;
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }
}
