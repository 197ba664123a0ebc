// Stand-in for an analytics SDK's pause/resume hooks, which no registry serves: they do nothing.
package com.b.a;

import android.content.Context;

public class b_2 {

    /** Called from an activity's onPause. */
    public static void a(Context context) {
    }

    /** Called from an activity's onResume. */
    public static void b(Context context) {
    }
}
