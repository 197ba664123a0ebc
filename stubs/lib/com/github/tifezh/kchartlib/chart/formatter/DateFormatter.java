// Stand-in for the k-line chart library's axis date formatter (com.github.tifezh.kchartlib),
// which no registry serves: mode 1 for intervals below an hour, 2 below a week, -1 otherwise.
package com.github.tifezh.kchartlib.chart.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

    private final SimpleDateFormat format;

    public DateFormatter(int mode) {
        if (mode == 1) {
            format = new SimpleDateFormat("HH:mm");
        } else if (mode == 2) {
            format = new SimpleDateFormat("MM-dd HH:mm");
        } else {
            format = new SimpleDateFormat("yyyy-MM-dd");
        }
    }

    /** Formats a candle's time, given in unix seconds. */
    public String format(long time) {
        return format.format(new Date(time * 1000));
    }
}
