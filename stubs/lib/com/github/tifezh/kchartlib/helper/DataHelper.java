// Stand-in for the k-line chart library's data helper (com.github.tifezh.kchartlib), which no
// registry serves: the 30-entry moving average and the percent change.
package com.github.tifezh.kchartlib.helper;

import com.github.tifezh.kchartlib.chart.Entity.KLineEntity;

import java.util.List;

public class DataHelper {

    /** Sets each entry's MA30Price: the mean close of the up to 30 entries ending at it. */
    public static void calculate(List<KLineEntity> list) {
        double sum = 0;
        for (int i = 0; i < list.size(); i++) {
            sum += list.get(i).closePrice;
            if (i >= 30) {
                sum -= list.get(i - 30).closePrice;
            }
            list.get(i).MA30Price = (float) (sum / Math.min(i + 1, 30));
        }
    }

    /** The change from close to last, in percent. */
    public static float callUpAndDown(float close, float last) {
        return (last - close) / close * 100;
    }
}
