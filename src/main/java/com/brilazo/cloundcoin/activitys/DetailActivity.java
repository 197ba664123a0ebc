/*
 * Runs the trading screen for one coin. A RecyclerView of pending orders is filled by
 * EntrustLoader, and the buy and sell tabs open the adapter's trade dialog. An HTML5WebView loads
 * the accounts page, which reports balances and order results back through a JavaScript bridge
 * named "wst". onCreate makes the coin type end in "cny" and registers a lifecycle listener;
 * onPostCreate builds the adapter, then calls enableTrading, initWebView and initCallbacks.
 * Page-finished callbacks treat the accounts page as logged in and the sign-in page as logged out,
 * and the first such page sets the initial list state once.
 */
package com.brilazo.cloundcoin.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.adapter.DetailAdapter;
import com.brilazo.cloundcoin.util.EntrustLoader;
import com.brilazo.cloundcoin.util.Logger;
import com.brilazo.cloundcoin.util.NetworkHelper;
import com.brilazo.cloundcoin.callback.OnSubmitListener;
import com.brilazo.cloundcoin.callback.OnTradeListener;
import com.brilazo.cloundcoin.data.JsScripts;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.event.LifecycleDispatcher;
import com.brilazo.cloundcoin.event.LifecycleListener;
import com.brilazo.cloundcoin.entiy.CoinInfo;
import com.brilazo.cloundcoin.entiy.EnSureInfo;
import com.brilazo.cloundcoin.entiy.UserInfo;
import com.brilazo.cloundcoin.view.HTML5WebView;
import com.brilazo.cloundcoin.view.decoration.DividerDecoration;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity {

    @BindView(R.id.tv_buy)
    TextView mBuyView;
    @BindView(R.id.tv_sell)
    TextView mSellView;
    @BindView(R.id.listview)
    RecyclerView mListView;
    @BindView(R.id.webview)
    HTML5WebView mWebView;
    @BindView(R.id.loading)
    ProgressBar mLoading;
    @BindView(R.id.tv_loading)
    TextView mLoadingText;
    @BindView(R.id.rl_root)
    ViewGroup mRootView;

    private final String tag = "CoinDetail";
    /**
     * Ends in "cny" once onCreate has run: "btc" becomes "btccny", while "ethcny" stays as it is.
     */
    private String coinType;
    /**
     * Lower-case coin type without "cny", such as "btc" for "btccny". It is set in onPostCreate
     * only when coinType is not empty.
     */
    private String coinCode;
    private DetailAdapter listAdapter;
    private EntrustLoader entrustLoader;
    /**
     * Written by the bridge methods on the WebView's thread and pushed to the adapter and the
     * trade dialog.
     */
    private float cashBalance;
    /**
     * Available coin amount, meaning the held amount minus the frozen amount of the matching coin.
     */
    private float coinBalance;


    /**
     * Passes the coin type under the "_type" extra, which onCreate reads back; callers may leave
     * off the "cny" suffix.
     */
    public static void start(Context context, String coinType) {
        Intent it = new Intent();
        it.putExtra("_type", coinType);
        it.setClass(context, DetailActivity.class);
        context.startActivity(it);
    }

    /**
     * An open trade dialog is closed first. Buy opens trade dialog type 2, sell opens type 1, both
     * with price 0.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listAdapter != null && listAdapter.getTradeDialog() != null && listAdapter.getTradeDialog().isShowing()) {
                listAdapter.getTradeDialog().dismiss();
            }

            switch (v.getId()) {
                case R.id.tv_buy:
                    if (listAdapter != null) {
                        listAdapter.showTradeDialog(2, 0f);
                    }
                    break;

                case R.id.tv_sell:
                    if (listAdapter != null) {
                        listAdapter.showTradeDialog(1, 0f);

                    }
                    break;
            }
        }
    };

    /**
     * Must run after onPostCreate has created listAdapter, because setCancelListener is called on
     * it without a null check. It also creates entrustLoader, which loadEntrusts needs.
     */
    private void initCallbacks() {
        entrustLoader = new EntrustLoader(context, coinType);
        entrustLoader.setListener(new EntrustLoader.OnEntrustLoadedListener() {
            @Override
            public void onLoaded(List<EnSureInfo> entrusts) {
                // A null list and an empty list are treated the same: loading stops and the empty
                // footer is shown.
                if (entrusts == null || entrusts.isEmpty()) {
                    if (listAdapter != null) {
                        listAdapter.setShowLoading(false);
                        listAdapter.setEmpty(true);
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (listAdapter != null) {
                        listAdapter.setEmpty(false);
                        listAdapter.setShowLoading(false);
                        listAdapter.setData(entrusts);
                    }
                }
            }
        });

        // Cancel scripts built by the adapter run in the web page; the page reports the outcome
        // back through the bridge's cancel method.
        listAdapter.setCancelListener(new OnSubmitListener() {
            @Override
            public void onSubmit(String script) {
                if (mWebView != null) {
                    mWebView.executeJs(script);
                }
            }
        });
    }

    private void initWebView() {
        // Used only to log how long the page took before getPrice was called.
        final long startTime = System.currentTimeMillis();
        mWebView.loadUrl(NetworkHelper.accountsUrl);
        // These methods are called by page scripts on a WebView background thread, not the main
        // thread. Results that touch list state go through the adapter's Handler or the UI thread.
        mWebView.addJavascriptInterface(new Object() {
            @Deprecated
            @JavascriptInterface
            public void getPrice(final String coin, final float price, final String unit) {
                Logger.info("TAG", "tree getPrice:" + price + " eat time:" + (System.currentTimeMillis() - startTime) + " token:" + coin);
                // The reported price is stored as the cash balance; the coin is only logged.
                cashBalance = price;
            }

            @JavascriptInterface
            public void getJson(String json) {
                // Cash balance is the user's total. Coin balance comes from the first coin whose
                // name matches the coin type without "cny", ignoring case. For example, "btccny"
                // matches "BTC", and amount 10 with frozen 2.5 gives 7.5. With no match,
                // coinBalance keeps its earlier value.
                UserInfo userInfo = UserInfo.fromJson(getApplication(), json);
                cashBalance = userInfo.total;
                String target = coinType.replace("cny", "");
                for (CoinInfo info : userInfo.coins) {
                    if (target.equalsIgnoreCase(info.name)) {
                        coinBalance = info.amount - info.frozen;
                        break;
                    }
                }

                // An open trade dialog gets the new balances as well as the adapter.
                if (listAdapter != null) {
                    if (listAdapter.getTradeDialog() != null) {
                        listAdapter.getTradeDialog().setAmounts(cashBalance, coinBalance);
                    }

                    listAdapter.setBalances(cashBalance, coinBalance);
                }
            }

            @JavascriptInterface
            public void entrustStaus(String msg) {
                Logger.info("TAG", "tree callback:" + msg);

                try {
                    JSONObject json = new JSONObject(msg);
                    boolean result = json.getBoolean("result");
                    String error = json.getString("message");
                    if (listAdapter != null) {
                        listAdapter.getHandler().sendMessage(listAdapter.getHandler().obtainMessage(6, result ? 1 : 0, -1, error));

                        if (result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listAdapter != null) {
                                        enableTrading();
                                        loadEntrusts();
                                    }
                                }
                            });
                        }

                    }
                } catch (JSONException e) {
                    // A malformed reply, or one missing either key, is reported as a failure with
                    // fixed text.
                    e.printStackTrace();
                    if (listAdapter != null) {
                        listAdapter.getHandler().sendMessage(listAdapter.getHandler().obtainMessage(6, 0, -1, "委托失败"));
                    }
                }


            }

            @JavascriptInterface
            public void error() {
                Logger.info(getLogTag(), "tree detail js 出错了");
                if (listAdapter != null) {
                    // Handler message 7 is sent after a 3000 ms delay.
                    listAdapter.getHandler().sendEmptyMessageDelayed(7, 3000);
                }
            }

            @JavascriptInterface
            public void cancel(final int result, final long enSureId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, result == 1 ? "取消成功" : "取消失败", Toast.LENGTH_SHORT).show();
                        if (result == 1 && listAdapter != null) {
                            listAdapter.removeEnsureById(enSureId);
                            listAdapter.dismissLoadingDialog();
                        }
                    }
                });

            }
        }, "wst");

        mWebView.setOnPageFinedListens(pageListener);

    }

    /**
     * Only ever set to true, so later page loads skip the one-time initial list setup below.
     */
    boolean pageLoaded = false;
    OnTradeListener pageListener = new OnTradeListener() {
        @Override
        public void onPageFinished(String url) {
            Logger.debug(tag, "detail onPageFinished: " + url);

            // Landing on the sign-in page means the session is gone. This check uses an exact
            // match, while the accounts check ignores case.
            if (NetworkHelper.signinUrl.equals(url)) {
                if (listAdapter != null) {
                    listAdapter.setLoginRequired(true);
                }

                TickerManager.getInstance(context.getApplicationContext()).setLoginRequired(true);

                // If a trade is in progress, the user is sent to log in again.
                if (listAdapter != null && listAdapter.getTradeDialog() != null && listAdapter.getTradeDialog().isShowing()) {
                    Logger.info("TAG", "tree 需要重启登陆");
                    LoginActivity.start(context);
                }

                if (!pageLoaded) {
                    pageLoaded = true;
                    listAdapter.setEmpty(true);
                    // Posting queues this after any loading state already posted by enableTrading,
                    // so loading ends switched off.
                    mBuyView.post(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.setShowLoading(false);
                            listAdapter.notifyDataSetChanged();
                        }
                    });
                }
                return;
            }

            // The account script runs on every accounts-page load. The order list is started only
            // the first time.
            if (NetworkHelper.accountsUrl.equalsIgnoreCase(url)) {
                TickerManager.getInstance(context.getApplicationContext()).setLoginRequired(false);

                String initJs = JsScripts.accountInfoScript();

                mWebView.executeJs(initJs);
                if (!pageLoaded) {
                    pageLoaded = true;
                    enableTrading();
                    loadEntrusts();
                }
            }

        }

        @Override
        public void onLoginRequired() {
            TickerManager.getInstance(context.getApplicationContext()).setLoginRequired(true);

            // Stops the current load and shows the blank page until onLoadFailed reloads the accounts
            // page.
            mWebView.stopLoading();
            mWebView.loadUrl(NetworkHelper.blankUrl);
            if (listAdapter != null) {
                listAdapter.setLoginRequired(true);
            }

            if (listAdapter != null && listAdapter.getTradeDialog() != null && listAdapter.getTradeDialog().isShowing()) {
                Logger.info("TAG", "tree 需要重启登陆");
                LoginActivity.start(context);
            }
            // With the session gone the entrust query answers empty, so the footer asks to log in.
            loadEntrusts();
        }

        @Override
        public void onLoadFailed() {
            // Retries the accounts page; nothing here limits the number of retries.
            mWebView.loadUrl(NetworkHelper.accountsUrl);
        }
    };

    /**
     * Posts a loading footer over an empty list, which stays until EntrustLoader reports. For
     * "zmccny" nothing is posted, since no orders are queried.
     */
    private void enableTrading() {
        if (!"zmccny".equalsIgnoreCase(coinType)) {
            mBuyView.post(new Runnable() {
                @Override
                public void run() {
                    listAdapter.setShowLoading(true);
                    listAdapter.setEmpty(true);
                    listAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Needs listAdapter and entrustLoader to be set, as neither is null-checked here. For other
     * coin types, the result arrives later through the listener set in initCallbacks.
     */
    public void loadEntrusts() {
        if ("zmccny".equalsIgnoreCase(coinType)) {
            listAdapter.setEmpty(true);
            listAdapter.setShowLoading(false);
            listAdapter.notifyDataSetChanged();
        } else {
            //非 zmccny 时查询委托单
            entrustLoader.load();
        }
    }

    /**
     * onStart treats the session as live: it reloads the accounts page and clears the login flags
     * before reloading orders. onStop marks login as required and empties the list.
     */
    LifecycleListener accountListener = new LifecycleListener() {
        @Override
        public void onStart() {
            if (listAdapter != null) {
                listAdapter.setLoginRequired(false);
            }

            mWebView.loadUrl(NetworkHelper.accountsUrl);
            TickerManager.getInstance(context.getApplicationContext()).setLoginRequired(false);
            enableTrading();
            loadEntrusts();
        }

        @Override
        public void onStop() {
            if (listAdapter != null) {
                listAdapter.setLoginRequired(true);
                listAdapter.setEmpty(true);
                listAdapter.notifyDataSetChanged();
                listAdapter.setShowLoading(false);
            }

            TickerManager.getInstance(context.getApplicationContext()).setLoginRequired(true);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);
        coinType = getIntent().getStringExtra("_type");
        // Assumes the "_type" extra is present.
        if (!coinType.endsWith("cny")) {
            coinType += "cny";
        }

        // Unregistered in onDestroy, so this listener lives only as long as the activity.
        LifecycleDispatcher.getInstance().register(accountListener);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops lifecycle callbacks; the web view, the loader and the adapter
        // are released next.
        super.onDestroy();
        LifecycleDispatcher.getInstance().unregister(accountListener);

        mWebView.release();
        if (entrustLoader != null) {
            entrustLoader.cancel();
        }

        if (listAdapter != null) {
            listAdapter.release();
        }

        if (mRootView != null) {
            mRootView.removeView(mWebView);
        }

        // Bridge methods still pending after this see a null adapter and skip their list updates.
        listAdapter = null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        setCustomLayout(R.layout.actionbar_detail_layout); // 自定义标题layout_id

        if (!TextUtils.isEmpty(coinType)) {
            // "btccny" shows as the title "BTC". The title is set before super.onPostCreate runs.
            setTitle(coinType.replace("cny", "").toUpperCase());
            coinCode = coinType.replace("cny", "").toLowerCase();
        }
        super.onPostCreate(savedInstanceState);

        // The adapter gets the web view and the loading views so that it can run scripts and drive
        // the loading UI.
        listAdapter = new DetailAdapter(context, mListView, coinCode, mWebView, mLoading, mLoadingText);
        mListView.setLayoutManager(new LinearLayoutManager(context));
        mListView.setAdapter(listAdapter);

        DividerDecoration itemDecoration = new DividerDecoration.DividerBuilder(context)
                .setColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_30_percent_white))
                .setSize(1).build();
        // A 1-unit divider is also drawn below the last row.
        itemDecoration.setShowLastDivider(true);
        mListView.addItemDecoration(itemDecoration);

        mBuyView.setOnClickListener(tabClickListener);
        mSellView.setOnClickListener(tabClickListener);

        // Shows the loading state, starts the accounts page load, then creates entrustLoader. The
        // page callbacks that call loadEntrusts arrive later on the main thread.
        enableTrading();
        initWebView();
        initCallbacks();
    }
}
