package com.ralviria.tykj.freamwork.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A vertical bar with evenly spaced stops, one per label, the first label at the bottom. Progress
 * runs 0 (bottom) to 100 (top). A touch moves the thumb to the nearest stop; on release, and on
 * every setProgress, the listener gets the stop counted from the top starting at 1 (five stops:
 * progress 100 gives 1, progress 0 gives 5).
 */
public class VerticalSeekBar extends View {

    private ArrayList<String> sections = new ArrayList<String>();
    private int progress;
    private ResponseOnTouch responseOnTouch;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(ArrayList<String> sections) {
        this.sections = sections;
        invalidate();
    }

    public void setResponseOnTouch(ResponseOnTouch responseOnTouch) {
        this.responseOnTouch = responseOnTouch;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        if (responseOnTouch != null) {
            responseOnTouch.onTouchResponse(stops() - progress / step());
        }
    }

    private int stops() {
        return Math.max(sections.size(), 2);
    }

    private int step() {
        return 100 / (stops() - 1);
    }

    private float pad() {
        return getResources().getDisplayMetrics().density * 20;
    }

    /** The y of stop i, counted from the bottom. */
    private float stopY(int i) {
        return getHeight() - pad() - i * (getHeight() - 2 * pad()) / (stops() - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int nearest = 0;
        for (int i = 1; i < stops(); i++) {
            if (Math.abs(stopY(i) - event.getY()) < Math.abs(stopY(nearest) - event.getY())) {
                nearest = i;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setProgress(nearest * step());
        } else {
            progress = nearest * step();
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 3f;
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(0xFFB0B0B0);
        paint.setStrokeWidth(4 * density);
        canvas.drawLine(x, stopY(stops() - 1), x, stopY(0), paint);
        paint.setTextSize(16 * density);
        for (int i = 0; i < stops(); i++) {
            paint.setColor(i * step() == progress ? 0xFF1E88E5 : 0xFF555555);
            canvas.drawCircle(x, stopY(i), (i * step() == progress ? 12 : 6) * density, paint);
            if (i < sections.size()) {
                canvas.drawText(sections.get(i), x + 24 * density, stopY(i) + 6 * density, paint);
            }
        }
    }
}
