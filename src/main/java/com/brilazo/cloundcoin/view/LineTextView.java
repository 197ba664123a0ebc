/*
 * A TextView that, while selected, paints a solid red bar 2 dp thick across the full width of its
 * bottom edge, drawn over the text.
 */
package com.brilazo.cloundcoin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brilazo.cloundcoin.util.FormatUtils;

public class LineTextView extends TextView {

    private Paint paint = new Paint();
    private int lineHeight;

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        lineHeight = FormatUtils.dpToPx(context, 2.0F);
        paint.setColor(Color.RED);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        if(isSelected()) {
            Rect r = new Rect();
            int bottom = getHeight();
            // For a 100 px tall view with a 6 px bar, the rectangle covers rows 94 to 100.
            r.set(0, bottom - lineHeight, getWidth(), bottom);
            canvas.drawRect(r, paint);
        }
    }
}
