// Stand-in for the k-line chart library's candle entry (com.github.tifezh.kchartlib), which no
// registry serves: one candle with its time, prices, volume and 30-entry moving average.
package com.github.tifezh.kchartlib.chart.Entity;

public class KLineEntity {

    /** Unix seconds. */
    public long time;
    public String date;
    public float openPrice;
    public float maxHeightPrice;
    public float minLowPrice;
    public float closePrice;
    public float volume;
    /** Filled by DataHelper.calculate. */
    public float MA30Price;

    public float getOpenPrice() {
        return openPrice;
    }

    public float getClosePrice() {
        return closePrice;
    }

    public float getMA30Price() {
        return MA30Price;
    }
}
