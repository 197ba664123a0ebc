/*
 * Shows one coin's market detail screen: a K-line chart, ticker figures, a depth (five-level)
 * price list, a list of entrusts, and a web page that reports account balances and order results.
 * onCreate fixes the symbol and sets an interval of 60. onPostCreate then derives symbolLower,
 * builds the views, the script bridge and the entrust list, and fires the K-line, depth and
 * entrust requests. OkHttp callbacks and most bridge methods run off the main thread and hand
 * their results to handler as messages keyed by the constants declared here. Buy and sell taps, or
 * a tap on a depth price, open a BuyDialog or SellDialog whose submitted token is run as script in
 * the web view.
 */
package com.brilazo.cloundcoin.activitys;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.tifezh.kchartlib.chart.Entity.KChartAdapter;
import com.github.tifezh.kchartlib.chart.Entity.KLineEntity;
import com.github.tifezh.kchartlib.chart.formatter.DateFormatter;
import com.github.tifezh.kchartlib.chart.impl.IKChartView;
import com.github.tifezh.kchartlib.chart.view.KChartView;
import com.github.tifezh.kchartlib.helper.DataHelper;
import com.github.tifezh.kchartlib.utils.ViewUtil;
import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.adapter.DetailEnSureAdapter;
import com.brilazo.cloundcoin.adapter.DetailFiveChangedapter;
import com.brilazo.cloundcoin.util.EntrustLoader;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.util.Logger;
import com.brilazo.cloundcoin.util.NetworkHelper;
import com.brilazo.cloundcoin.util.SessionUtil;
import com.brilazo.cloundcoin.callback.LoginInterceptor;
import com.brilazo.cloundcoin.callback.OnPriceSelectListener;
import com.brilazo.cloundcoin.callback.OnSubmitPostListener;
import com.brilazo.cloundcoin.callback.OnTradeListener;
import com.brilazo.cloundcoin.data.HttpClientHolder;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.data.ViewUtil2;
import com.brilazo.cloundcoin.dialog.BaseFullDialog;
import com.brilazo.cloundcoin.dialog.BuyDialog;
import com.brilazo.cloundcoin.dialog.SellDialog;
import com.brilazo.cloundcoin.event.LifecycleDispatcher;
import com.brilazo.cloundcoin.event.LifecycleListener;
import com.brilazo.cloundcoin.entiy.ChangeInfo;
import com.brilazo.cloundcoin.entiy.CoinInfo;
import com.brilazo.cloundcoin.entiy.EnSureInfo;
import com.brilazo.cloundcoin.entiy.RefreshInterval;
import com.brilazo.cloundcoin.entiy.TickerInfo;
import com.brilazo.cloundcoin.entiy.UserInfo;
import com.brilazo.cloundcoin.view.ChoiceKLineModeView;
import com.brilazo.cloundcoin.view.HTML5WebView;
import com.brilazo.cloundcoin.view.MyLinearLayoutManager;
import com.brilazo.cloundcoin.view.MyPointView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the selected K-line interval, the symbol in two forms and the balances the web page
 * reports, so a trade dialog opened later starts from the latest known figures.
 */
public class DetailActivityBak extends BaseActivity {


    @BindView(R.id.ll_status)
    LinearLayout mCurrentStatusView;
    @BindView(R.id.kchart_view)
    KChartView mKChartView;
    @BindView(R.id.tv_price)
    TextView mCurrenPriceView;
    @BindView(R.id.tv_percent)
    TextView mCurrenPercentView;
    @BindView(R.id.tv_max_price)
    TextView mMaxHightPriceView;
    @BindView(R.id.tv_min_price)
    TextView mMinLowPriceView;
    @BindView(R.id.tv_open_price)
    TextView mOpenPriceView;
    @BindView(R.id.tv_volume)
    TextView mVolumeView;
    @BindView(R.id.tv_close_price)
    TextView mClosePriceView;
    @BindView(R.id.loading)
    ProgressBar mLoading;
    @BindView(R.id.tv_loading)
    TextView mLoadingText;
    @BindView(R.id.lin_kline_choice)
    ChoiceKLineModeView mChoiceModeView;
    @BindView(R.id.detail_five_list)
    RecyclerView mFiveDetailListView;//五档的listview
    @BindView(R.id.tv_buy)
    TextView mBuyView;
    @BindView(R.id.tv_sell)
    TextView mSellView;
    @BindView(R.id.webview)
    HTML5WebView mWebView;
    @BindView(R.id.lin_point_cout)
    MyPointView mPointCountView;
    @BindView(R.id.listview)
    RecyclerView mEnSureListView;//委托的列表

