// Stand-in for an analytics SDK's pause/resume hooks, which no registry serves: they do nothing.
package com.b.a;

import android.content.Context;

public class AnalyticsHooks {

    /** Called from an activity's onPause. */
    public static void onPause(Context context) {
    }

    /** Called from an activity's onResume. */
    public static void onResume(Context context) {
    }
}
