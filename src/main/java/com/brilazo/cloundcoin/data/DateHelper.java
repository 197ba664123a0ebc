/*
 * Builds date-time strings for the current day and for the user's stored time choice, using the
 * DateUtil default, short, long and no-second formats. Each value starts from
 * System.currentTimeMillis in the default time zone, and Calendar fields are then overwritten to
 * reach midnight or a given hour. The calc* methods read Prefs.getTimeChoice and branch on its
 * prefix: "今00" and "今08" mean today at 00:00 or 08:00, "24" means this moment one day earlier,
 * and "区间" returns Prefs.getDateChoice as stored. A ParseException is caught and replaced with a
 * fallback value.
 */
package com.brilazo.cloundcoin.data;

import android.content.Context;

import com.github.tifezh.kchartlib.utils.DateUtil;
import com.brilazo.cloundcoin.util.Logger;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    /**
     * Gives midnight of the current day in defaultTimeFormat. toDefaultTime and toLongTime return
     * this when parsing fails.
     */
    public static String getTodayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        return DateUtil.defaultTimeFormat.format(calendar.getTime());
    }

    /**
     * Seconds and milliseconds are zeroed, so getTodayAt(8, 0) gives today at exactly 08:00:00.
     * The lenient Calendar rolls over out-of-range values, so hour 25 lands at 01:00 tomorrow.
     */
    public static String getTodayAt(int hour, int minute) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return DateUtil.defaultTimeFormat.format(calendar.getTime());

    }

    /**
     * The "今" choices make a round trip: getTodayAt formats with defaultTimeFormat, the string is
     * parsed back with the same format, and the result is reformatted with shortTimeFormat. Any
     * other choice, including "区间", leaves timeStr empty, so the parse fails and the literal
     * "00:00" is returned.
     */
    public static String calcOldTime(Context context) {
        String ret = "";
        String timeChoice = Prefs.getTimeChoice(context);
        Date date = null;
        String timeStr = "";
        if (timeChoice.startsWith("今00")) {
            timeStr = getTodayAt(0, 0);
        } else if (timeChoice.startsWith("今08")) {
            timeStr = getTodayAt(8, 0);
        } else if (timeChoice.startsWith("24")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // On the first of a month this sets day 0. The lenient Calendar rolls that back to the
            // last day of the previous month, so 1 March becomes 28 or 29 February.
            int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            calendar.set(Calendar.DAY_OF_MONTH, day);
            return DateUtil.shortTimeFormat.format(calendar.getTime());
        }

        Logger.log("TAG", "tree calcOldTime:" + timeStr + " " + timeChoice);
        try {
            date = DateUtil.defaultTimeFormat.parse(timeStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            ret = DateUtil.shortTimeFormat.format(calendar.getTime());
        } catch (ParseException e) {
            ret = "00:00";
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Converts a longTimeFormat string to defaultTimeFormat. Unparseable input yields today's
     * midnight instead.
     */
    public static String toDefaultTime(String time) {
        String ret = "";
        try {
            Date date = DateUtil.longTimeFormat.parse(time);
            ret = DateUtil.defaultTimeFormat.format(date);
        } catch (ParseException e) {
            ret = getTodayStart();
            e.printStackTrace();
        }
        return ret;
    }

    public static String getTodayStartNoSecond() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        return DateUtil.defaultTimeFormatNoSecond.format(calendar.getTime());
    }

    /**
     * A choice that matches none of the branches leaves timeStr empty. The parse then fails, and
     * the label falls back to the current moment with seconds and milliseconds zeroed, in
     * longTimeFormat.
     */
    public static String calcTimeLabel(Context context) {
        String timeChoice = Prefs.getTimeChoice(context);
        String timeStr = "";
        if (timeChoice.startsWith("今00")) {
            timeStr = getTodayAt(0, 0);
        } else if (timeChoice.startsWith("今08")) {
            timeStr = getTodayAt(8, 0);
        } else if (timeChoice.startsWith("24")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            calendar.set(Calendar.DAY_OF_MONTH, day);
            return DateUtil.longTimeFormat.format(calendar.getTime());
        } else if (timeChoice.equals("区间")) {
            return Prefs.getDateChoice(context);
        }
        Date date = null;
        try {
            date = DateUtil.defaultTimeFormat.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return DateUtil.longTimeFormat.format(calendar.getTime());
    }

    /**
     * Converts in the reverse direction from toDefaultTime. On a ParseException it returns
     * getTodayStart(), which is formatted with defaultTimeFormat.
     */
    public static String toLongTime(String time) {
        String ret = "";
        try {
            Date date = DateUtil.defaultTimeFormat.parse(time);
            ret = DateUtil.longTimeFormat.format(date);
        } catch (ParseException e) {
            ret = getTodayStart();
            e.printStackTrace();
        }
        return ret;
    }

    public static String getWeekStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        // DAY_OF_WEEK is applied after the time is zeroed. Calendar picks the Sunday inside the
        // current week as the locale defines it, so with a Monday-first locale that Sunday lies at
        // the end of the week.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        return DateUtil.longTimeFormat.format(calendar.getTime());
    }

    /**
     * Builds every branch except "区间" in longTimeFormat, the "今" and "24" choices through
     * toLongTime. For "24" the result is yesterday at the current time of day, and an unmatched
     * choice gives the current moment.
     */
    public static String calcNowTime(Context context) {
        String result = "";
        String timeChoice = Prefs.getTimeChoice(context);

        if (timeChoice.startsWith("今00")) {
            result = toLongTime(getTodayAt(0, 0));
        } else if (timeChoice.startsWith("今08")) {
            result = toLongTime(getTodayAt(8, 0));
        } else if (timeChoice.startsWith("24")) {
            result = toLongTime(getYesterday());
        } else if (timeChoice.equals("区间")) {
            result = Prefs.getDateChoice(context);
        } else {
            Calendar calendar = Calendar.getInstance();
            result = DateUtil.longTimeFormat.format(calendar.getTime());
        }
        return result;
    }

    public static Date getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTime();
    }

    /**
     * Uses the same one-day step as calcOldTime, including the roll-back on the first of a month,
     * and keeps the current time of day.
     */
    public static String getYesterday() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return DateUtil.defaultTimeFormat.format(calendar.getTime());
    }
}
