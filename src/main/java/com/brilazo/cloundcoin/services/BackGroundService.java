/*
 * Polls a tickers URL over and over from a background Service. It parses each JSON reply into
 * TickerInfo objects stored in TickerManager and in a list that the binder hands to clients. The
 * chain starts in onCreate. Every loadData call queues another LOAD_DATA after AppConfig.getDelay,
 * and after each parsed reply it queues SCHEDULE_LOAD_OPEN_CLOSE, which may fetch open/close
 * prices on a TaskExecutor thread. That fetch queues LOAD_DATA again when none is waiting. The
 * flags loading, openClosePriceLoaded, destroyed, lastOpenCloseTime and useBackupUrl are shared
 * between the handler thread, the OkHttp callback thread and the executor thread.
 */
package com.brilazo.cloundcoin.services;

import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.github.tifezh.kchartlib.helper.DataHelper;
import com.github.tifezh.kchartlib.utils.DateUtil;
import com.brilazo.cloundcoin.util.AppConfig;
import com.brilazo.cloundcoin.util.Logger;
import com.brilazo.cloundcoin.util.NetworkHelper;
import com.brilazo.cloundcoin.util.SymbolUtil;
import com.brilazo.cloundcoin.util.TaskExecutor;
import com.brilazo.cloundcoin.data.DateHelper;
import com.brilazo.cloundcoin.data.HttpClientHolder;
import com.brilazo.cloundcoin.data.Prefs;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.entiy.TickerInfo;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * des: 后台定时拉取ticker数据服务
 */
public class BackGroundService extends Service {

    /**
     * Intent action that makes onStartCommand run a poll at once.
     */
    public static String ACTION_NEW_DATA = "com.brilazo.cloundcoin.get.new.data";
    public static int DEFAULT_MODE = 1;
    private final String TAG = "BackGroundService";
    /**
     * Only one client is held at a time: registering replaces the previous callback, and only
     * onDestroy clears it.
     */
    private GetDataCallback callback;
    RemoteBinder.RemoteBinderStub binder = new RemoteBinder.RemoteBinderStub() {
        @Override
        public List<TickerInfo> getTickers() {
            // Builds a fresh list with no duplicates. Entries with an empty symbol are skipped.
            // When two entries normalize to the same symbol, only the first is kept. The
            // normalized symbol is written back into the shared TickerInfo object.
            List<TickerInfo> list = new ArrayList<>();
            Set<String> codeSet = new HashSet<>();
            // The for-each reads the field once, so a list swapped in by a poll during the loop is
            // not seen.
            for (TickerInfo ticker : tickers) {
                if (!TextUtils.isEmpty(ticker.symbol)) {
                    ticker.symbol = SymbolUtil.normalizeSymbol(ticker.symbol);
                    if (codeSet.add(ticker.symbol)) {
                        list.add(ticker);
                    }
                }
            }
            return list;
        }

        @Override
        public void registerCallback(GetDataCallback call) {
            callback = call;
        }

        @Override
        public void unregisterCallback(GetDataCallback call) {
        }

        @Override
        public void refresh() {
            // Removing first leaves just one immediate LOAD_DATA in the queue and drops the
            // waiting delayed one; loadData then queues a new delayed poll.
            handler.removeMessages(LOAD_DATA);
            handler.sendEmptyMessage(LOAD_DATA);
        }

        @Override
        public void refreshOpenClosePrice() {
            // Clearing both values makes shouldFetchOpenClosePrice return true. The waiting poll
            // is removed because fetchOpenClosePrice queues LOAD_DATA itself when it ends.
            openClosePriceLoaded = false;
            lastOpenCloseTime = 0;
            handler.removeMessages(LOAD_DATA);
            scheduleOpenClosePrice();
        }
    };
    private boolean destroyed = false;
    /**
     * Replaced as a whole list by the HTTP callback thread and read by binder calls; volatile
     * makes the new reference visible to the other thread.
     */
    private volatile List<TickerInfo> tickers = new ArrayList<>();
    private boolean openClosePriceLoaded = false;

    private boolean useBackupUrl = true;

    /**
     * Set at the start and the end of fetchOpenClosePrice; 0 forces the next check to pass the
     * 3-second test.
     */
    private long lastOpenCloseTime = 0;

