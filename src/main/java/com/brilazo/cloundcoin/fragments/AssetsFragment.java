/*
 * Shows the signed-in account's coins as a sortable list, with the data coming from a web page
 * loaded in a WebView. When the accounts page finishes, a script runs in it. The JSON handed back
 * through the wst bridge is parsed into userInfo, ranked, sorted by sortMode and passed to the
 * paged list controller. Ticker updates recompute totals over the shown coins. Both paths post to
 * the handler, which updates the total figure, the title and the refresh indicator. The lifecycle
 * listener reloads the page on start and drops the data on stop, while five sort headers cycle
 * sortMode through forward, backward and off.
 */
package com.brilazo.cloundcoin.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.MainActivity;
import com.brilazo.cloundcoin.activitys.LoginActivity;
import com.brilazo.cloundcoin.adapter.AccountAdapter;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.util.Logger;
import com.brilazo.cloundcoin.util.NetworkHelper;
import com.brilazo.cloundcoin.util.SessionUtil;
import com.brilazo.cloundcoin.b.a.CoinInfoComparator;
import com.brilazo.cloundcoin.data.JsScripts;
import com.brilazo.cloundcoin.data.PagedListController;
import com.brilazo.cloundcoin.data.Prefs;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.data.ViewUtil2;
import com.brilazo.cloundcoin.event.LifecycleDispatcher;
import com.brilazo.cloundcoin.event.LifecycleListener;
import com.brilazo.cloundcoin.entiy.CoinInfo;
import com.brilazo.cloundcoin.entiy.TickerInfo;
import com.brilazo.cloundcoin.entiy.UserInfo;
import com.brilazo.cloundcoin.view.ErrorView;
import com.brilazo.cloundcoin.view.HTML5WebView;

import java.util.Collections;
import java.util.List;

public class AssetsFragment extends BaseFragment {
    /**
     * Current sort column and direction: 5/6 name, 7/8 percent, 1/2 price, 9/10 assets, 11/12
     * count. The lower value of each pair draws the forward icon and the higher the backward icon;
     * any other value, such as -1, means unsorted.
     */
    private int sortMode;

    private AccountAdapter adapter;

    @BindView(R.id.listview) RecyclerView mListView;
    @BindView(R.id.webview) HTML5WebView mWebView;
    @BindView(R.id.error_view) ErrorView mErrorView;
    @BindView(R.id.img_sort_name) ImageView mSortNameImageView;
    @BindView(R.id.img_sort_percent) ImageView mSortPercentImageView;
    @BindView(R.id.img_sort_price) ImageView mSortPriceImageView;
    @BindView(R.id.img_sort_assets) ImageView mSortAssetsImageView;
    @BindView(R.id.img_sort_count)
    ImageView mSortCoutImageView;


    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout mRefrshLayout;
    @BindView(R.id.frame_root) FrameLayout mRootView;


    private LinearLayoutManager layoutManager;
    private PagedListController listController;
    /**
     * Latest account data, taken from the TickerManager cache or the page JSON. It is set to null
     * when the app stops, so every reader checks it for null first.
     */
    private UserInfo userInfo;

    /**
     * Tint and pixel size for the sort icons, set in onCreate before any view exists, so
     * updateSortIcons can use them on its first call.
     */
    private int iconTint;
    private int iconSize;
    private boolean loaded = false;
    private boolean created;

    public static AssetsFragment newInstance() {
        return new AssetsFragment();
    }

