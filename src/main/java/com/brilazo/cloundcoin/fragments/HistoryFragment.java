/*
 * Shows the user's order history in a paged RecyclerView, getting the rows by loading the orders
 * history page in a HookWebView and running an injected script there. reloadPage and onLoadMore
 * load a URL, onPageFinished runs the list script, and the page calls back through the "wst"
 * bridge, whose getJson result is parsed in onEvent and handed to the PagedListController. The
 * pager's loading flag admits one load at a time and is cleared when a result arrives or a load is
 * abandoned. The shared isRefresh flag tells onEvent whether a result replaces the rows or appends
 * a page. Cancelling an order runs script with the order id, and the outcome comes back through
 * wst.cancel.
 */
package com.brilazo.cloundcoin.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.cloundcoin.activitys.LoginActivity;
import com.brilazo.cloundcoin.adapter.HistoryEnTrustAdapter;
import com.brilazo.cloundcoin.callback.OnSubmitListener;
import com.brilazo.cloundcoin.entiy.EnSureInfo;
import com.brilazo.cloundcoin.event.LifecycleDispatcher;
import com.brilazo.cloundcoin.event.LifecycleListener;
import com.brilazo.cloundcoin.util.Logger;
import com.brilazo.cloundcoin.util.NetworkHelper;
import com.brilazo.cloundcoin.util.SessionUtil;
import com.brilazo.cloundcoin.data.JsScripts;
import com.brilazo.cloundcoin.data.PagedListController;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.view.ErrorView;
import com.brilazo.cloundcoin.view.HookWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 历史记录
 */

public class HistoryFragment extends BaseFragment {
    private final String TAG = HistoryFragment.class.getSimpleName();

