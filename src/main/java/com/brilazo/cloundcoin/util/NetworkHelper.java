/*
 * Holds endpoint templates as mutable static strings, some with %s or %d placeholders for callers
 * to fill through String.format. It also offers a blocking HTTP GET that returns the body text,
 * and a connectivity check that uses the newer multi-network API from Android M and the
 * active-network query before that.
 */
package com.brilazo.cloundcoin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkHelper {
    public static String klineUrl = "https://plugin.sosobtc.com/widgetembed/data/period?symbol=yunbi%s&step=86400";
    public static String startUrl = "http://start.app.example/start.asp?start=%s";
    /**
     * The placeholders take a string and then an integer; a non-integer second argument makes
     * String.format throw.
     */
    public static String periodUrlTemplate = "https://plugin.sosobtc.com/widgetembed/data/period?symbol=yunbi%s&step=%d";
    public static String tickersUrl = "https://yunbi.com/api/v2/tickers.json";
    public static String backupTickersUrl = "http://tickers.app.example/tickers.json";
    public static String depthUrl = "https://plugin.sosobtc.com/widgetembed/data/depth?symbol=yunbi%s";
    public static String signinUrl = "https://yunbi.com/signin";
    public static String signoutUrl = "https://yunbi.com/signout";
    public static String baseUrl = "https://yunbi.com/";
    public static String blankUrl = "about:blank";
    public static String accountsUrl = "https://yunbi.com/accounts";
    public static String ordersHistoryUrl = "https://yunbi.com/history/orders";
    public static String ethMarketUrl = "https://yunbi.com/markets/ethcny";
    public static String bidsUrl = "https://yunbi.com/markets/%s/order_bids";
    public static String asksUrl = "https://yunbi.com/markets/ethcny/order_asks";
    /**
     * Both placeholders are strings, filled in order.
     */
    public static String orderUrl = "https://yunbi.com/markets/%s/orders/%s";

    // Returns the response body for HTTP 200, otherwise an empty string.
    public static String httpGet(String url,String cookie) throws IOException
    {
        HttpURLConnection con = null;
        String returnResult = "";
        InputStream in = null;
        BufferedReader reader = null;
        // A malformed url throws MalformedURLException before any connection is opened.
        URL urlTmp = new URL(url);
        con = (HttpURLConnection) urlTmp
                .openConnection();
        con.setConnectTimeout(20 * 1000);
        con.setReadTimeout(20 * 1000);
        // Redirects are not followed, so a 3xx response yields "", since only status 200 is read.
        con.setInstanceFollowRedirects(false);
        if(!TextUtils.isEmpty(cookie))
        con.setRequestProperty("Cookie", cookie);
        con.setRequestMethod("GET");
        con.setUseCaches(false);
        // This call sends the request and blocks until the status arrives. On Android, running it
        // on the main thread throws NetworkOnMainThreadException.
        int result = con.getResponseCode();
            if (result == HttpURLConnection.HTTP_OK) {
                in = con.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in,
                        "utf-8"));
                String tmp;
                while ((tmp = reader.readLine()) != null) {
                    // Every line, including the last, gets "\n" appended, so a non-empty body
                    // always ends with a newline and CRLF line endings become LF.
                    returnResult += tmp + "\n";
                }//endwhile
                if (in != null)
                {
                    in.close();
                }
                if (reader != null)
                {
                    reader.close();
                }
            }//endif
        if (con != null)
        {
            con.disconnect();
        }
        return returnResult;
    }

    /**
     * A null context returns false. From API 23 on, the result is true if any known network
     * reports itself available. Before that, only the active network is checked.
     */
    public static boolean isNetworkAvailable(Context context) {
        if(context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                Network[] networks = connectivity.getAllNetworks();
                NetworkInfo networkInfo;
                if (networks != null) {
                    for (Network mNetwork : networks) {
                        networkInfo = connectivity.getNetworkInfo(mNetwork);
                        if (networkInfo != null && networkInfo.isAvailable()) {
                            return true;
                        }
                    }
                }
            }else {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null) {
                    return info.isAvailable();
                }
            }
        }

        return false;
    }
}
