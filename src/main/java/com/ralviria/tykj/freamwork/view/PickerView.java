/*
 * Draws a vertical wheel of texts around the selected index and changes the selection by dragging.
 * onTouchEvent turns vertical distance into whole item steps, setSelected clamps the index, and
 * onDraw paints the selection with up to two neighbours on each side. The listener is called only
 * when the finger lifts, and it gets the selected text.
 */
package com.ralviria.tykj.freamwork.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A scroll wheel of texts: the selected one in the middle, its neighbours above and below. A drag
 * moves the selection by one item per item height; on release the listener gets the selected text.
 */
public class PickerView extends View {

    private List<String> data = new ArrayList<String>();
    /**
     * Index into data: 0 after setData, and kept within 0..size-1 by setSelected.
     */
    private int selected;
    private onSelectListener selectListener;
    /**
     * Y position where the current drag was last anchored; it moves by whole steps, so any
     * leftover distance counts toward the next move.
     */
    private float downY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickerView(Context context) {
        super(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface onSelectListener {
        void onSelect(String text);
    }

    public void setOnSelectListener(onSelectListener listener) {
        selectListener = listener;
    }

    public void setData(List<String> data) {
        this.data = data;
        selected = 0;
        invalidate();
    }

    /** Selects the item at index (clamped to the list), without calling the listener. */
    public void setSelected(int index) {
        // With 5 items, 7 becomes 4 and -1 becomes 0; on an empty list the result is 0.
        selected = Math.max(0, Math.min(index, data.size() - 1));
        invalidate();
    }

    private float itemHeight() {
        return getResources().getDisplayMetrics().density * 40;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up makes y fall, which gives positive steps toward later items. The
                // cast truncates toward zero, so less than one item does nothing. At density 2 an
                // item is 80 px, so a 170 px upward drag gives 2 steps.
                int steps = (int) ((downY - event.getY()) / itemHeight());
                if (steps != 0) {
                    setSelected(selected + steps);
                    // The anchor moves by the steps taken, not to the current y, which keeps the
                    // remainder (10 px in that example) for the next move.
                    downY -= steps * itemHeight();
                }
                break;
            case MotionEvent.ACTION_UP:
                // The isEmpty check avoids data.get(0) on an empty list, where selected is still
                // 0.
                if (selectListener != null && !data.isEmpty()) {
                    selectListener.onSelect(data.get(selected));
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        // Offsets -2 to 2 around the selection; indexes that fall outside the list near its ends
        // are skipped.
        for (int i = -2; i <= 2; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            paint.setColor(i == 0 ? 0xFF1E88E5 : 0xFF888888);
            paint.setTextSize((i == 0 ? 22 : 16) * density);
            // Rows sit one item height apart from the vertical centre, and each baseline is
            // shifted down by 8 dp.
            canvas.drawText(data.get(index), getWidth() / 2f, getHeight() / 2f + i * itemHeight() + 8 * density, paint);
        }
    }
}
