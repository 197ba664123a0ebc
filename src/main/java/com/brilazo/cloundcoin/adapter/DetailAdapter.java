/*
 * Shows a trading pair's detail screen as one list: a single header with a price chart, ticker
 * figures and an order-book depth list, followed by rows of the user's open orders or a footer
 * when there are none. The header starts two HTTP polls through OkHttp. Replies arrive on
 * background threads and are passed as numbered messages to the adapter's Handler, which updates
 * the header and schedules the next request 5000 ms later. Buy, sell and cancel actions turn into
 * scripts run in the web view or handed to a listener, and other code can post results back
 * through getHandler. release stops the loop for good.
 */
package com.brilazo.cloundcoin.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.brilazo.cloundcoin.activitys.LoginActivity;
import com.brilazo.cloundcoin.util.AppConfig;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.util.NetworkHelper;
import com.brilazo.cloundcoin.util.SessionUtil;
import com.brilazo.cloundcoin.callback.LoginInterceptor;
import com.brilazo.cloundcoin.callback.OnPriceSelectListener;
import com.brilazo.cloundcoin.callback.OnSubmitListener;
import com.brilazo.cloundcoin.callback.OnSubmitPostListener;
import com.brilazo.cloundcoin.data.HttpClientHolder;
import com.brilazo.cloundcoin.data.JsScripts;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.data.ViewUtil2;
import com.brilazo.cloundcoin.dialog.BaseFullDialog;
import com.brilazo.cloundcoin.dialog.BuyDialog;
import com.brilazo.cloundcoin.dialog.SellDialog;
import com.brilazo.cloundcoin.entiy.ChangeInfo;
import com.brilazo.cloundcoin.entiy.EnSureInfo;
import com.brilazo.cloundcoin.entiy.RefreshInterval;
import com.brilazo.cloundcoin.entiy.TickerInfo;
import com.brilazo.cloundcoin.view.ChoiceKLineModeView;
import com.brilazo.cloundcoin.view.HTML5WebView;
import com.brilazo.cloundcoin.view.MyPointView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailAdapter extends BaseListAdapter<EnSureInfo> {
    private String symbol;
    /**
     * The symbol with "cny" appended unless it already ends with it; it is used in the chart URL,
     * the depth URL and the trade dialogs.
     */
    private String cnySymbol;
    /**
     * Candle length in seconds (60, 3600, 86400 and 604800 are compared against it). Its current
     * value picks the chart URL and decides whether a late chart reply is still wanted.
     */
    RefreshInterval refreshInterval = new RefreshInterval();
    /**
     * Interval of the data the chart currently holds. It starts at 3600 while the interval starts
     * at 60, so the first chart reply replaces the chart through setData instead of being merged.
     */
    private int lastPeriod = 60 * 60;
    private boolean loginRequired;
    private boolean showLoading = true;
    /**
     * Set by release and never reset. handleMessage drops every message once this is true,
     * including replies from requests still in flight.
     */
    boolean destroyed;
    /**
     * Created once by createHeaderViewHolder and null until then, which is why the handler and
     * dialog code check it.
     */
    private DetailHeadViewHold headHolder;
    private HTML5WebView webView;
    private Dialog loadingDialog;
    /**
     * Last trade dialog opened by showTradeDialog. It is kept so that depth updates and trade
     * results (message 6) can reach it while it is showing.
     */
    private BaseFullDialog dialog;
    ProgressBar progressBar;
    TextView statusText;
    /**
     * Stored by setBalances and handed to a trade dialog only when that dialog opens, so later
     * changes do not reach a dialog that is already open.
     */
    private float cashBalance, coinBalance;

    public DetailAdapter(Context context, RecyclerView listView, String symbol, HTML5WebView webView, ProgressBar progressBar, TextView statusText) {
        super(context, listView);
        setHasHeader(true);
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.symbol = symbol;
        this.webView = webView;
        cnySymbol = this.symbol;
        // For example, "btc" becomes "btccny", while "btccny" stays as it is.
        if (!cnySymbol.endsWith("cny")) {
            cnySymbol += "cny";
        }
        // Initial value read from TickerManager; setLoginRequired replaces it later.
        loginRequired = TickerManager.getInstance(context.getApplicationContext()).isLoginRequired();
        // The first chart loads 60-second data, which setPeriodFormat draws as a time line instead
        // of candles.
        refreshInterval.setInterval(60);

    }

    /**
     * On OK, builds the cancel script from the order's number and coin type and passes it to
     * cancelListener. The progress dialog is created only when a listener is set, and it is stored
     * so dismissLoadingDialog can close it. With no listener, OK does nothing; the negative button
     * only closes the prompt.
     */
    private void showCancelDialog(final EnSureInfo info) {
        AlertDialog.Builder dialogBuilder = ViewUtil2.createInfoDialog(context, "", "是否取消委托");
        dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String jsScript = JsScripts.cancelOrderScript(info.orderNo, info.coinType);
                if (cancelListener != null) {
                    loadingDialog = ViewUtil2.createProgressDialog(context, "正在取消委托...");
                    cancelListener.onSubmit(jsScript);
                }
            }
        });
        dialogBuilder.setNegativeButton("取消", null);
        dialogBuilder.show();
    }

    private String buildKLineUrl() {
        // Fills periodUrlTemplate with cnySymbol and then the current interval, in that order.
        return String.format(NetworkHelper.periodUrlTemplate, cnySymbol, refreshInterval.getInterval());
    }


    /**
     * The no-argument Handler binds to the looper of the thread that creates the adapter, and
     * every view update below runs there. Codes: 1 chart data, 2 reload chart, 3 error, 4 depth
     * data, 5 reload depth, 6 trade result, 7 reload accounts page.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                // A null or empty list still refreshes the ticker. The next chart poll is
                // scheduled 5000 ms later in every case, so chart and ticker refresh about every
                // five seconds plus request time.
                case 1:
                    if (msg.obj != null) {
                        List<KLineEntity> lineDatas = (List<KLineEntity>) msg.obj;
                        if (lineDatas != null && !lineDatas.isEmpty() && headHolder != null) {
                            headHolder.updateKLine(lineDatas);
                        }
                    }
                    if (headHolder != null) {
                        headHolder.updateTicker(TickerManager.getInstance(context.getApplicationContext()).getTicker(symbol));
                    }
                    handler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case 2:
                    if (destroyed) {
                        return;
                    }
                    loadKLineData();
                    break;
                // A failure from either request schedules a chart reload in 5000 ms. The toast
                // with the error text appears only when AppConfig.DEBUG is set.
                case 3:
                    Throwable throwable = (Throwable) msg.obj;
                    handler.sendEmptyMessageDelayed(2, 5000);
                    if (AppConfig.DEBUG) {
                        Toast.makeText(context, "出错了:" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // After depth data arrives, the next depth poll is scheduled 5000 ms later; this
                // loop runs separately from the chart loop.
                case 4:
                    if (msg.obj != null) {
                        List<List<ChangeInfo>> infos = (List<List<ChangeInfo>>) msg.obj;
                        if (infos != null && headHolder != null) {
                            headHolder.updateFiveDetails(infos);
                        }
                    }
                    handler.sendEmptyMessageDelayed(5, 5000);
                    break;
                case 5:
                    loadChangeData();
                    break;
                // arg1 == 1 means success, and obj carries the text shown by the dialog. On
                // success the accounts page is reloaded and the open dialog is closed. On failure
                // the dialog stays open, showing the status.
                case 6:
                    boolean result = msg.arg1 == 1;
                    String info = (String) msg.obj;
                    if (dialog != null) {
                        dialog.showStatus(result, info);
                    }
                    if (result) {
                        refreshWebView();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    break;
                case 7:
                    if (webView != null) {
                        webView.loadUrl(NetworkHelper.accountsUrl);
                    }
                    break;
            }
        }
    };

    /**
     * Fetches candles for the current interval, parses them and posts them as message 1; parse and
     * network errors become message 3. period captures the interval at request time, so a reply
     * for an interval the user has since left is dropped.
     */
    private void loadKLineData() {
        String url = buildKLineUrl();
        final int period = refreshInterval.getInterval();
        Request request = new Request.Builder().url(url).build();
        HttpClientHolder.getInstance(context).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's callback thread, so it only reads adapter state and hands its
                // result to the handler.
                String data = response.body().string();
                boolean treeDataUsed = false;
                List<KLineEntity> kLineEntities = new ArrayList<KLineEntity>();
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each row is read as [time, open, high, low, close, volume]. A row of
                        // another shape raises JSONException, which ends in message 3.
                        JSONArray row = jsonArray.getJSONArray(i);
                        KLineEntity kLineEntity = new KLineEntity();
                        kLineEntity.time = row.getLong(0);
                        kLineEntity.date = FormatUtils.formatDateTime(kLineEntity.time, true);
                        kLineEntity.openPrice = (float) row.getDouble(1);
                        kLineEntity.maxHeightPrice = (float) row.getDouble(2);
                        kLineEntity.minLowPrice = (float) row.getDouble(3);
                        kLineEntity.closePrice = (float) row.getDouble(4);
                        kLineEntity.volume = (float) row.getDouble(5);
                        kLineEntities.add(kLineEntity);
                    }
                    // A merge happens only when the chart already has data for the current
                    // interval. Otherwise the whole list is sent, and updateKLine replaces or
                    // fills the chart.
                    if (headHolder != null && headHolder.getKChartAdapter() != null && !headHolder.getKChartAdapter().isEmpty()) {
                        if (lastPeriod == refreshInterval.getInterval()) {
                            // keep only the entries newer than the last one already in the chart
                            DataHelper.calculate(kLineEntities);
                            // calculate has already run over the full fetched list before it is
                            // trimmed, so any value it derives for the kept rows can draw on the
                            // dropped ones. treeDataUsed then keeps it from running a second time.
                            List<KLineEntity> list = new ArrayList<>();
                            KLineEntity startPoint = headHolder.getKChartAdapter().getItem(headHolder.getKChartAdapter().getCount() - 1);
                            int startPosition = -1;
                            // Searches from the newest row for the chart's last time. Example: the
                            // chart ends at time 1000 and the reply holds 940, 1000 and 1060. The
                            // match is at index 1, startPosition is 2, and only the 1060 row is
                            // kept.
                            for (int i = kLineEntities.size() - 1; i >= 0; i--) {
                                if (kLineEntities.get(i).time == startPoint.time) {
                                    startPosition = i + 1;
                                    break;
                                }
                            }
                            if (startPosition != -1 && startPosition < kLineEntities.size()) {
                                for (int i = startPosition; i < kLineEntities.size(); i++) {
                                    list.add(kLineEntities.get(i));
                                }
                                kLineEntities.clear();
                                kLineEntities.addAll(list);
                                treeDataUsed = true;
                                Log.e("TAG", "tree data size:" + list.size());
                                Log.e("TAG", "tree data MA30:" + list.get(0).getMA30Price());
                            } else {
                                if (kLineEntities.size() == startPosition) {
                                    //no any data find.
                                    kLineEntities.clear();
                                }
                                treeDataUsed = true;
                            }
                        }
                    }
                    // If the interval changed while the request ran, the reply is dropped without
                    // a message. The request started by the mode change keeps the loop going.
                    if (period == refreshInterval.getInterval()) {
                        if (!treeDataUsed) {
                            DataHelper.calculate(kLineEntities);
                        }
                        handler.sendMessage(handler.obtainMessage(1, kLineEntities));
                    }
                } catch (JSONException e) {
                    // JSONException goes out as message 3, which also schedules the next chart
                    // poll.
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(3, e));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(3, e));
            }
        });
    }

    private void loadChangeData() {
        // An empty body, or one starting with "<html>", is ignored: no message 4 is sent, and the
        // depth poll is rescheduled 5000 ms later.
        String url = String.format(NetworkHelper.depthUrl, cnySymbol);
        Request request = new Request.Builder().url(url).build();
        HttpClientHolder.getInstance(context).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    if (!TextUtils.isEmpty(result) && !result.startsWith("<html>")) {
                        JSONObject object = new JSONObject(result);
                        // The parsed depth is posted as message 4, whose handler schedules the
                        // next depth poll.
                        List<List<ChangeInfo>> changeList = ChangeInfo.parseDepth(object);
                        handler.sendMessage(handler.obtainMessage(4, changeList));
                    } else {
                        handler.sendEmptyMessageDelayed(5, 5000);
                    }
                } catch (JSONException e) {
                    // On a parse or network error, both message 3 (which also schedules a chart
                    // poll) and a delayed message 5 are sent, so the depth loop continues.
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(3, e));
                    handler.sendEmptyMessageDelayed(5, 5000);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendMessage(handler.obtainMessage(3, e));
                e.printStackTrace();
                handler.sendEmptyMessageDelayed(5, 5000);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Order rows plus whatever getHeaderFooterCount returns; an empty or null list leaves only
        // the header and footer.
        return data != null && !data.isEmpty() ? data.size() + getHeaderFooterCount() : getHeaderFooterCount();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.item_detail_ensure__layout, parent, false);
        return new ViewHold(item);
    }


    /**
     * Only stores the values; they reach a trade dialog through setAmounts when showTradeDialog
     * opens it.
     */
    public void setBalances(float cashBalance, float coinBalance) {
        this.cashBalance = cashBalance;
        this.coinBalance = coinBalance;
    }

    /**
     * Type 1 opens a sell dialog and any other value opens a buy dialog. If login is required or
     * the session was force-logged-out, the login screen opens instead. A price of 0 is replaced
     * by a depth entry when one exists: getThreeRightFirst for sell, getThreeLeftLast for buy. A
     * submitted script runs in the web view.
     */
    public void showTradeDialog(int type, float price) {
        if (loginRequired || SessionUtil.isForceLogout(context)) {
            LoginActivity.start(context);
            return;
        }
        if (type == 1) {
            //sell
            if (price == 0) {
                if (headHolder != null && headHolder.getFiveAdapter() != null) {
                    ChangeInfo info = headHolder.getFiveAdapter().getThreeRightFirst();
                    if (info != null) {
                        price = info.price;
                    }
                }
            }
            // The new dialog replaces the field. The depth-list click listener closes any open
            // dialog before calling here.
            dialog = new SellDialog(context, price, cnySymbol);
            // Depth percentages are passed only when the depth list has rows.
            if (headHolder != null && headHolder.getFiveAdapter() != null && headHolder.getFiveAdapter().getItemCount() > 0) {
                dialog.updatePercentages(headHolder.getFiveAdapter().getChangeLists());
            }
            dialog.setLoginInterceptor(loginChecker);
            TickerInfo ticker = TickerManager.getInstance(context.getApplicationContext()).getTicker(symbol);
            // The ticker's last price is handed over as a default price, alongside the price given
            // to the constructor.
            if (ticker != null) {
                dialog.setDefaultPrice(ticker.last);
            }
            dialog.setAmounts(cashBalance, coinBalance);
            dialog.setResultListener(new OnSubmitPostListener() {
                @Override
                public void onSubmit(String jsScript) {
                    if (webView != null) {
                        webView.executeJs(jsScript);
                    }
                }
            });
            dialog.show();
        } else {
            //buy
            if (price == 0) {
                if (headHolder != null && headHolder.getFiveAdapter() != null) {
                    ChangeInfo info = headHolder.getFiveAdapter().getThreeLeftLast();
                    if (info != null) {
                        price = info.price;
                    }
                }
            }
            dialog = new BuyDialog(context, price, cnySymbol);
            dialog.setAmounts(cashBalance, coinBalance);
            dialog.setLoginInterceptor(loginChecker);
            if (headHolder != null && headHolder.getFiveAdapter() != null && headHolder.getFiveAdapter().getItemCount() > 0) {
                dialog.updatePercentages(headHolder.getFiveAdapter().getChangeLists());
            }
            TickerInfo ticker = TickerManager.getInstance(context.getApplicationContext()).getTicker(symbol);
            if (ticker != null) {
                dialog.setDefaultPrice(ticker.last);
            }
            dialog.setResultListener(new OnSubmitPostListener() {
                @Override
                public void onSubmit(String jsScript) {
                    if (webView != null) {
                        webView.executeJs(jsScript);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Passed to the trade dialogs so they can query the current loginRequired flag at submit time, not
     * at creation time.
     */
    LoginInterceptor loginChecker = new LoginInterceptor() {
        @Override
        public boolean isLoginRequired() {
            return DetailAdapter.this.loginRequired;
        }
    };


    /**
     * One open-order row. bind fills it from an EnSureInfo and wires its cancel text to the
     * confirmation dialog.
     */
    class ViewHold extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_ensure_type)
        TextView enSureTypeViwe;
        @BindView(R.id.tv_price)
        TextView priceView;
        @BindView(R.id.tv_count)
        TextView coutView;
        @BindView(R.id.tv_total_money)
        TextView totalView;
        @BindView(R.id.tv_cancel)
        TextView cancelView;

        public ViewHold(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final EnSureInfo info) {
            // Only a type equal to "买入" (buy) counts as a buy, and it is shown in green. Any other
            // value, null included, is shown as "卖出" (sell) in red.
            boolean buy = "买入".equalsIgnoreCase(info.type);
            enSureTypeViwe.setText(buy ? "买入" : "卖出");
            enSureTypeViwe.setTextColor(ContextCompat.getColor(context, buy ? R.color.color_green : R.color.color_red));
            priceView.setText("￥" + info.price);
            priceView.setSelected(true);
            priceView.setTextColor(ContextCompat.getColor(context, !buy ? R.color.color_red : R.color.color_green));
            coutView.setText(String.valueOf(info.count));
            totalView.setText(FormatUtils.formatTwoFixed(info.total));
            // The listener captures this row's info, so a holder that is rebound cancels the order
            // it currently shows.
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancelDialog(info);
                }
            });
        }
    }

    class FootViewHold extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_status)
        public TextView statusView;
        @BindView(R.id.loading)
        ProgressBar mLoading;

        public FootViewHold(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Called from onBindViewHolder on every bind. After setShowLoading or setLoginRequired,
         * the footer changes only once it is rebound.
         */
        public void updateFootStatus() {
            if (showLoading) {
                mLoading.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
            } else {
                mLoading.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                // The message and the click action both depend on loginRequired. A click opens the
                // login screen only while loginRequired is true.
                statusView.setText(loginRequired ? R.string.msg_after_login_look : R.string.msg_no_ensure_info);
                statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loginRequired) {
                            LoginActivity.start(context);
                        }
                    }
                });
            }
        }
    }


    /**
     * Does the same as message 7. Message 6 calls it after a successful trade.
     */
    public void refreshWebView() {
        if (webView != null) {
            webView.loadUrl(NetworkHelper.accountsUrl);
        }
    }

    /**
     * Closes the progress dialog created by the cancel confirmation. It does nothing when no such
     * dialog exists or it is already closed.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Read by showTradeDialog, by the footer on its next bind, and through loginChecker by open
     * trade dialogs when they submit.
     */
    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setShowLoading(boolean enable) {
        this.showLoading = enable;
    }

    /**
     * true drops the order rows and shows the footer in their place (spinner or status text, as
     * setShowLoading chose); false hides the footer so the rows set next stand alone.
     */
    public void setEmpty(boolean empty) {
        if (empty) {
            clearData();
        }
        setHasFooter(empty);
    }

    private OnSubmitListener cancelListener;

    public void setCancelListener(OnSubmitListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Removes pending messages of every code except 4. Code 4, and any reply from an HTTP call
     * still running, is dropped by the destroyed check in handleMessage. HTTP calls are not
     * cancelled here.
     */
    public void release() {
        destroyed = true;
        handler.removeMessages(2);
        handler.removeMessages(1);
        handler.removeMessages(5);
        handler.removeMessages(6);
        handler.removeMessages(7);
        handler.removeMessages(3);
        setCancelListener(null);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        release();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer is bound here; all other positions go to the base class.
        if (holder instanceof FootViewHold) {
            FootViewHold footViewHold = (FootViewHold) holder;
            footViewHold.updateFootStatus();
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHold) {
            ViewHold viewHold = (ViewHold) holder;
            viewHold.bind(getItem(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder createFootViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Only TYPE_FOOTER uses this footer layout; other footer types fall back to the base
        // class.
        if (viewType == TYPE_FOOTER) {
            View footView = inflater.inflate(R.layout.foot_item_detail, parent, false);
            holder = new FootViewHold(footView);
        } else {
            holder = super.createFootViewHolder(parent, viewType);
        }
        return holder;
    }

    public BaseFullDialog getTradeDialog() {
        return dialog;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Only the first call inflates the header. setIsRecyclable(false) keeps RecyclerView from
        // recycling it, so the chart state, the depth state and the polls it starts survive
        // scrolling.
        if (headHolder == null) {
            View headView = inflater.inflate(R.layout.head_detail_layout, parent, false);
            headHolder = new DetailHeadViewHold(headView, symbol);
            headHolder.setIsRecyclable(false);
        }
        return headHolder;
    }


    /**
     * Removes the first order with the given id, and shows the empty-list footer when no orders
     * remain. Notifications are posted to the RecyclerView, so they run later on its thread rather
     * than inside this call. The emptiness check runs even when no order matched.
     */
    public void removeEnsureById(long id) {
        if (getData() != null) {
            List<EnSureInfo> enSureInfos = getData();
            Iterator<EnSureInfo> iterator = enSureInfos.iterator();
            while (iterator.hasNext()) {
                EnSureInfo ensure = iterator.next();
                if (ensure.id == id) {
                    iterator.remove();
                    getRecyclerView().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }
            }
            if (isDataEmpty()) {
                //显示空白列表
                setHasFooter(true);
                getRecyclerView().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Header content: price chart, ticker figures, interval picker and depth list. Its constructor
     * binds the views, builds the chart and depth adapters and starts the first depth and chart
     * requests; the handler then keeps both polling.
     */
    public class DetailHeadViewHold extends BaseListAdapter.HeaderViewHolder {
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
        @BindView(R.id.lin_kline_choice)
        ChoiceKLineModeView mChoiceModeView;
        @BindView(R.id.detail_five_list)
        RecyclerView mFiveDetailListView;
        @BindView(R.id.lin_point_cout)
        MyPointView mPointCountView;
        private Context context;
        private DetailFiveChangedapter fiveAdapter;
        private String symbol;
        private KChartAdapter kChartAdapter;
        boolean initialized = false;

        public DetailHeadViewHold(View itemView, String symbol) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.context = itemView.getContext();
            this.symbol = symbol;
            initViews();
            // initialized is false for every new holder, so each construction starts exactly one
            // depth request and one chart request.
            if (!initialized) {
                loadChangeData();
                loadKLineData();
                initialized = true;
            }
        }

        private void initViews() {
            kChartAdapter = new KChartAdapter();
            mKChartView.setAdapter(kChartAdapter);
            setPeriodFormat(refreshInterval.getInterval());
            mKChartView.setGridRows(4);
            mKChartView.setGridColumns(4);

            mKChartView.setOnSelectedChangedListener(new IKChartView.OnSelectedChangedListener() {
                @Override
                public void onSelectedChanged(IKChartView view, Object point, int index) {
                    KLineEntity data = (KLineEntity) point;
                    Log.i("onSelectedChanged", "index:" + index + " closePrice:" + data.getClosePrice());
                }
            });
            // 100 dp of overscroll, converted to pixels for the chart.
            mKChartView.setOverScrollRange(ViewUtil.Dp2Px(context, 100));
            updateTicker(TickerManager.getInstance(context).getTicker(symbol));

            mChoiceModeView.setOnKModeChoice(new ChoiceKLineModeView.OnKModeChoiceListener() {
                @Override
                public int getSelectedMode() {
                    return refreshInterval.getInterval();
                }

                @Override
                public void onModeSelected(int mode) {
                    int oldMode = refreshInterval.getInterval();
                    if (mode != oldMode) {
                        refreshInterval.setInterval(mode);
                        progressBar.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.VISIBLE);
                        setPeriodFormat(mode);
                        loadKLineData();
                    }
                }
            });

            fiveAdapter = new DetailFiveChangedapter(context, mFiveDetailListView);
            mFiveDetailListView.setLayoutManager(new LinearLayoutManager(context));
            mFiveDetailListView.setAdapter(fiveAdapter);
            // A tap on a depth price closes any open dialog and opens a new one at that price: the
            // buy side gives type 2 and the sell side gives type 1.
            fiveAdapter.setClickListener(new OnPriceSelectListener() {
                @Override
                public void onPriceSelected(float price, boolean buy) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    showTradeDialog(buy ? 2 : 1, price);
                }
            });
            mPointCountView.setPointCoutChangeListens(fiveAdapter);
        }

        /**
         * A null ticker leaves the views unchanged. Every figure is marked as selected only when
         * change is negative.
         */
        private void updateTicker(TickerInfo ticker) {
            if (ticker == null) {
                return;
            }
            mMaxHightPriceView.setText(ViewUtil2.createColoredText(context, String.format(context.getString(R.string.max_price), String.valueOf(ticker.high))));
            mMaxHightPriceView.setSelected(ticker.change < 0);
            mMinLowPriceView.setText(ViewUtil2.createColoredText(context, String.format(context.getString(R.string.min_price), String.valueOf(ticker.low))));
            mMinLowPriceView.setSelected(ticker.change < 0);
            mCurrenPriceView.setText(String.valueOf(ticker.last));
            mCurrenPriceView.setSelected(ticker.change < 0);
            mVolumeView.setText(String.format(context.getString(R.string.msg_volume), FormatUtils.formatLargeNumber(ticker.vol)));

            // The close row, the open row and the change text update only when their value is
            // non-zero. Example: last 105 and close 100 give a diff of 5.0, shown before the
            // formatted change percent.
            if (ticker.close != 0) {
                mClosePriceView.setText(ViewUtil2.createColoredText(context, String.format(context.getString(R.string.close_price), String.valueOf(ticker.close))));
                mClosePriceView.setSelected(ticker.change < 0);
                double diff = ticker.last - ticker.close;
                String percent = FormatUtils.formatUpToTwoDecimals(diff);
                mCurrenPercentView.setSelected(ticker.change < 0);
                mCurrenPercentView.setText(percent + " " + FormatUtils.formatPercent(ticker.change));
            }
            if (ticker.open != 0) {
                mOpenPriceView.setText(ViewUtil2.createColoredText(context, String.format(context.getString(R.string.open_price), String.valueOf(ticker.open))));
                mOpenPriceView.setSelected(ticker.change < 0);
            }
        }

        /**
         * A new interval goes to setData, which replaces the chart, and lastPeriod records it. The
         * same interval with an empty chart fills it through addFooterData. The same interval with
         * data already present passes the new rows trimmed by loadKLineData to addHeaderData.
         */
        private void updateKLine(List<KLineEntity> entityList) {
            if (kChartAdapter != null && entityList != null && !entityList.isEmpty()) {
                if (lastPeriod != refreshInterval.getInterval()) {
                    kChartAdapter.setData(entityList);
                    lastPeriod = refreshInterval.getInterval();
                    progressBar.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                } else {
                    if (kChartAdapter.isEmpty()) {
                        kChartAdapter.addFooterData(entityList);
                        progressBar.setVisibility(View.GONE);
                        statusText.setVisibility(View.GONE);
                        // Only for the daily interval (86400 s) are the open and close rows set
                        // from the last entry, as plain text without updateTicker's coloring.
                        if (refreshInterval.getInterval() == 60 * 60 * 24) {
                            //update open price and close price.
                            mOpenPriceView.setText(String.format(context.getString(R.string.open_price), String.valueOf(entityList.get(entityList.size() - 1).getOpenPrice())));
                            mClosePriceView.setText(String.format(context.getString(R.string.close_price), String.valueOf(entityList.get(entityList.size() - 1).getClosePrice())));
                        }
                    } else {
                        kChartAdapter.addHeaderData(entityList);
                    }
                }
            }
        }

        private void setPeriodFormat(int interval) {
            // Example: 60 gives format 1 with a time line, 900 gives format 1 with candles, 86400
            // gives format 2, and 604800 or more gives -1. Candles are drawn for every interval
            // except 60.
            if (interval < 3600) {//一小时
                mKChartView.setDateTimeFormatter(new DateFormatter(1));
            } else if (interval < 60 * 60 * 24 * 7) {//一周
                mKChartView.setDateTimeFormatter(new DateFormatter(2));
            } else {
                mKChartView.setDateTimeFormatter(new DateFormatter(-1));
            }
            mKChartView.setDrawCandleStatus(interval != 60);
            mKChartView.setDrawTimeLineStatus(interval == 60);
        }

        public DetailFiveChangedapter getFiveAdapter() {
            return fiveAdapter;
        }

        public void updateFiveDetails(List<List<ChangeInfo>> changeList) {
            // A null list is ignored. An open trade dialog also receives the result of
            // FormatUtils.copyList on the new depth.
            if (changeList != null) {
                fiveAdapter.setChangeLists(changeList);
                if (dialog != null && dialog.isShowing()) {
                    dialog.updatePercentages(FormatUtils.copyList(changeList));
                }
            }
        }

        public KChartAdapter getKChartAdapter() {
            return kChartAdapter;
        }
    }
}
