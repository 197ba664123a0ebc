// Stand-in for the k-line chart library's chart view interface (com.github.tifezh.kchartlib),
// which no registry serves.
package com.github.tifezh.kchartlib.chart.impl;

public interface IKChartView {

    interface OnSelectedChangedListener {
        void onSelectedChanged(IKChartView view, Object point, int index);
    }
}
