/*
 * Stateless static helpers for several jobs: converting dp/sp to pixels, turning prices,
 * percentages, large numbers and timestamps into display text, and reading app and device details
 * from Android services. It also deduplicates and copies ticker lists. The DecimalFormat-based
 * methods build a new formatter on each call and format with default-locale symbols. formatPrice
 * and formatLargeNumber choose a pattern by magnitude, then reuse the fixed-pattern helpers.
 * getDeviceId chains through the identity getters in a set order until one yields text.
 */
package com.brilazo.cloundcoin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.brilazo.cloundcoin.entiy.TickerInfo;

import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtils {
    /**
     * Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. For
     * example, 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * "0.##" keeps at least one integer digit and at most two decimals, dropping trailing zeros.
     * DecimalFormat rounds HALF_EVEN by default, so 3.14159 gives "3.14" and 2.0 gives "2".
     */
    public static String formatUpToTwoDecimals(double value) {
        return new DecimalFormat("0.##").format(value);
    }

    /**
     * Always shows two to five decimals: 1.5 gives "1.50" and 0.1234567 gives "0.12346".
     */
    public static String formatUpToFiveDecimals(double value) {
        return new DecimalFormat("0.00###").format(value);
    }

    public static String formatUpToFourDecimals(double value) {
        return new DecimalFormat("0.0###").format(value);
    }

    public static String formatTwoFixed(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    public static String formatOneDecimal(double value) {
        return new DecimalFormat("0.0").format(value);
    }

    /**
     * Negative values fall into the first branch. For example, 12345 becomes 1.2345, which prints
     * as "1.23万".
     */
    public static String formatPrice(float value) {
        // 小于100元, 取小数点后5位
        if (value < 100) {
            return formatUpToFiveDecimals(value);
        }
        // 大于100元, 小于1000元, 取小数点后4位
        else if (value < 1000) {
            return formatUpToFourDecimals(value);
        }
        // 大于1000元, 小于10000元, 则用到两位小数
        else if (value < 10000) {
            return formatUpToTwoDecimals(value);
        }
        // 大于10000元, 则以万为单位, 同样只到两位小数
        else {
            return formatUpToTwoDecimals(value / 10000) + "万";
        }
    }

    /**
     * The sign test uses the raw value, not the rounded text. So 1.234 gives "+1.23%", 0 gives
     * "0.00%", -0.5 gives "-0.50%", and 0.001 gives "+0.00%".
     */
    public static String formatPercent(double value) {
        boolean greaterThanZero = value > 0;
        String percentStr = new DecimalFormat("0.00").format(value);
        percentStr += "%";
        if (greaterThanZero) {
            percentStr = "+" + percentStr;
        }
        return percentStr;
    }

    public static String formatLargeNumber(float value) {
        // The test is strictly greater, so exactly 10000 prints "10000" rather than "1万".
        if (value > 10000) {
            return formatUpToTwoDecimals(value / 10000) + "万";
        } else {
            return formatUpToTwoDecimals(value);
        }
    }

    /**
     * When seconds is true, the value is scaled to milliseconds first. Output uses the default
     * time zone and stops at minutes, so 0 seconds prints the epoch as local "yyyy-MM-dd HH:mm".
     */
    public static String formatDateTime(long timestamp, boolean seconds) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if(seconds){
            timestamp = timestamp * 1000;
        }
        Date date = new Date(timestamp);
        return dateFormat.format(date);
    }

    /**
     * Prefixes versionName with "v", so "2.3" gives "v2.3". Any exception falls back to "v1.0".
     */
    public static String getAppVersion(Context context){
        String version;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = "v" + info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "tree this is :"+e.toString());
            version = "v1.0";
        }
        return version;
    }
    /**
     * 获得状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {


        // Reads the status_bar_height resource id by reflection, then resolves it to pixels. Any
        // failure along the way ends in the 0 returned below.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return context.getResources().getDimensionPixelSize(x);

        } catch (Exception e) {

            e.printStackTrace();
        }


        return 0;
    }

    /**
     * Tries sources in order: the telephony device id (a SecurityException is ignored), then
     * getMacAddress, then getSerial, then a constant from a fixed string's hashCode. The last step
     * means the trimmed result is never null or empty.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException ex) {
        }
        try {
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getMacAddress(context);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = getSerial(context);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "" + "weizhaung".hashCode();
        }
        return deviceId.trim();
    }

    @SuppressLint("NewApi")
    public static String getSerial(Context context){
        // Returns an empty string below API 9, which lets getDeviceId fall through to its
        // constant.
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? android.os.Build.SERIAL : "";
    }

    /**
     * The value returned always comes from WifiManager's connection info and may be null.
     * getDeviceId treats null as empty.
     */
    public static String getMacAddress(Context context) {
        String macSerial = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : interfaces) {
                    if (nif.getDisplayName().equals("wlan0")) {
                        byte[] macBytes = nif.getHardwareAddress();
                        StringBuilder res1 = new StringBuilder();
                        for (int i = 0; i < macBytes.length; i++) {
                            res1.append(String.format("%02X%s", macBytes[i], (i < macBytes.length - 1) ? "-" : ""));
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        macSerial = wifiInfo.getMacAddress();
        return macSerial;
    }

    static String[] excludedModels = {
            "Le X620",
            "MX5"
    };

    public static boolean isNumeric(String str) {
        // Accepts an optional leading minus, digits with an optional fraction or a bare ".digits"
        // form, an optional exponent and an optional d/D suffix. "-12.5", ".5", "1." and "1e10"
        // match, while "+1" and "" do not.
        Pattern pattern = Pattern.compile("(^[-]?\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?[dD]?$");
        Matcher m = pattern.matcher(str);
        return m.matches();
    }

    /**
     * Above 100000 the fraction is cut off, and below 5 the text is always "0.00". In between,
     * decimals are truncated, not rounded, using the Double.toString text: 12.3456 gives "12.34",
     * 7.5 gives "7.5" and 20.0 gives "20".
     */
    public static String formatPriceDisplay(double value) {
        if (value > 100000) {
            return String.valueOf((int)value);
        } else if (value < 5) {
            return "0.00";
        } else {
            String tmp = String.valueOf(value);
            if ((value % 1) != 0) {
                String[] strs = tmp.split("\\.");
                if (strs != null && strs.length == 2) {
                    String r = strs[0];
                    if (strs[1] != null && strs[1].length() > 0) {
                        String fs = strs[1];
                        if (fs.length() > 2) {
                            fs = fs.substring(0, 2);
                        }
                        r += "." + fs;
                    }
                    return r;
                } else {
                    return formatTwoFixed(value);
                }
            } else {
                return String.valueOf((int)value);
            }
        }
    }

    /**
     * Cuts Float.toString's digits to at most `decimals` places, then formats with "#." plus that
     * many '#', which drops trailing zeros. For example, 12.3456f with 2 gives "12.34". A decimals
     * value of 0 or less, or any exception, returns the int-truncated value.
     */
    public static String formatWithDecimals(float value, int decimals) {
        String pattern = "#.";
        int i = 0;
        String symbol = null;
        try {
            if (decimals > 0) {
                symbol = "1";
                while (i < decimals) {
                    pattern += "#";
                    symbol += "0";
                    i++;
                }

                String valStr = String.valueOf(value);
                if (valStr.contains(".")) {
                    String[] valStrSplit = valStr.split("\\.");
                    if (valStrSplit.length == 2) {
                        String head = valStrSplit[0];
                        int tailLen = valStrSplit[1].length();
                        int subLen = decimals > tailLen ? tailLen : decimals;
                        String tail = valStrSplit[1].substring(0, subLen);
                        valStr = head + "." + tail;
                        value = Float.valueOf(valStr);
                    }
                }
            } else {
                return String.valueOf((int)value);
            }

            return new DecimalFormat(pattern).format(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf((int)value);
    }

    /**
     * Rewrites every input ticker's symbol to its normalized form, including tickers dropped as
     * duplicates. Only the first ticker for each normalized symbol is kept, in input order. Null
     * or empty input yields a new empty list.
     */
    public static List<TickerInfo> dedupeTickers(List<TickerInfo> tickers) {
        List<TickerInfo> dedupedTickers = new ArrayList<>();
        if (tickers != null && !tickers.isEmpty()) {
            Set<String> seenSymbols = new HashSet<>();
            for (TickerInfo tickerInfo : tickers) {
                String symbol = tickerInfo.symbol;
                tickerInfo.symbol = SymbolUtil.normalizeSymbol(symbol);
                if (seenSymbols.add(tickerInfo.symbol)) {
                    dedupedTickers.add(tickerInfo);
                }
            }
        }
        return dedupedTickers;
    }

    /**
     * A shallow copy: both lists share the same elements. A null oldList makes addAll throw
     * NullPointerException.
     */
    public static <T> List<T> copyList(List<T> oldList) {
        List<T> newList = new ArrayList<>();
        newList.addAll(oldList);
        return newList;
    }
}