    @BindView(com.brilazo.cloudcoin.R.id.webview)
    HookWebView mWebView;
    @BindView(com.brilazo.cloudcoin.R.id.error_view)
    ErrorView mErrorView;
    @BindView(com.brilazo.cloudcoin.R.id.listview)
    RecyclerView mListView;
    @BindView(com.brilazo.cloudcoin.R.id.swipe_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(com.brilazo.cloudcoin.R.id.frame_root)
    FrameLayout mRootView;

    /**
     * Holds the loading flag, the current page number and the load-more switch; every load below
     * starts and ends by changing its state.
     */
    private PagedListController pager;
    private HistoryEnTrustAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set to true by reloadPage and false by onLoadMore, then read when getJson delivers a result.
     * Because the loading flag allows only one request at a time, it still matches the request
     * that produced that JSON.
     */
    private boolean isRefresh = true;
    private String currentUrl;
    private boolean loggedOut;
    private boolean ready;

    /**
     * Registered in onCreate and removed in onDestroy. onStop drops the rows, so the next onStart
     * finds the list empty and fetches again.
     */
    LifecycleListener lifecycleListener = new LifecycleListener() {
        @Override
        public void onStart() {
            loggedOut = false;
            // 如果列表没数据，刷新
            if (adapter != null && adapter.isDataEmpty()) {
                // Stop the old load and clear the flag first. reloadPage does nothing while the
                // pager reports loading.
                mWebView.stopLoading();
                pager.setLoading(false);
                reloadPage();
                Logger.debug(getLogTag(), "tree 开始刷新");
            }
            // Stopping the ticker's login requirement while visible, and turning it back on in
            // onStop, keeps that flag in step with the screen.
            TickerManager.getInstance(activity.getApplicationContext()).setLoginRequired(false);
            // Lets the next onPageFinished run the list script even when rows are already shown.
            mWebView.setCanRunOnPageFinished(true);
        }
        @Override
        public void onStop() {
            loggedOut = true;
            // With the rows cleared, the next onStart finds the list empty and reloads.
            adapter.clearData();
            mErrorView.setState(3);
            mWebView.stopLoading();
            // Clearing the flag after stopping the load keeps a half-finished request from
            // blocking the next reloadPage.
            pager.setLoading(false);
            TickerManager.getInstance(activity.getApplicationContext()).setLoginRequired(true);
            mWebView.setCanRunOnPageFinished(true);
        }
    };

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    private void initViews() {
        layoutManager = new LinearLayoutManager(activity);
        adapter = new HistoryEnTrustAdapter(activity, mListView);
        pager = new PagedListController(getActivity(), mListView, layoutManager, adapter, mErrorView);
        pager.setSwipeRefresh(mRefreshLayout);
        // The pager calls back into this fragment for refresh and load-more.
        pager.setLoadListener(this);
        // Pages start at 1. reloadPage resets to 1, and a load-more result advances the page by
        // one.
        pager.setPage(1);
        mListView.setAdapter(adapter);

        mWebView.tag = getLogTag();
        // Sends every finished page to onPageFinished below.
        mWebView.setOnPageFinedListens(this);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPage();
            }
        });

        // 取消我的委托
        adapter.setCancelCallback(new OnSubmitListener() {
            @Override
            public void onSubmit(String orderId) {
                if (mWebView != null) {
                    Logger.info(TAG, "取消委托 : " + orderId);
                    // The order id is passed to executeJs, and the outcome arrives later through
                    // wst.cancel.
                    mWebView.executeJs(orderId);
                }
            }
        });

        // First load, which only starts if the session is logged in.
        reloadPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.brilazo.cloudcoin.R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Page script can call these methods as wst. They run on a WebView worker thread, not the
        // main thread, so each hands its work to the main thread.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void cancel(final int ret, final long orderId) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page reports success as ret == 1. Any other value shows the failure
                        // toast and leaves the row and the dialog as they are.
                        Toast.makeText(activity, ret == 1 ? "取消成功" : "取消失败", Toast.LENGTH_SHORT).show();
                        if (ret == 1 && adapter != null) {
                            adapter.markCancelled(orderId);
                            adapter.dismissProgressDialog();
                        }
                    }
                });
            }

            @JavascriptInterface
            public void getJson(final String json) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isRefresh is read when this runs on the main thread, not when the script
                        // called in.
                        onEvent(json, isRefresh, getLogTag());
                    }
                });
            }
        }, "wst");
        initViews();
    }

    @Override
    public void onEvent(String json, boolean refresh, Object extra) {
        try {
            JSONArray array = new JSONArray(json);
            List<EnSureInfo> data = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                data.add(EnSureInfo.fromJson(array.getJSONObject(i)));
            }
            if (refresh && data.isEmpty()) {
                Logger.debug(getLogTag(), "tree data.size():" + data.size());
                pager.onDataLoaded(data, true, false);
            } else {
                pager.onDataLoaded(data, refresh, false);
                pager.setLoadMoreEnabled(!data.isEmpty());
            }

            // 加载更多后页码加一
            if (!refresh) {
                // Example: page 2 is current, onLoadMore requests ?page=3, and only when that
                // result arrives does the page become 3. It advances even if the page was empty.
                pager.setPage(pager.getPage() + 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            pager.setLoadMoreEnabled(false);
        }
        pager.setLoading(false);
    }

    @Override
    public void onPageFinished(String url) {
        Log.i(getLogTag(), "tree onPageFinished:" + url + " " + mWebView.getCanRunonPageFinished());

        // Runs only when the flag was set by onStart/onStop or the list is still empty. This keeps
        // unrelated page loads from running the script again.
        if (mWebView.getCanRunonPageFinished() || (adapter == null || adapter.isDataEmpty())) {
            // The sign-in page and the blank page loaded by onLoginRequired are ignored, so the
            // script runs only on other pages.
            if (!NetworkHelper.signinUrl.equals(url) && !NetworkHelper.blankUrl.equals(url)) {
                if (NetworkHelper.signinUrl.equals(url)) {
                    loggedOut = true;
                    LoginActivity.start(activity);
                } else { // 执行查询历史记录的js脚本
                    loggedOut = false;
                    // The script reads the loaded page and returns its rows through wst.getJson.
                    mWebView.executeJs(JsScripts.orderListScript());
                    TickerManager.getInstance(activity.getApplicationContext()).setLoginRequired(false);
                }
                // Clears the flag, so later finishes run the script only while the list is empty,
                // until onStart or onStop set it again.
                mWebView.setCanRunOnPageFinished(false);
            }
        }
    }

    @Override
    public void onLoginRequired() {
        TickerManager.getInstance(activity.getApplicationContext()).setLoginRequired(true);
        mErrorView.setState(32);
        mWebView.stopLoading();
        // Loading the blank page stops further requests to the protected pages. onPageFinished
        // skips that URL.
        mWebView.loadUrl(NetworkHelper.blankUrl);
        // Clearing the flag lets reloadPage work again after the user signs in.
        pager.setLoading(false);
        LoginActivity.start(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ready = true;

        // 注册到生命周期管理
        LifecycleDispatcher.getInstance().register(lifecycleListener);
        // Starts the login flow when needed, before the views exist. reloadPage then does nothing
        // until SessionUtil reports a login.
        SessionUtil.requireLogin(activity);
    }

    /**
     * 刷新
     */
    @Override
    public void reloadPage() {
        Logger.debug("TAG", "tree isLoading:" + pager.isLoading());
        // Does nothing if the user is not logged in or a load is in progress, so swipe and
        // lifecycle refreshes cannot overlap.
        if (SessionUtil.isLoggedIn(activity) && !pager.isLoading()) {
            pager.setLoading(true);
            pager.setPage(1);
            // A refresh turns load-more back on, which a previous empty or failed page may have
            // turned off.
            pager.setLoadMoreEnabled(true);
            adapter.setHasFooter(true);
            adapter.setFooterState(5);
            isRefresh = true;
            if (adapter != null && adapter.isDataEmpty()) {
                // The error view's loading state is shown only over an empty list, so existing
                // rows stay visible during a refresh.
                mErrorView.setState(5);
            }
            // The first page is the bare URL with no page parameter.
            mWebView.loadUrl(NetworkHelper.ordersHistoryUrl);
            currentUrl = NetworkHelper.ordersHistoryUrl;
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        if (!pager.isLoading()) {
            pager.setLoading(true);
            isRefresh = false;
            // The request asks for the page after the current one. The pager's page only changes
            // in onEvent, so a failed or stopped load keeps the old number.
            int nextPage = pager.getPage() + 1;
            currentUrl = NetworkHelper.ordersHistoryUrl + "?page=" + nextPage;

            // 通过WebView加载下页数据
            mWebView.loadUrl(currentUrl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the WebView's paused state in step with the fragment, with onPause pausing it
        // again.
        mWebView.resumeWebView();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.pauseWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //反注册
        LifecycleDispatcher.getInstance().unregister(lifecycleListener);
        mWebView.release();
        if (mRootView != null) {
            // Detaches the released WebView from the layout after release.
            mRootView.removeView(mWebView);
        }
    }
}
