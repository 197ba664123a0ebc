/*
 * Forwards each call to android.util.Log with the same tag and message, picking the level by
 * method.
 */
package com.brilazo.cloundcoin.util;

import android.util.Log;

/**
 * Static wrappers over android.util.Log: log at error level, debug and info.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
