// Stand-in for the k-line chart library's view helper (com.github.tifezh.kchartlib), which no
// registry serves.
package com.github.tifezh.kchartlib.utils;

import android.content.Context;

public class ViewUtil {

    public static float Dp2Px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
