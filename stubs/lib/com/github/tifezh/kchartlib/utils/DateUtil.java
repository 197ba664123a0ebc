// Stand-in for the k-line chart library's shared date formats (com.github.tifezh.kchartlib),
// which no registry serves.
package com.github.tifezh.kchartlib.utils;

import java.text.SimpleDateFormat;

public class DateUtil {

    public static final SimpleDateFormat defaultTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat defaultTimeFormatNoSecond = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat longTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");
}
