/*
 * Keeps tickers keyed by symbol in a concurrent map, together with per-coin configs parsed from a
 * bundled JSON resource and the current user's info. getInstance builds one shared instance on its
 * first call, from the application context, and the constructor loads coinConfigs immediately.
 * loadTickers seeds the map from the saved sort index, putTicker adds or replaces entries, and
 * getTickerList returns them deduplicated by normalized symbol. clear drops the tickers and the
 * user reference, while clearUserInfo blanks the user object in place.
 */
package com.brilazo.cloundcoin.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.dialog.CoinConfig;
import com.brilazo.cloundcoin.entiy.TickerInfo;
import com.brilazo.cloundcoin.entiy.UserInfo;
import com.brilazo.cloundcoin.util.Logger;
import com.brilazo.cloundcoin.util.SymbolUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TickerManager {

    static TickerManager instance;
    private Context context;

    /**
     * Callers share this map directly through getTickers. A ConcurrentHashMap allows put and read
     * from several threads without external locking.
     */
    private Map<String, TickerInfo> tickers = new ConcurrentHashMap<>();

    @Deprecated
    private int retryCount = 5;

    private UserInfo userInfo;

    private boolean loginRequired = false;
    /**
     * Keyed by the top-level keys of the raw resource. Filled once in the constructor and never
     * reloaded.
     */
    private Map<String, CoinConfig> coinConfigs;

    public TickerManager(Context context) {
        tickers.clear();

        coinConfigs = new HashMap<>();

        this.context = context;

        loadCoinConfigs();

    }

    /**
     * Reads the whole raw resource into one string and maps each top-level key to a CoinConfig. On
     * an IO or JSON failure the error is printed, and keys parsed before the failure remain in
     * coinConfigs.
     */
    private void loadCoinConfigs() {
        InputStream is = context.getResources().openRawResource(R.raw.digit);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        try {
            String line = "";
            String result = "";
            // readLine strips line terminators, so lines are joined directly. JSON does not need
            // whitespace between tokens, so the joined text still parses.
            while ((line = reader.readLine()) != null) {
                result += line;
            }
            reader.close();
            JSONObject jsonObject = new JSONObject(result);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                CoinConfig config = CoinConfig.fromJson(jsonObject.getJSONObject(key));
                // Only logs one key's priceDecimals. The entry is stored like every other key.
                if (key.equals("zmc")) {
                    Log.e("TAG", "tree len:" + config.priceDecimals);
                }
                coinConfigs.put(key, config);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CoinConfig getCoinConfig(String symbol) {
        return coinConfigs.get(symbol);
    }

    public static TickerManager getInstance(Context context) {

        if (instance == null) {
            // The application context is stored so the shared instance does not hold on to the
            // caller's activity.
            instance = new TickerManager(context.getApplicationContext());
        }
        return instance;
    }


    public void loadTickers() {

        // The sort index is a colon-separated list of symbols. Empty entries are skipped, and each
        // kept symbol is lowercased and normalized.
        String tickerIndex = Prefs.getSort(context);
        Logger.log("TAG", "tree list:" + tickerIndex);

        Set<String> seenSymbols = new HashSet();
        //根据本地保存的索引顺序加载tickers
        if (!TextUtils.isEmpty(tickerIndex)) {
            String[] arr = tickerIndex.split(":");
            if (arr != null && arr.length > 0) {

                for (int i = 0; i < arr.length; i++) {
                    String symbol = arr[i];
                    if (!TextUtils.isEmpty(symbol)) {

                        symbol = SymbolUtil.normalizeSymbol(symbol.toLowerCase());

                        // Duplicates keep their first position. For "btc:eth::btc", btc gets index
                        // 0 and eth index 1, the empty entry is skipped, and the second btc is
                        // dropped.
                        if (seenSymbols.add(symbol)) {
                            // The index is the entry's position in the original list, gaps from
                            // skipped entries included.
                            TickerInfo ticker = new TickerInfo(symbol, i);
                            ticker.symbol = symbol.toLowerCase();
                            putTicker(symbol, ticker);
                        }
                    }
                }
            }
        }
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }


    public void putTicker(String symbol, TickerInfo tickerInfo) {
        // Tickers with an empty symbol are never stored. A symbol ending in cny is only logged
        // and is still stored.
        if (!TextUtils.isEmpty(tickerInfo.symbol)) {
            // The key is the symbol argument, while the emptiness check uses tickerInfo.symbol, so
            // the two can differ.
            if (symbol.endsWith("cny")) {
                Log.e("TAG", "tree 严重错误:" + symbol);
            }
            tickers.put(symbol, tickerInfo);
        }
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public TickerInfo getTicker(String symbol) {
        return tickers.get(symbol);
    }

    /**
     * Returns the live map itself, so changes made by the caller affect this manager.
     */
    public Map<String, TickerInfo> getTickers() {
        return tickers;
    }

    /**
     * The order follows map iteration, not the saved index. symbol is normalized in place on
     * the stored ticker. When two entries normalize alike, only the first one iterated is listed.
     */
    public List<TickerInfo> getTickerList() {
        Iterator<String> iterator = tickers.keySet().iterator();
        List<TickerInfo> list = new ArrayList<>();

        Set<String> seenSymbols = new HashSet<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            TickerInfo ticker = tickers.get(key);
            if (!TextUtils.isEmpty(ticker.symbol)) {
                // Normalizes the stored ticker's symbol in place, so the change stays in the map
                // after this call.
                ticker.symbol = SymbolUtil.normalizeSymbol(ticker.symbol);
                if (seenSymbols.add(ticker.symbol))
                    list.add(ticker);
            }
        }
        return list;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }


    /**
     * Keeps the same UserInfo object and resets its fields, so any code holding a reference sees
     * the blanked values. clear() instead drops the reference.
     */
    public void clearUserInfo() {
        if (userInfo != null) {
            if (userInfo.coins != null)
                userInfo.coins.clear();

            userInfo.coinValue = 0;
            userInfo.total = 0;
            userInfo.nickname = "";
            userInfo.email = "";
            userInfo.frozen = 0;
            userInfo.username = "";
        }
    }

    /**
     * Leaves coinConfigs and loginRequired untouched.
     */
    public void clear() {
        tickers.clear();
        userInfo = null;
    }
}