    private static final int LOAD_DATA = 0x20;
    private static final int SCHEDULE_LOAD_OPEN_CLOSE = LOAD_DATA + 1;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, so
     * loadData and scheduleOpenClosePrice run there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What a fetch still in flight at onDestroy queues is dropped, so polling stops.
            if (destroyed) {
                return;
            }
            switch (msg.what){
                case LOAD_DATA:
                    loadData();
                    break;
                case SCHEDULE_LOAD_OPEN_CLOSE:
                    scheduleOpenClosePrice();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True from the moment a request is started until onResponse's finally or onFailure resets it;
     * it stops overlapping requests.
     */
    boolean loading = false;

    /**
     * 拉取ticker数据, 正在加载时只重新安排下一次检测
     */
    private void loadData() {

        // While a request is in flight, a delayed LOAD_DATA is kept in the queue so polling goes
        // on, and no second request is started.
        if (loading) {
            if (!handler.hasMessages(LOAD_DATA)) {
                handler.sendEmptyMessageDelayed(LOAD_DATA, AppConfig.getDelay(this));
                Log.e("TAG", "tree 没有消息重新发送检测");
            }
            Log.e("TAG", "tree 正在加载");
            return;
        } else {
            loading = true;
        }

        // When useBackupUrl is set, the backup tickers URL is used; every failure path sets it.
        String url = useBackupUrl ? NetworkHelper.backupTickersUrl : NetworkHelper.tickersUrl;
        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue returns at once; the callbacks below run on an OkHttp thread, not on the handler
        // thread.
        HttpClientHolder.getInstance(getBaseContext())
                .getClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        try {
                            // The Set-Cookie header is stored for every reply, whatever its status
                            // code.
                            Prefs.setSetCookie(getApplicationContext(), response.header("Set-Cookie"));
                            // For a non-200 reply nothing is parsed, no status is sent, and
                            // useBackupUrl is left as it was.
                            if (response.code() == 200) {
                                // The list is filled apart and then replaced in one step, so
                                // getTickers never sees it half filled. An empty body sends no
                                // status and queues no open/close check.
                                List<TickerInfo> filled = new ArrayList<>();
                                String res = response.body().string();
                                if (!TextUtils.isEmpty(res)) {
                                    JSONObject object = new JSONObject(res);
                                    // Filling an empty TickerManager first lets the loop reuse
                                    // stored TickerInfo objects, which keeps their close price and
                                    // id.
                                    if (TickerManager.getInstance(getApplicationContext()).getTickers().isEmpty()) {
                                        TickerManager.getInstance(getApplicationContext()).loadTickers();
                                    }

                                    String cachedSort = Prefs.getSort(getApplicationContext());

                                    // 记录当前排序
                                    int count = 0;
                                    StringBuilder builder = new StringBuilder();
                                    // Each top-level key names one ticker, and its value holds a
                                    // "ticker" object. For example, the key " BTCcny" gives symbol
                                    // "btc", while the lookup code and the title stay "BTC" with
                                    // the space and the case kept.
                                    for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                                        String key = it.next();
                                        JSONObject data = object.getJSONObject(key);
                                        JSONObject item = data.getJSONObject("ticker");
                                        String code = key.replace("cny", "");
                                        TickerInfo info = TickerManager.getInstance(getApplicationContext()).getTicker(code);
                                        if (info == null) {
                                            info = new TickerInfo();
                                        }
                                        info.buy = (float) item.getDouble("buy");
                                        info.sell = (float) item.getDouble("sell");
                                        info.low = (float) item.getDouble("low");
                                        info.last = (float) item.getDouble("last");
                                        info.vol = (float) item.getDouble("vol");
                                        info.high = (float) item.getDouble("high");
                                        info.symbol = key.trim().toLowerCase().replace("cny", "");
                                        info.symbol = info.symbol.trim().toLowerCase();
                                        info.title = key.replace("cny", "");
                                        // An id is made from the symbol's hashCode only when none
                                        // is set yet, so the same symbol gets the same id on every
                                        // poll.
                                        if(info.id <= 0) {
                                            info.id = info.symbol.hashCode();
                                        }
                                        info.code = info.symbol.toLowerCase();
                                        // The change is computed only once fetchOpenClosePrice has
                                        // supplied a close price.
                                        if (info.close != 0) {
                                            info.change = DataHelper.callUpAndDown(info.close, info.last);
                                        }
                                        // This gathers the symbols in JSON key order, for example
                                        // "btc:eth:". Rank follows that order only when no saved
                                        // sort exists.
                                        builder.append(info.symbol + ":");
                                        if (TextUtils.isEmpty(cachedSort)) {
                                            info.rank = count;
                                        }
                                        // A repeated symbol is added to the list only once, but
                                        // every occurrence is still passed to putTicker.
                                        if (!containsTicker(filled, info.symbol)) {
                                            filled.add(info);
                                        }
                                        if (TextUtils.isEmpty(info.symbol)) {
                                            Log.i(TAG, "getNewData: " + key + " , " + info.toString());
                                        }
                                        String symbol = info.symbol.trim().toLowerCase();
                                        TickerManager.getInstance(getApplicationContext()).putTicker(symbol, info);
                                        count += 1;
                                    }
                                    tickers = filled;

                                    // The saved order is rewritten and applied only when
                                    // mergeSymbols returns a non-empty string.
                                    String symbols = SymbolUtil.mergeSymbols(cachedSort, builder.toString());
                                    if (!TextUtils.isEmpty(symbols)) {
                                        Logger.debug(getClass().getSimpleName(), "tree orgin sort:" + cachedSort);
                                        Logger.debug(getClass().getSimpleName(), "tree 排序发生了改变:" + symbols);
                                        Prefs.setSort(getApplicationContext(), symbols);
                                        SymbolUtil.updateTickerOrder(getApplicationContext(), SymbolUtil.splitSymbols(symbols));
                                    }
                                    // Status 10 reports success. Open/close scheduling is posted
                                    // to the handler so that scheduleOpenClosePrice runs on the
                                    // handler thread.
                                    notifyCallback(10);
                                    handler.sendEmptyMessage(SCHEDULE_LOAD_OPEN_CLOSE);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure reports status 4 and switches the next poll to the
                            // backup URL.
                            e.printStackTrace();
                            notifyCallback(4);
                            useBackupUrl = true;
                        } finally {
                            // Reset whatever the outcome, even an I/O error reading the body, so
                            // the next poll can run.
                            loading = false;
                        }
                    }

                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        notifyCallback(4);
                        useBackupUrl = true;
                        loading = false;
                        e.printStackTrace();
                    }
                });
        // The next poll is queued as soon as the request is enqueued, not when it completes.
        handler.sendEmptyMessageDelayed(LOAD_DATA, AppConfig.getDelay(this));
    }

    /**
     * Status codes used here are 10 for success and 4 for failure. A RemoteException from a client
     * is only printed.
     */
    private void notifyCallback(int status) {
        if (callback != null) {
            try {
                callback.onStatus(status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear, case-insensitive check against the given list.
     */
    private boolean containsTicker(List<TickerInfo> tickers, String symbol) {
        if (!tickers.isEmpty()) {
            for (TickerInfo info : tickers) {
                if (symbol.equalsIgnoreCase(info.symbol)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses the time with seconds and formats it again without them. If parsing fails, today's
     * start is used instead.
     */
    private String formatTime(String time) {
        String result = null;
        try {
            Date date = DateUtil.defaultTimeFormat.parse(time);
            result = DateUtil.defaultTimeFormatNoSecond.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            result = DateHelper.getTodayStartNoSecond();
        }
        return result;
    }

    /**
     * The fetch runs on a TaskExecutor thread because fetchOpenClosePrice blocks on a synchronous
     * execute().
     */
    private void scheduleOpenClosePrice() {
        if (shouldFetchOpenClosePrice()) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    fetchOpenClosePrice();
                }
            });
        }
    }

    private void fetchOpenClosePrice() {
        String url = String.format(NetworkHelper.startUrl, currentTimeSlot());
        Logger.info("TGA","tree getOpenClosePrice:" +  url);
        // Stamped before the request as well as after it, so a check made while the request runs
        // sees a recent fetch.
        lastOpenCloseTime = System.currentTimeMillis();
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = HttpClientHolder.getInstance(getApplicationContext()).getClient().newCall(request).execute();
            // The body is an array of arrays. Element 0 is the code, element 2 is read as the
            // close price and element 4 as the open price, both parsed from strings.
            if (response != null && response.code() == 200) {
                String res = response.body().string();
                JSONArray jsonArray = new JSONArray(res);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray array = jsonArray.getJSONArray(i);
                    String code = SymbolUtil.normalizeSymbol(array.getString(0).trim().toLowerCase());
                    TickerInfo info = TickerManager.getInstance(getApplicationContext()).getTicker(code);
                    if (info == null) {
                        info = new TickerInfo();
                        info.code = code;
                    }
                    info.close = Float.valueOf(array.getString(2));
                    info.open = Float.valueOf(array.getString(4));
                    // For a ticker created here, last is still 0 when the change is computed.
                    info.change = DataHelper.callUpAndDown(info.close, info.last);
                    if (TextUtils.isEmpty(info.symbol)) {
                        Log.i(TAG, "getOpenAndClosePrice: " + code + " , " + info.toString());
                    }
                    TickerManager.getInstance(getApplicationContext()).putTicker(code, info);
                }
                // Prices fetched before the first tickers (a retry after a failed start) have no
                // ticker to go to, so they count as not loaded and a later poll fetches them again.
                openClosePriceLoaded = !TickerManager.getInstance(getApplicationContext()).getTickers().isEmpty();
                Logger.info("TAG","tree getOpenAndClose Success===");
            } else {
                openClosePriceLoaded = false;
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            openClosePriceLoaded = false;
        }
        // Polling starts again only if no LOAD_DATA is waiting, since refreshOpenClosePrice
        // removes it.
        lastOpenCloseTime = System.currentTimeMillis();
        if (!handler.hasMessages(LOAD_DATA)) {
            handler.sendEmptyMessage(LOAD_DATA);
        }
    }

    /**
     * Starts from today's start, and a time choice that matches no branch keeps that value. In
     * date mode the chosen date is used instead.
     */
    private String currentTimeSlot() {
        String timeSlot = DateHelper.getTodayStart();
        if (Prefs.isChoiceByTime(getApplicationContext())) {
            String time = Prefs.getTimeChoice(getBaseContext());
            if (time.startsWith("今00")) {
                // 今日零点
                timeSlot = DateHelper.getTodayAt(0, 0);
            } else if (time.startsWith("今08")) {
                // 今日8点
                timeSlot = DateHelper.getTodayAt(8, 0);
            } else if (time.startsWith("24")) {
                // 24小时
                timeSlot = DateHelper.getYesterday();
            } else if (time.equals("区间")) {
                // 指定日期和时间
                timeSlot = DateHelper.toDefaultTime(Prefs.getDateChoice(getApplicationContext()));
            }
        } else {
            timeSlot = DateHelper.toDefaultTime(Prefs.getDateChoice(getApplicationContext()));
        }
        return formatTime(timeSlot);
    }

    /**
     * Returns true when prices are not loaded and the last request is more than 3 s old. Otherwise
     * it depends on the mode. In "24" mode it is true once 30 s have passed: for example, 45 s
     * since the last fetch gives 45000 > 30000, so true. In any other mode it is true only during
     * hour 0, so every poll in that hour fetches again.
     */
    private boolean shouldFetchOpenClosePrice() {
        boolean should = true;
        long current = System.currentTimeMillis();
        // 已加载或3秒内刚请求过时, 只在零点或24小时模式间隔超过30s时重新拉取
        if (openClosePriceLoaded || current - lastOpenCloseTime <= 3*1000) {
            Calendar calendar = Calendar.getInstance();
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            if (Prefs.isChoiceByTime(getApplicationContext())) {
                String time = Prefs.getTimeChoice(getBaseContext());
                if (time.startsWith("24")) {
                    long elapsed = System.currentTimeMillis() - lastOpenCloseTime;
                    if(elapsed <= 30 * 1000) {
                        should = false;
                    }
                } else if (hourOfDay != 0) {
                    should = false;
                }
            } else if (hourOfDay != 0) {
                should = false;
            }
        }
        return should;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The first poll also starts the chain of delayed LOAD_DATA messages.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only LOAD_DATA is removed. Any other message still queued, or one posted later by an
        // in-flight fetch, is dropped by the destroyed check.
        handler.removeMessages(LOAD_DATA);
        callback = null;
        destroyed = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only intents with ACTION_NEW_DATA start a poll. A null intent, as a restarted service
        // can receive, does nothing.
        if (intent != null && ACTION_NEW_DATA.equalsIgnoreCase(intent.getAction())) {
            loadData();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
