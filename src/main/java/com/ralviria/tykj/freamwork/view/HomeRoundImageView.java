/*
 * An ImageView whose drawing is clipped to its bounds with only the two top corners rounded, at an
 * 8 dp radius.
 */
package com.ralviria.tykj.freamwork.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 首页摄像机卡片的图片：上面两个角裁成圆角，下接卡片的名称栏。
 */
public class HomeRoundImageView extends ImageView {

    private final Path path = new Path();

    public HomeRoundImageView(Context context) {
        super(context);
    }

    public HomeRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 8 dp converted to pixels: at density 2 this is 16 px.
        float r = 8 * getResources().getDisplayMetrics().density;
        path.reset();
        // The radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the top corners are rounded.
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                new float[] { r, r, r, r, 0, 0, 0, 0 }, Path.Direction.CW);
        // The clip must be set before super.onDraw so that the image itself is cut to the shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
