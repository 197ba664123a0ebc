/*
 * Static getters and setters over Android SharedPreferences, spread across several private files:
 * "settings" for most flags and choices, "_list" for the sort, "_u" for the session, "_cookies"
 * for a stored cookie string and "_p" for one cached value. Every method looks the file up by name
 * on each call. Each setter writes one key with commit(), which blocks until the write finishes
 * and whose boolean result is ignored. Getters return a fixed default when a key has never been
 * written, so a reader must use the same file and key as its setter.
 */
package com.brilazo.cloundcoin.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.brilazo.cloudcoin.R;

public class Prefs {


    public static void setPoint(Context context,int index) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        preferences.edit().putInt("_point", index).commit();
    }

    public static void setSort(Context context,String index) {
        SharedPreferences preferences = context.getSharedPreferences("_list", Activity.MODE_PRIVATE);
        preferences.edit().putString("_sort", index).commit();
    }

    public static String getSort(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("_list", Activity.MODE_PRIVATE);
        // An empty string means no sort has been saved.
        return preferences.getString("_sort", "");

    }

    public static void setChoiceByTime(Context context,boolean b) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        preferences.edit().putBoolean("_isChoiceByTime", b).commit();
    }

    public static void setSession(Context context,String session) {
        SharedPreferences prefs = context.getSharedPreferences("_u", Context.MODE_PRIVATE);
        prefs.edit().putString("Session", session).commit();
    }

    public static String getSession(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("_u", Activity.MODE_PRIVATE);
        // Returns "" before setSession has ever been called, so callers cannot tell an unset
        // session from a stored empty one.
        return preferences.getString("Session", "");
    }

    public static void setSavePassword(Context context,boolean b) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        preferences.edit().putBoolean("_is_save_pw", b).commit();
    }

    public static void setSetCookie(Context context,String cookie) {
        // Kept in its own preferences file, separate from the WebView cookie database that
        // CookieStore reads.
        SharedPreferences prefs = context.getSharedPreferences("_cookies", Context.MODE_PRIVATE);
        prefs.edit().putString("_set_cookie", cookie).commit();
    }

    public static void setAutoLogin(Context context,boolean b) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        preferences.edit().putBoolean("_is_auto_login", b).commit();
    }

    public static String getTimeChoice(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        // The default does not start with "24", so is24HourChoice stays false until a value
        // starting with "24" is saved here.
        return preferences.getString("_time_choice", "今00:00起");
    }

    public static void setTimeChoice(Context context,String date) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        preferences.edit().putString("_time_choice", date).commit();
    }

    public static void setFirstStart(Context context,boolean b) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        preferences.edit().putBoolean("_is_first_start", b).commit();
    }

    public static void setPriceChoice(Context context,String txt) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        preferences.edit().putString("_price_choice", txt).commit();
    }

    public static String getPriceChoice(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        // The default text comes from a string resource, so an unset choice follows the device's
        // locale.
        return preferences.getString("_price_choice", context.getString(R.string.msg_chang_price));
    }

    public static String getDateChoice(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        // DateHelper.getWeekStart() runs on every call, even when a value is stored, because Java
        // evaluates the default argument first; an unset choice is recomputed each time rather
        // than saved.
        return preferences.getString("_date_choice", DateHelper.getWeekStart());
    }

    public static void setDateChoice(Context context,String choice) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        preferences.edit().putString("_date_choice", choice).commit();
    }

    public static void setCachedValue(Context context,String value) {
        SharedPreferences preferences = context.getSharedPreferences("_p", Activity.MODE_PRIVATE);
        preferences.edit().putString("_x", value).commit();
    }

    public static boolean isChoiceByTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        // Defaults to true when the key has never been written.
        return preferences.getBoolean("_isChoiceByTime", true);
    }

    public static boolean is24HourChoice(Context context) {
        // True only when choice by time is on and the saved time choice starts with "24"; for
        // example, a stored "24h" with the flag never written gives true, while the default time
        // choice gives false.
        return isChoiceByTime(context) && getTimeChoice(context).startsWith("24");
    }


    public static int getAssetsSortType(Context context) {
        // Returns -1 when no sort type has been stored.
        return context.getSharedPreferences("settings", Activity.MODE_PRIVATE).getInt("_assets_sort_type", -1);
    }

    public static boolean isSavePassword(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        return preferences.getBoolean("_is_save_pw", true);
    }

    public static boolean isAutoLogin(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        return preferences.getBoolean("_is_auto_login", true);
    }

    public static String getCachedValue(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("_p", Activity.MODE_PRIVATE);
        // Reads the same "_p" file and "_x" key that setCachedValue writes; returns "" when
        // nothing is cached.
        return preferences.getString("_x", "");
    }

    public static boolean isFirstStart(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        // Stays true until setFirstStart(context, false) is called; nothing in this class changes
        // it on its own.
        return preferences.getBoolean("_is_first_start", true);
    }

    public static String getSetCookie(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("_cookies", Context.MODE_PRIVATE);
        return prefs.getString("_set_cookie", "");
    }
}
