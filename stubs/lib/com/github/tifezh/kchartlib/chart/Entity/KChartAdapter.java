// Stand-in for the k-line chart library's data adapter (com.github.tifezh.kchartlib), which no
// registry serves: holds the candles oldest first and tells the chart view when they change.
package com.github.tifezh.kchartlib.chart.Entity;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

public class KChartAdapter {

    private final List<KLineEntity> data = new ArrayList<>();
    private final DataSetObservable observable = new DataSetObservable();

    public int getCount() {
        return data.size();
    }

    public KLineEntity getItem(int position) {
        return data.get(position);
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    /** Replaces all candles. */
    public void setData(List<KLineEntity> list) {
        data.clear();
        data.addAll(list);
        observable.notifyChanged();
    }

    /** Older candles: they go before the oldest one. */
    public void addFooterData(List<KLineEntity> list) {
        data.addAll(0, list);
        observable.notifyChanged();
    }

    /** Newer candles: they go after the newest one. */
    public void addHeaderData(List<KLineEntity> list) {
        data.addAll(list);
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
