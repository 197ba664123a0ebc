// Stand-in for the k-line chart library's chart view (com.github.tifezh.kchartlib), which no
// registry serves. Not a renderer: it keeps what it is given and draws the adapter's candles
// plainly (grid, time line or high-low lines with open-close boxes, dates under the columns),
// with no touch, scroll or animation.
package com.github.tifezh.kchartlib.chart.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.tifezh.kchartlib.chart.Entity.KChartAdapter;
import com.github.tifezh.kchartlib.chart.Entity.KLineEntity;
import com.github.tifezh.kchartlib.chart.formatter.DateFormatter;
import com.github.tifezh.kchartlib.chart.impl.IKChartView;
import com.github.tifezh.kchartlib.utils.ViewUtil;

public class KChartView extends View implements IKChartView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };
    private KChartAdapter adapter;
    private int gridRows;
    private int gridColumns;
    private OnSelectedChangedListener onSelectedChangedListener;
    private float overScrollRange;
    private DateFormatter dateTimeFormatter;
    private boolean drawCandle;
    private boolean drawTimeLine;

    public KChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(ViewUtil.Dp2Px(context, 10));
    }

    public void setAdapter(KChartAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        invalidate();
    }

    public void setGridRows(int gridRows) {
        this.gridRows = gridRows;
        invalidate();
    }

    public void setGridColumns(int gridColumns) {
        this.gridColumns = gridColumns;
        invalidate();
    }

    /**
     * The listener is only stored and never called, as nothing in this stub selects a candle; the
     * library's view calls it when a long press selects a candle.
     */
    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        this.onSelectedChangedListener = listener;
    }

    public void setOverScrollRange(float overScrollRange) {
        this.overScrollRange = overScrollRange;
    }

    public void setDateTimeFormatter(DateFormatter dateTimeFormatter) {
        this.dateTimeFormatter = dateTimeFormatter;
        invalidate();
    }

    public void setDrawCandleStatus(boolean drawCandle) {
        this.drawCandle = drawCandle;
        invalidate();
    }

    public void setDrawTimeLineStatus(boolean drawTimeLine) {
        this.drawTimeLine = drawTimeLine;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        // The bottom band holds the dates.
        float height = getHeight() - paint.getTextSize() * 1.5f;
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        for (int i = 0; i <= gridRows; i++) {
            float y = height * i / Math.max(gridRows, 1);
            canvas.drawLine(0, y, width, y, paint);
        }
        for (int i = 0; i <= gridColumns; i++) {
            float x = width * i / Math.max(gridColumns, 1);
            canvas.drawLine(x, 0, x, height, paint);
        }
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0 || height <= 0) {
            return;
        }
        float max = adapter.getItem(0).maxHeightPrice;
        float min = adapter.getItem(0).minLowPrice;
        for (int i = 0; i < count; i++) {
            KLineEntity entity = adapter.getItem(i);
            max = Math.max(max, Math.max(entity.maxHeightPrice, entity.closePrice));
            min = Math.min(min, Math.min(entity.minLowPrice, entity.closePrice));
        }
        float scale = max > min ? height / (max - min) : 0;
        float slot = width / count;
        for (int i = 0; i < count; i++) {
            KLineEntity entity = adapter.getItem(i);
            float x = slot * i + slot / 2;
            if (drawTimeLine && i > 0) {
                paint.setColor(Color.BLUE);
                float previous = height - (adapter.getItem(i - 1).closePrice - min) * scale;
                canvas.drawLine(x - slot, previous, x, height - (entity.closePrice - min) * scale, paint);
            }
            if (drawCandle) {
                // Red for a rising candle, green for a falling one.
                paint.setColor(entity.closePrice >= entity.openPrice ? Color.RED : Color.GREEN);
                canvas.drawLine(x, height - (entity.maxHeightPrice - min) * scale,
                        x, height - (entity.minLowPrice - min) * scale, paint);
                float open = height - (entity.openPrice - min) * scale;
                float close = height - (entity.closePrice - min) * scale;
                canvas.drawRect(x - slot / 3, Math.min(open, close), x + slot / 3, Math.max(open, close), paint);
            }
        }
        if (dateTimeFormatter != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            for (int i = 0; i < Math.max(gridColumns, 1); i++) {
                float x = width * i / Math.max(gridColumns, 1);
                int index = Math.min(count - 1, (int) (x / slot));
                canvas.drawText(dateTimeFormatter.format(adapter.getItem(index).time), x + 2, getHeight() - paint.getTextSize() / 2, paint);
            }
        }
    }
}
