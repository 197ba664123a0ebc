/*
 * Holds app-wide settings: a fixed debug flag, the user agent string, and the refresh delay kept
 * in the private "settings" preferences file. getDelay and getRefreshDelay read the same stored
 * key, so one setRefreshDelay call changes both.
 */
package com.brilazo.cloundcoin.util;

import android.app.Activity;
import android.content.Context;

public class AppConfig {

    public static final boolean DEBUG = false;

    // Sent instead of the browser User-Agent to the exchange hosts.
    public static String userAgent = "CloudCoin Android";

    /**
     * The refresh delay in milliseconds, stored in the "settings" file under "_refresh_delay".
     * Defaults to 5000, one of the delays that DelayPickDialog offers.
     */
    public static int getRefreshDelay(Context context) {
        return context.getSharedPreferences("settings", Activity.MODE_PRIVATE).getInt("_refresh_delay", 5000);
    }

    public static void setRefreshDelay(Context context, int delay) {
        // commit() writes synchronously, so a getRefreshDelay call that follows sees the new value
        // at once.
        context.getSharedPreferences("settings", Activity.MODE_PRIVATE).edit().putInt("_refresh_delay", delay).commit();
    }

    /**
     * The ticker poll delay: the same stored refresh delay.
     */
    public static int getDelay(Context context) {
        return getRefreshDelay(context);
    }
}
