/*
 * Draws a strip along the bottom edge of this layout only while it is selected, and redraws
 * whenever the selection changes so the strip appears or disappears at once. The strip is
 * lineHeight pixels tall (2 dp) and is filled with a color resource.
 */
package com.brilazo.cloundcoin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.util.FormatUtils;

/**
 * 在底部画一个线条
 */

public class BottomLineRelativeLayout extends RelativeLayout{

    private Paint linePaint = new Paint();

    private int lineHeight;

    public BottomLineRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineHeight = FormatUtils.dpToPx(context, 2);
        linePaint.setColor(ContextCompat.getColor(context, R.color.color_red));
        // A layout group skips onDraw unless this is cleared, so without it the strip would never
        // be painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (isSelected()) {
            Rect rect = new Rect();
            int bottom = getHeight();

            // With a height of 120 px and a lineHeight of 6 px, the strip covers y 114 to 120
            // across the full width.
            rect.set(0, bottom - lineHeight, getWidth(), bottom);

            canvas.drawRect(rect, linePaint);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }
}