    /**
     * Holds the chosen K-line interval. loadKLineData reads it to build the URL and again to drop
     * responses that arrive after the user picked another interval.
     */
    RefreshInterval klineSettings = new RefreshInterval();
    /**
     * After onCreate, symbol always ends with cny, for example btccny. For that symbol symbolLower
     * is btc, which is the key for the cached ticker lookups.
     */
    private String symbol, symbolLower;
    private boolean isDestroyed;
    /**
     * Built on the thread that creates the activity, so messages sent to it from network or bridge
     * threads are queued on that thread's looper.
     */
    Handler handler = new Handler();
    /**
     * Message codes sent to handler; onDestroy removes pending messages by these values.
     */
    final static int KLINE_DISPLAY = 0x001;
    private static final int MSG_REFRESH = 0x002;
    private static final int MSG_ERROR = 0x003;
    private static final int MSG_ORDER_CALLBACK = 0x006;
    private static final int WEB_ERROR = 0x007;
    /**
     * Cash total and free amount of the current coin. Both are set by the bridge's getJson
     * (cnyBalance also by getPrice) and passed to each trade dialog through setAmounts.
     */
    private float coinAvailable, cnyBalance;

    private KChartAdapter kChartAdapter;
    private DetailFiveChangedapter fiveAdapter;
    private DetailEnSureAdapter enSureAdapter;
    /**
     * Compared with the current interval in loadKLineData to decide whether a response may be cut
     * down to the candles newer than the chart's last one.
     */
    private int requestPeriod;

    /**
     * Fills the header from a ticker; each coloured view is marked selected when change is
     * negative, so its styling follows the sign. Close and open lines are skipped while their
     * value is 0. The percent line shows last minus close, then the formatted change: last 10.5
     * and close 10 give a margin of 0.5 passed through formatUpToTwoDecimals. An open trade dialog
     * also gets last as its default price.
     */
    private void updateTicker(TickerInfo tickerInfo) {
        if (tickerInfo != null) {
            mMaxHightPriceView.setText(ViewUtil2.createColoredText(context, String.format(context.getString(R.string.max_price), String.valueOf(tickerInfo.high))));
            mMaxHightPriceView.setSelected(tickerInfo.change < 0);

            mMinLowPriceView.setText(ViewUtil2.createColoredText(context, String.format(context.getString(R.string.min_price), String.valueOf(tickerInfo.low))));
            mMinLowPriceView.setSelected(tickerInfo.change < 0);

            mCurrenPriceView.setText(String.valueOf(tickerInfo.last));
            mCurrenPriceView.setSelected(tickerInfo.change < 0);

            mVolumeView.setText(String.format(context.getString(R.string.msg_volume), FormatUtils.formatLargeNumber(tickerInfo.vol)));

            if (tickerInfo.close != 0) {
                mClosePriceView.setText(ViewUtil2.createColoredText(context, String.format(context.getString(R.string.close_price), String.valueOf(tickerInfo.close))));
                mClosePriceView.setSelected(tickerInfo.change < 0);
                double margin = tickerInfo.last - tickerInfo.close;
                String value = FormatUtils.formatUpToTwoDecimals(margin);

                mCurrenPercentView.setSelected(tickerInfo.change < 0);
                mCurrenPercentView.setText(value + " " + FormatUtils.formatPercent(tickerInfo.change));

            }
            if (tickerInfo.open != 0) {
                mOpenPriceView.setText(ViewUtil2.createColoredText(context, String.format(context.getString(R.string.open_price), String.valueOf(tickerInfo.open))));
                mOpenPriceView.setSelected(tickerInfo.change < 0);
            }
            if (tradeDialog != null)
                tradeDialog.setDefaultPrice(tickerInfo.last);
        }
    }