    /**
     * Must run after ButterKnife.bind, since every view it touches is a bound field. It builds the
     * adapter and list controller, starts loading the accounts page, registers the bridge and
     * shows cached coins if there are any.
     */
    private void initListViews() {
        adapter = new AccountAdapter(activity, mListView, false);

        layoutManager = new LinearLayoutManager(activity);

        // The controller drives the list, the swipe refresh and the error view, and reports load
        // events back to this fragment as its listener.
        listController = new PagedListController<>(getActivity(), mListView, layoutManager, adapter, mErrorView);
        listController.setSwipeRefresh(mRefrshLayout);
        listController.setLoadListener(this);
        mWebView.tag = getLogTag();
        mListView.setAdapter(adapter);
        listController.addDivider();
        mWebView.loadUrl(NetworkHelper.accountsUrl);
        // The page script calls getJson through the "wst" bridge. JavascriptInterface calls do not
        // arrive on the main thread, so getJson hands the JSON to it.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void getJson(final String json) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passes true for isOnUI because this now runs on the UI thread, and
                        // passes the log tag as the data argument.
                        onEvent(json, true, getLogTag());
                    }
                });
            }
        }, "wst");

        // Page-finished callbacks from the WebView come back to onPageFinished below.
        mWebView.setOnPageFinedListens(this);

        // Cached user info lets the list show coins at once, before the page has answered.
        userInfo = TickerManager.getInstance(activity.getApplicationContext()).getUserInfo();
        if (userInfo != null) {
            if (!userInfo.coins.isEmpty()) {
                listController.onDataLoaded(FormatUtils.copyList(userInfo.coins), true, false);
                adapter.setTotalAssets(userInfo.coinValue);
                updateAssetsTitle();
            }
        } else {
            // With nothing cached, the ticker path runs once with a null ticker list.
            onTickerUpdate(null);
        }

        mRefrshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads the accounts page. Passing false leaves the error view's state
                // alone, and the handler turns the swipe indicator off once totals are posted.
                refreshData(false);
                Logger.debug("TAG", "tree 开始刷新");
            }
        });
    }

    /**
     * Draws the no-sort icon on all five headers except the one sortMode selects. That header gets
     * the forward icon for the lower mode of its pair and the backward icon for the higher; for
     * example, sortMode 8 puts the backward icon on the percent header.
     */
    private void updateSortIcons() {
        switch (sortMode) {
            case 1:
            case 2:
                ViewUtil2.setImageStyle(mSortNameImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortPercentImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortPriceImageView,
                        sortMode == 2 ? R.raw.ic_backward_16px : R.raw.ic_forward_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortAssetsImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortCoutImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                break;

            case 7:
            case 8:
                ViewUtil2.setImageStyle(mSortNameImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortPercentImageView,
                        sortMode == 8 ? R.raw.ic_backward_16px : R.raw.ic_forward_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortPriceImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortAssetsImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortCoutImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                break;

            case 9:
            case 10:
                ViewUtil2.setImageStyle(mSortNameImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortPercentImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortPriceImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortAssetsImageView,
                        sortMode == 10 ? R.raw.ic_backward_16px : R.raw.ic_forward_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortCoutImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                break;

            case 5:
            case 6:
                ViewUtil2.setImageStyle(mSortNameImageView,
                        sortMode == 6 ? R.raw.ic_backward_16px : R.raw.ic_forward_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortPercentImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortPriceImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortAssetsImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortCoutImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                break;

            case 11:
            case 12:
                Logger.debug(getLogTag(), "tree cout:" + sortMode);
                ViewUtil2.setImageStyle(mSortNameImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortPercentImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortPriceImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortAssetsImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortCoutImageView,
                        sortMode == 12 ? R.raw.ic_backward_16px : R.raw.ic_forward_16px, iconTint, iconSize);
                break;

            // Covers -1 and any value outside the five pairs, so no header shows a direction.
            default:
                ViewUtil2.setImageStyle(mSortNameImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortPercentImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortPriceImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortAssetsImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                ViewUtil2.setImageStyle(mSortCoutImageView, R.raw.ic_nosort_16px, iconTint, iconSize);
                break;
        }
    }

    /**
     * Each header cycles its own pair. A tap on a column not being sorted picks its lower mode, a
     * second tap picks the higher, and a third turns sorting off. For example, price taps go 1, 2,
     * -1, while a tap on name when the mode is 2 jumps straight to 5.
     */
    View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lin_sort_name:
                    if (sortMode == 5 || sortMode == 6) {
                        if (sortMode == 5) {
                            setSortMode(6);
                        } else {
                            setSortMode(-1);
                        }
                    } else {
                        setSortMode(5);
                    }
                    break;

                case R.id.lin_sort_percent:
                    if (sortMode == 7 || sortMode == 8) {
                        if (sortMode == 7) {
                            setSortMode(8);
                        } else {
                            setSortMode(-1);
                        }
                    } else {
                        setSortMode(7);
                    }
                    break;

                case R.id.lin_sort_price:
                    if (sortMode == 1 || sortMode == 2) {
                        if (sortMode == 1) {
                            setSortMode(2);
                        } else {
                            setSortMode(-1);
                        }
                    } else {
                        setSortMode(1);
                    }
                    break;

                case R.id.lin_sort_assets:
                    if (sortMode == 9 || sortMode == 10) {
                        if (sortMode == 9) {
                            setSortMode(10);
                        } else {
                            setSortMode(-1);
                        }
                    } else {
                        setSortMode(9);
                    }
                    break;

                case R.id.lin_sort_count:
                    if (sortMode == 11 || sortMode == 12) {
                        if (sortMode == 11) {
                            setSortMode(12);
                        } else {
                            setSortMode(-1);
                        }
                    } else {
                        setSortMode(11);
                    }
                    break;

            }
        }
    };

    /**
     * Returns true once any coin has frozen coins. Null, empty, or all-zero lists give false.
     */
    private boolean hasNonZeroBalance(List<CoinInfo> coins) {
        if (coins != null && !coins.isEmpty()) {
            for (CoinInfo coin: coins)
                if (coin.frozen != 0)
                    return true;
        }
        return false;
    }

    /**
     * Returns early when the host is not MainActivity, since only MainActivity takes the title, or
     * when no account data exists yet.
     */
    public void updateAssetsTitle() {
        if (!(activity instanceof MainActivity) || userInfo == null)
            return;
        // The total is always shown with two decimals; the frozen amount is appended only when it
        // is nonzero.
        String assetsTitle = "总资产:" + FormatUtils.formatTwoFixed(userInfo.coinValue);
        String frozenMoney;
        if (userInfo.frozen != 0) {
            frozenMoney = "冻结:" + FormatUtils.formatTwoFixed(userInfo.frozen);
            SpannableString title = new SpannableString(assetsTitle + " " + frozenMoney);
            // Both spans start one character past the total text to skip the separating space, so
            // only the frozen part is dimmed and set to 14sp. For example, a total text of 10
            // characters puts the spans from index 11 to the end.
            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_50_percent_white)),
                    assetsTitle.length() + 1, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new AbsoluteSizeSpan(FormatUtils.spToPx(activity, 14.0F)),
                    assetsTitle.length() + 1, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((MainActivity) activity).setTitleText(title);
        } else {
            ((MainActivity) activity).setTitleText(assetsTitle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assets, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first because the click listeners and initListViews read the bound views.
        ButterKnife.bind(this, view);

        SessionUtil.requireLogin(activity);
        view.findViewById(R.id.lin_sort_name).setOnClickListener(sortClickListener);
        view.findViewById(R.id.lin_sort_percent).setOnClickListener(sortClickListener);
        view.findViewById(R.id.lin_sort_price).setOnClickListener(sortClickListener);
        view.findViewById(R.id.lin_sort_assets).setOnClickListener(sortClickListener);
        view.findViewById(R.id.lin_sort_count).setOnClickListener(sortClickListener);
        initListViews();
        // Applied after initListViews, so the adapter exists and the stored order reaches any
        // cached coins already shown.
        setSortMode(Prefs.getAssetsSortType(activity));
    }
    @Override
    public void onEvent(String info, boolean isOnUI, Object data) {
        // Replaces userInfo with the parsed JSON before posting, so the handler reads the new
        // totals.
        userInfo = UserInfo.fromJson(activity, info);
        // An empty message leaves arg1 at 0, so the handler updates the totals without rebinding
        // visible rows.
        handler.sendEmptyMessage(MSG_UPDATE_TOTAL);

        hasNonZeroBalance(userInfo.coins);
        List<CoinInfo> list = FormatUtils.copyList(userInfo.coins);
        // Records each coin's position in the received order before sorting, so rank still holds
        // that order after the sort moves items.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).rank = i;
        }
        // Sorting here, by the stored mode, means a mode chosen before any data arrived still
        // applies to the first load.
        Collections.sort(list, new CoinInfoComparator(sortMode));
        listController.onDataLoaded(list, true, false);

    }
    @Override
    public void onLoginRequired() {
        Logger.debug("TAG", "tree needLogin===");
        TickerManager.getInstance(activity.getApplicationContext()).setLoginRequired(true);
        // Marks a login as required and moves the page to blank before opening login, so the
        // accounts page stops loading in the background.
        mErrorView.setState(32);
        mWebView.stopLoading();
        mWebView.loadUrl(NetworkHelper.blankUrl);
        LoginActivity.start(activity);
    }
    @Override
    public void onPageFinished(String url) {
        // Only the accounts page triggers work. It is matched ignoring case, while the sign-in and
        // blank URLs are matched exactly.
        if (NetworkHelper.signinUrl.equals(url) || NetworkHelper.blankUrl.equals(url)) {
            // sign-in and blank pages need no handling here
        } else if (NetworkHelper.signinUrl.equals(url)) {
            LoginActivity.start(activity);
        } else if (NetworkHelper.accountsUrl.equalsIgnoreCase(url)) {
            // Reaching the accounts page clears the login-required flag before the account-info
            // script runs. Its reply is expected back through the wst bridge into onEvent.
            TickerManager.getInstance(activity.getApplicationContext()).setLoginRequired(false);
            mWebView.executeJs(JsScripts.accountInfoScript());
        }
    }
    @Override
    public void onTickerUpdate(List<TickerInfo> ticker) {
        // Does nothing until the adapter holds a data list, because totals are worked out over the
        // shown coins.
        if (adapter != null && adapter.getData() != null) {
            // Hands the ticker, the shown coins and userInfo to calculateTotals. userInfo is then
            // cached in TickerManager, which initListViews reads the next time the view is
            // created.
            UserInfo.calculateTotals(ticker, adapter.getData(), userInfo);
            if (userInfo != null)
                TickerManager.getInstance(getContext().getApplicationContext()).setUserInfo(userInfo);
            boolean nonzero = hasNonZeroBalance(adapter.getData());
            // Posts instead of changing views directly, so the view updates run on the handler's
            // thread.
            handler.sendMessage(Message.obtain(handler, MSG_UPDATE_TOTAL, 1, nonzero ? 1 : 0));
        }
    }


    private static final int MSG_REFRESH_TIMEOUT = 2;
    private static final int MSG_UPDATE_TOTAL = 1;
    /**
     * Created with the default constructor, so it handles messages on the looper of the thread
     * that builds the fragment, in the order they were sent.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_TIMEOUT:
                    refreshData(false);
                    break;

                case MSG_UPDATE_TOTAL:
                    // An arg1 of 1 asks for the visible rows to be rebound; messages from
                    // sendEmptyMessage carry 0.
                    boolean nonzero = msg.arg1 == 1;

                    if (userInfo != null) {
                        adapter.setTotalAssets(userInfo.coinValue);
                        updateAssetsTitle();
                    }
                    if (nonzero)
                        listController.bindVisibleItems();
                    // Ends a swipe refresh once totals are in, whatever path sent the message.
                    if (mRefrshLayout.isRefreshing()) {
                        mRefrshLayout.setRefreshing(false);
                    }
                    break;
            }
        }
    };

    /**
     * The mode is stored even when there is no data yet, so data loaded later through
     * onEvent is sorted by it.
     */
    public void setSortMode(int mode) {
        this.sortMode = mode;
        updateSortIcons();

        // With no adapter or no rows yet, only the mode and the icons change.
        if (adapter == null || adapter.isDataEmpty())
            return;

        // Sorts a new list and hands it to the adapter in a single setData call.
        List<CoinInfo> newData = FormatUtils.copyList(adapter.getData());
        Logger.debug(getLogTag(), "tree before sort :" + sortMode);
        Collections.sort(newData, new CoinInfoComparator(sortMode));

        // Builds a name->ratio dump of the sorted order only for the debug log.
        StringBuilder sb = new StringBuilder();
        for (CoinInfo info : newData) {
            sb.append(info.name + "->" + info.ratio + "|");
        }
        Logger.debug(getLogTag(), "tree after sort :" + sb);
        adapter.setData(newData);
    }

    /**
     * Registered in onCreate and removed in onDestroy, so it is called only while the fragment
     * exists.
     */
    LifecycleListener lifecycleListener = new LifecycleListener() {

        @Override
        public void onStart() {
            // On start, the accounts page is loaded again and the login-required flag cleared.
            reloadPage();
            TickerManager.getInstance(activity.getApplicationContext()).setLoginRequired(false);
        }

        @Override
        public void onStop() {
            // On stop, all account data is dropped, the page load halted and the login flag set,
            // so no old figures remain when the app returns.
            userInfo = null;
            if (adapter != null)
                adapter.clearData();
            mWebView.stopLoading();
            mErrorView.setState(3);

            TickerManager.getInstance(activity.getApplicationContext()).setLoginRequired(true);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        LifecycleDispatcher.getInstance().register(lifecycleListener);
        SessionUtil.requireLogin(activity);

        // 16dp converted to pixels, the size every sort icon is drawn at.
        iconSize = FormatUtils.dpToPx(activity, 16.0F);
        iconTint = ContextCompat.getColor(activity, R.color.color_blue_text);
    }

    @Override
    public void reloadPage() {
        // Loads the accounts page and sets the error view to state 5, the same state refreshData
        // sets when isLoading is true.
        mWebView.loadUrl(NetworkHelper.accountsUrl);
        mErrorView.setState(5);
    }

    /**
     * refreshData(true) behaves like reloadPage; with false it only reloads the page.
     */
    public void refreshData(boolean isLoading){
        if(isLoading){
            mErrorView.setState(5);
        }
        mWebView.loadUrl(NetworkHelper.accountsUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the WebView's paused or resumed state in step with the fragment's.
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
        // Unregisters first so no lifecycle call reaches the released WebView. It then drops
        // pending total updates that would touch views, and detaches the WebView from the root.
        LifecycleDispatcher.getInstance().unregister(lifecycleListener);
        mWebView.release();
        handler.removeMessages(MSG_UPDATE_TOTAL);

        if(mRootView != null){
            mRootView.removeView(mWebView);
        }
    }

}