    /**
     * Picks the date formatter from the interval: below 3600 uses 1, below 604800 uses 2,
     * otherwise -1. For example 900 gives 1 and 86400 gives 2. Only an interval of exactly 60
     * draws the time line instead of candles.
     */
    private void applyKLinePeriod(int period) {
        if (period < 3600)
            mKChartView.setDateTimeFormatter(new DateFormatter(1));
        else if (period < 604800) {
            mKChartView.setDateTimeFormatter(new DateFormatter(2));
        } else mKChartView.setDateTimeFormatter(new DateFormatter(-1));
        mKChartView.setDrawCandleStatus(period != 60);
        mKChartView.setDrawTimeLineStatus(period == 60);
    }

    /**
     * Wires the chart, mode chooser, depth list and trade buttons. symbolLower must already be
     * set, because the header is seeded from the cached ticker under that key.
     */
    private void initViews() {

        kChartAdapter = new KChartAdapter();

        mKChartView.setAdapter(kChartAdapter);
        // The formatter and drawing mode must match the interval before any data arrives; onCreate
        // has already set the interval to 60.
        applyKLinePeriod(klineSettings.getInterval());
        mKChartView.setGridRows(4);
        mKChartView.setGridColumns(4);
        mKChartView.setOnSelectedChangedListener(new IKChartView.OnSelectedChangedListener() {
            @Override
            public void onSelectedChanged(IKChartView view, Object point, int index) {
                KLineEntity data = (KLineEntity) point;
                Log.i("onSelectedChanged", "index:" + index + " closePrice:" + data.getClosePrice());
            }
        });

        //设置滑动时的范围
        mKChartView.setOverScrollRange(ViewUtil.Dp2Px(this, 100));
        TickerInfo tickerInfo = TickerManager.getInstance(getApplicationContext()).getTicker(symbolLower);
        if (tickerInfo != null)
            updateTicker(tickerInfo);
        mChoiceModeView.setOnKModeChoice(new ChoiceKLineModeView.OnKModeChoiceListener() {
            @Override
            public int getSelectedMode() {
                return klineSettings.getInterval();
            }

            @Override
            public void onModeSelected(int mode) {

                // Picking the current interval again does nothing. A new interval shows the
                // loading views, switches the formatter and refetches; the interval check in
                // loadKLineData drops the old request's result.
                if (mode != klineSettings.getInterval()) {
                    klineSettings.setInterval(mode);
                    mLoading.setVisibility(View.VISIBLE);
                    mLoadingText.setVisibility(View.VISIBLE);
                    applyKLinePeriod(mode);
                    loadKLineData();

                }
            }
        });

        fiveAdapter = new DetailFiveChangedapter(context, mFiveDetailListView);
        mFiveDetailListView.setLayoutManager(new LinearLayoutManager(context));
        mFiveDetailListView.setAdapter(fiveAdapter);

        mBuyView.setOnClickListener(clickListener);
        mSellView.setOnClickListener(clickListener);
        // Tapping a depth price replaces any open dialog with a new one at that price; isBuy true
        // maps to type 2, false to type 1.
        fiveAdapter.setClickListener(new OnPriceSelectListener() {
            @Override
            public void onPriceSelected(float price, boolean isBuy) {
                if (tradeDialog != null && tradeDialog.isShowing())
                    tradeDialog.dismiss();
                showTradeDialog(isBuy ? 2 : 1, price);
            }
        });
        // The point-count view reports its changes straight to the depth adapter.
        mPointCountView.setPointCoutChangeListens(fiveAdapter);
    }

    /**
     * 初始化委托列表
     */
    private void initEnSureList() {
        // A MyLinearLayoutManager is required here, because the entrust listener casts to it to
        // set the list's default size.
        mEnSureListView.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        enSureAdapter = new DetailEnSureAdapter(context, mEnSureListView);
        mEnSureListView.setAdapter(enSureAdapter);
    }

    /**
     * Fetches candles for the current interval and reads each row as time, open, high, low, close,
     * volume. The interval is captured before the call so that a response for a stale interval is
     * not shown.
     */
    private void loadKLineData() {
        String url = buildKLineUrl();
        final int period = klineSettings.getInterval();

        Request request = new Request.Builder().url(url).build();

        HttpClientHolder.getInstance(context).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, so the parsed list goes to handler instead of
                // touching views here.
                String string = response.body().string();
                List<KLineEntity> lines = new ArrayList<>();
                try {
                    JSONArray jsonArrays = new JSONArray(string);
                    for (int i = 0; i < jsonArrays.length(); i++) {
                        JSONArray jsonArray = jsonArrays.getJSONArray(i);
                        KLineEntity kLineEntity = new KLineEntity();
                        kLineEntity.time = jsonArray.getLong(0);
                        // date holds the formatted time; time stays raw so rows can be matched
                        // against the chart's last candle.
                        kLineEntity.date = FormatUtils.formatDateTime(kLineEntity.time, true);
                        kLineEntity.openPrice = (float) jsonArray.getDouble(1);

                        kLineEntity.maxHeightPrice = (float) jsonArray.getDouble(2);
                        kLineEntity.minLowPrice = (float) jsonArray.getDouble(3);
                        kLineEntity.closePrice = (float) jsonArray.getDouble(4);
                        kLineEntity.volume = (float) jsonArray.getDouble(5);
                        if (kLineEntity.maxHeightPrice < 100000) {

                        }
                        lines.add(kLineEntity);
                    }
                    // When the chart already has candles for the same interval, only rows newer
                    // than the last shown one are kept. Example: last shown time 300 and rows 100
                    // to 500 in steps of 100 gives pos 3, keeping 400 and 500. If 300 is the final
                    // row, pos equals the size and the list is emptied. If 300 is not found, every
                    // row is kept.
                    if (!kChartAdapter.isEmpty()) {
                        if (requestPeriod == klineSettings.getInterval()) {

                            List<KLineEntity> temp = new ArrayList<>();

                            KLineEntity lastShown = kChartAdapter.getItem(kChartAdapter.getCount() - 1);
                            int pos = -1;
                            for (int i = lines.size() - 1; i >= 0; i--) {
                                if (lines.get(i).time == lastShown.time) {
                                    pos = i + 1;
                                    break;
                                }
                            }

                            if (pos != -1 && pos < lines.size()) {
                                for (int i = pos; i < lines.size(); i++) {
                                    temp.add(lines.get(i));
                                }
                                lines.clear();
                                lines.addAll(temp);
                            } else {
                                if (lines.size() == pos)
                                    lines.clear();
                            }


                        }
                    }
                    // Discards the result if the user switched interval while the request was in
                    // flight.
                    if (period == klineSettings.getInterval()) {
                        DataHelper.calculate(lines);
                        handler.sendMessage(handler.obtainMessage(KLINE_DISPLAY, lines));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON is reported as MSG_ERROR, with the exception as the message
                    // object.
                    handler.sendMessage(handler.obtainMessage(MSG_ERROR, e));
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(MSG_ERROR, e));
            }
        });
    }

    final static int CHANGE_DISPLAY = 0x004;

    /**
     * Fetches the order-book depth for symbol and hands parseDepth's list of lists to handler as
     * CHANGE_DISPLAY. An empty body, or one starting with <html>, is ignored without sending any
     * message.
     */
    private void loadChangeData() {
        String url = String.format(NetworkHelper.depthUrl, symbol);
        Request request = new Request.Builder().url(url).build();
        HttpClientHolder.getInstance(context).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();

                try {
                    if (!TextUtils.isEmpty(string) && !string.startsWith("<html>")) {
                        List<List<ChangeInfo>> list = ChangeInfo.parseDepth(new JSONObject(string));
                        handler.sendMessage(handler.obtainMessage(CHANGE_DISPLAY, list));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(MSG_ERROR, e));

                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendMessage(handler.obtainMessage(MSG_ERROR, e));
            }
        });

    }


    /**
     * Loads entrusts for symbol; created in initEntrustLoader and cancelled in onDestroy.
     */
    private EntrustLoader entrustLoader;

    /**
     * Must run after initEntrustList's counterpart initEnSureList, because the listener fills
     * enSureAdapter and casts the list's layout manager. A null or empty result leaves the list
     * unchanged. The first load is triggered immediately.
     */
    private void initEntrustLoader() {
        entrustLoader = new EntrustLoader(context, symbol);
        entrustLoader.setListener(new EntrustLoader.OnEntrustLoadedListener() {

            @Override
            public void onLoaded(List<EnSureInfo> list) {
                Log.e("TAG", "tree data isNULL:" + (list == null));
                if (list != null && !list.isEmpty()) {
                    Log.e("TAG", "tree data.size:" + list.size());
                    if (enSureAdapter != null)
                        enSureAdapter.setData(list);
                    ((MyLinearLayoutManager) mEnSureListView.getLayoutManager()).setDefaultSize(list.size());
                }
            }
        });
        loadEntrusts();
    }

    /**
     * Does nothing until initEntrustLoader has created the loader.
     */
    private void loadEntrusts() {
        if (entrustLoader != null) {
            entrustLoader.load();
        }
    }

    /**
     * Fills periodUrlTemplate with symbol and then the current interval.
     */
    private String buildKLineUrl() {
        return String.format(NetworkHelper.periodUrlTemplate, symbol, klineSettings.getInterval());
    }

    /**
     * The dialog opened most recently. updateTicker and getJson push fresh price and balances into
     * it, and showTradeDialog replaces it each time a dialog opens.
     */
    private BaseFullDialog tradeDialog;

    /**
     * 初始化交易页面
     */
    private void initWebView() {
        // Kept so that getPrice can log how long the page took to report a price.
        final long startTime = System.currentTimeMillis();
        mWebView.loadUrl(NetworkHelper.accountsUrl);

        // Exposes these methods to the page's script under the name wst. Per the WebView API, they
        // run on a background thread, not the main thread.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void entrustStaus(String callBack) {
                Logger.debug("TAG", "tree callback:" + callBack);
                try {
                    JSONObject jsonObject = new JSONObject(callBack);
                    boolean result = jsonObject.getBoolean("result");
                    String tip = jsonObject.getString("message");
                    handler.sendMessage(handler.obtainMessage(MSG_ORDER_CALLBACK, result ? 1 : 0, -1, tip));
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(MSG_ORDER_CALLBACK, 0, -1, "委托失败"));
                }

            }

            @JavascriptInterface
            public void error() {
                Logger.debug(getLogTag(), "tree detail js 出错了");
                // WEB_ERROR is delivered 3000 ms later rather than at once.
                handler.sendEmptyMessageDelayed(WEB_ERROR, 3000);
            }

            @JavascriptInterface
            public void getJson(String json) {
                Logger.debug("CoinDetail", "tree json   ---> :" + json);

                UserInfo info = UserInfo.fromJson(getApplication(), json);
                cnyBalance = info.total;
                String coin = symbol.replace("cny", "");

                for (CoinInfo coinInfo : info.coins) {
                    if (coin.equalsIgnoreCase(coinInfo.name)) {
                        coinAvailable = coinInfo.amount - coinInfo.frozen;
                        break;
                    }
                }
                if (tradeDialog != null)
                    tradeDialog.setAmounts(cnyBalance, coinAvailable);
            }

            @Deprecated
            @JavascriptInterface
            public void getPrice(String token, float cny, String fee) {
                Logger.debug("TAG", "tree getPrice:" + cny + " eat time:" + (System.currentTimeMillis() - startTime) + " token:" + token);
                cnyBalance = cny;
                priceToken = token;
                priceExtra = fee;
            }
        }, "wst");
        mWebView.setOnPageFinedListens(pageListener);
    }

    /**
     * Written only by getPrice.
     */
    @Deprecated
    private String priceToken, priceExtra;

    /**
     * 显示交易对话框  卖出的时候 默认取五档的第一个显示 买入的时候 默认取五档的最后一个显示
     */
    void showTradeDialog(int type, float defaultPrice) {
        if (!tradeLocked && !SessionUtil.isForceLogout(context)) {
            //1 卖出  2买入
            if (type == 1) {
                if (defaultPrice == 0) {
                    ChangeInfo defaultInfo = fiveAdapter.getThreeRightFirst();
                    if (defaultInfo != null)
                        defaultPrice = defaultInfo.price;
                }
                tradeDialog = new SellDialog(context, defaultPrice, symbol);
                if (fiveAdapter.getItemCount() > 0)
                    tradeDialog.updatePercentages(fiveAdapter.getChangeLists());
                tradeDialog.setLoginInterceptor(tradeListener);
                // Reads last from the cached ticker for symbolLower, when there is one yet.
                TickerInfo ticker = TickerManager.getInstance(getApplicationContext()).getTicker(symbolLower);
                if (ticker != null)
                    tradeDialog.setDefaultPrice(ticker.last);
                tradeDialog.setAmounts(cnyBalance, coinAvailable);
                // The dialog returns a token, which is executed as script in the trading web view.
                tradeDialog.setResultListener(new OnSubmitPostListener() {
                    @Override
                    public void onSubmit(String token) {
                        mWebView.executeJs(token);
                    }
                });

                tradeDialog.show();
            } else {
                if (defaultPrice == 0) {
                    ChangeInfo defaultInfo = fiveAdapter.getThreeLeftLast();
                    if (defaultInfo != null)
                        defaultPrice = defaultInfo.price;
                }
                // Same steps as the sell branch, except that the balances are set right after
                // construction instead of after the ticker price.
                tradeDialog = new BuyDialog(context, defaultPrice, symbol);
                tradeDialog.setAmounts(cnyBalance, coinAvailable);
                tradeDialog.setLoginInterceptor(tradeListener);
                if (fiveAdapter.getItemCount() > 0)
                    tradeDialog.updatePercentages(fiveAdapter.getChangeLists());
                TickerInfo ticker = TickerManager.getInstance(getApplicationContext()).getTicker(symbolLower);
                if (ticker != null)
                    tradeDialog.setDefaultPrice(ticker.last);
                tradeDialog.setResultListener(token -> {
                    mWebView.executeJs(token);
                });
                tradeDialog.show();
            }

        } else LoginActivity.start(context);

    }

    /**
     * Given to the web view in initWebView as its page-finished listener.
     */
    OnTradeListener pageListener;
    // The buy button opens type 2 and the sell button type 1, with no default price.
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showTradeDialog(v.getId() == R.id.tv_buy ? 2 : 1, 0);
        }
    };
    // A login unlocks trading and a logout locks it again.
    LifecycleListener busListener = new LifecycleListener() {
        @Override
        public void onStart() {
            tradeLocked = false;
        }

        @Override
        public void onStop() {
            tradeLocked = true;
        }
    };
    /**
     * Handed to each trade dialog as its login interceptor.
     */
    LoginInterceptor tradeListener;

    /**
     * When true, showTradeDialog is blocked. It is set from isLoginRequired in onCreate and then
     * toggled by busListener.
     */
    private boolean tradeLocked;

    /**
     * Landscape hides the status block and widens the grid to 3 rows by 8 columns. Portrait
     * restores the 4 by 4 grid set in initViews.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
//检查当前屏幕的方向。
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {  //横屏
            mCurrentStatusView.setVisibility(View.GONE);
            mKChartView.setGridRows(3);
            mKChartView.setGridColumns(8);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
            mCurrentStatusView.setVisibility(View.VISIBLE);
            mKChartView.setGridRows(4);
            mKChartView.setGridColumns(4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_back);
        ButterKnife.bind(this);
        symbol = getIntent().getStringExtra("_type");
        if (!symbol.endsWith("cny"))
            symbol = symbol + "cny";
        klineSettings.setInterval(60);
        tradeLocked = TickerManager.getInstance(context.getApplicationContext()).isLoginRequired();
        LifecycleDispatcher.getInstance().register(busListener);
    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed so none are delivered after teardown. The web view is
        // released and any entrust load is cancelled.
        super.onDestroy();
        handler.removeMessages(MSG_REFRESH);
        handler.removeMessages(KLINE_DISPLAY);
        handler.removeMessages(5);
        handler.removeMessages(MSG_ORDER_CALLBACK);
        handler.removeMessages(WEB_ERROR);
        handler.removeMessages(MSG_ERROR);
        isDestroyed = true;
        LifecycleDispatcher.getInstance().unregister(busListener);
        mWebView.release();
        if (entrustLoader != null)
            entrustLoader.cancel();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        setCustomLayout(R.layout.actionbar_detail_layout);
        if (!TextUtils.isEmpty(symbol)) {
            setTitle(symbol.replace("cny", "").toUpperCase());
            symbolLower = symbol.replace("cny", "").toLowerCase();

        }
        super.onPostCreate(savedInstanceState);
        initViews();
        initWebView();
        initEnSureList();
        loadKLineData();

        loadChangeData();
        initEntrustLoader();
    }

}
