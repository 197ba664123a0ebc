/*
 * Shows the user's account header and coin holdings, and keeps them fresh from a web account page
 * and from ticker updates. initViews shows any cached UserInfo at once, then a HookWebView loads
 * the accounts URL. When that page finishes, onPageFinished injects the account script. JSON sent
 * back through the wst JavaScript interface reaches onEvent, which parses it and fills the list.
 * Header redraws and page reloads go through the handler. A lifecycle listener registered in
 * onCreate reloads this state on onStart and wipes it on onStop.
 */
package com.brilazo.cloundcoin.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.MainActivity;
import com.brilazo.cloundcoin.activitys.LoginActivity;
import com.brilazo.cloundcoin.adapter.AccountAdapter;
import com.brilazo.cloundcoin.util.AppConfig;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.util.Logger;
import com.brilazo.cloundcoin.util.NetworkHelper;
import com.brilazo.cloundcoin.util.SessionUtil;
import com.brilazo.cloundcoin.callback.OnDialogActionListener;
import com.brilazo.cloundcoin.callback.OnIndexChangeListener;
import com.brilazo.cloundcoin.data.JsScripts;
import com.brilazo.cloundcoin.data.PagedListController;
import com.brilazo.cloundcoin.data.Prefs;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.dialog.DelayPickDialog;
import com.brilazo.cloundcoin.event.LifecycleDispatcher;
import com.brilazo.cloundcoin.event.LifecycleListener;
import com.brilazo.cloundcoin.entiy.TickerInfo;
import com.brilazo.cloundcoin.entiy.UserInfo;
import com.brilazo.cloundcoin.view.ErrorView;
import com.brilazo.cloundcoin.view.HookWebView;

import java.util.List;

public class AccountFragment extends BaseFragment
{


    @BindView(R.id.tv_name)
    TextView mUserNameView;

    @BindView(R.id.tv_total_money)
    TextView mTotalMoneyView;

    @BindView(R.id.tv_money)
    TextView mAvailableMoneyView;

    @BindView(R.id.tv_freeze_money)
    TextView mFreezeMoney;


    @BindView(R.id.tv_assets_money)
    TextView assetsMoneyView;

    @BindView(R.id.listview)
    RecyclerView mListView;

    @BindView(R.id.webview)
    HookWebView mWebView;

    @BindView(R.id.rl_total_money)
    View mTotalMoneyParentView;

    @BindView(R.id.error_view)
    ErrorView mErrorView;

    @BindView(R.id.rl_login)
    View mLoginView;

    @BindView(R.id.tv_un_login)
    TextView mUnLogin;

    @BindView(R.id.tv_email)
    TextView mEmailView;

    @BindView(R.id.set_refresh_delayed)
    View mSetDelayed;

    @BindView(R.id.refresh_delayed)
    TextView mTvDelayed;

    @BindView(R.id.tv_version)
    TextView mTvVersion;

    @BindView(R.id.rl_check_update)
    View mCheckUpdate;

    @BindView(R.id.rl_logout)
    View mLogout;

    private AccountAdapter adapter;

    private PagedListController listController;

    private LinearLayoutManager layoutManager;

    /**
     * Can be the same object TickerManager returns, so fromJson and calculateTotals also change
     * that shared instance.
     */
    private UserInfo userInfo;

    /**
     * Stays null when the host activity does not implement the listener interface, so every use
     * checks for null first.
     */
    private OnIndexChangeListener tabCallback;

    /**
     * Same rule as tabCallback: null unless the host implements OnDialogActionListener.
     */
    private OnDialogActionListener refreshCallback;

    private boolean attached;

    /**
     * Set by onStop and cleared by onStart or when the accounts page finishes loading.
     */
    private boolean loggedOut;

    @BindView(R.id.rl_root)
    protected ViewGroup mRootView;

    public static AccountFragment newInstance()
    {
        return new AccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        attached = true;

        if (context instanceof OnIndexChangeListener)
        {
            tabCallback = ((OnIndexChangeListener) context);
        }

        if (context instanceof OnDialogActionListener)
        {
            refreshCallback = ((OnDialogActionListener) context);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {

        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        SessionUtil.requireLogin(activity);

        initViews();
    }

    private void initViews()
    {

        adapter = new AccountAdapter(activity, mListView);
        layoutManager = new LinearLayoutManager(activity);

        listController = new PagedListController<>(getActivity(), mListView, layoutManager, adapter, mErrorView);
        listController.setLoadListener(this);

        mListView.setAdapter(adapter);

        listController.addDivider();

        // State 10 is shown first. It is replaced by state 5 only in the logged-in case, just
        // before the page load starts.
        mErrorView.setState(10);

        // The account page is loaded only when isLoggedIn returns true. updateUserInfo uses the
        // same condition to show the user layout.
        if (SessionUtil.isLoggedIn(activity))
        {
            mErrorView.setState(5);

            reloadPage();
        }

        mWebView.tag = getLogTag();
        // JavascriptInterface methods are called on a WebView background thread, not the UI
        // thread. getJson hands the JSON to the UI thread; error posts to the handler.
        mWebView.addJavascriptInterface(new Object()
        {
            // Reached from page script through the object registered under the name wst. It
            // re-posts to the UI thread because onEvent touches views and the list controller.
            @JavascriptInterface
            public void getJson(final String json)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onEvent(json,true,getLogTag());
                    }
                });
            }

            @JavascriptInterface
            public void error()
            {
                Logger.log(getLogTag(),"tree account js 出错了");

                // A script failure schedules a reload of the accounts page after 5 seconds through
                // handler message 2. If the fragment is destroyed first, onDestroy removes that
                // pending message.
                handler.sendEmptyMessageDelayed(2, 5000);
            }
        }, "wst");

        mUnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LoginActivity.start(activity);
            }
        });

        // Shows the last known user data right away, so the header and list are filled before the
        // web page reports fresh JSON.
        userInfo = TickerManager.getInstance(activity.getApplicationContext()).getUserInfo();

        if (userInfo != null)
        {
            updateUserInfo(userInfo);

            if (!userInfo.coins.isEmpty())
            {
                listController.onDataLoaded(FormatUtils.copyList(userInfo.coins), true, false);
            }
        }
        else
        {
            // With null tickers calculateTotals returns at once, so this only posts message 1 to
            // draw the placeholder header. If the adapter has no data yet, it does nothing.
            onTickerUpdate(null);
        }

        mWebView.setOnPageFinedListens(this);

        mTotalMoneyParentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (tabCallback != null)
                {
                    // Asks the host to switch to tab index 2.
                    tabCallback.onIndexChanged(2);
                }
            }
        });

        // The delay is stored in milliseconds and shown in whole seconds, so 5000 shows as "5秒"
        // and 1500 would show as "1秒".
        mTvDelayed.setText((AppConfig.getRefreshDelay(activity) / 1000 + "秒"));
        mSetDelayed.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The current delay is passed into the dialog, and the chosen index comes back
                // through onSelected.
                new DelayPickDialog(activity, new DelayPickDialog.OnDelaySelectedListener()
                {
                    @Override
                    public void onSelected(int index)
                    {
                        // Dialog indices 1–5 map to 3, 5, 10, 30 and 60 s. Any other index leaves
                        // the delay unchanged, but refreshTickers still runs.
                        switch (index)
                        {
                            case 1://3秒
                                AppConfig.setRefreshDelay(activity, 3000);
                                mTvDelayed.setText("3秒");
                                break;

                            case 2:
                                AppConfig.setRefreshDelay(activity, 5000);
                                mTvDelayed.setText("5秒");
                                break;

                            case 3:
                                AppConfig.setRefreshDelay(activity, 10000);
                                mTvDelayed.setText("10秒");
                                break;

                            case 4:
                                AppConfig.setRefreshDelay(activity, 30000);
                                mTvDelayed.setText("30秒");
                                break;

                            case 5:
                                AppConfig.setRefreshDelay(activity, 60000);
                                mTvDelayed.setText("60秒");
                                break;

                            default:
                                break;
                        }

                        // Runs after any selection, even an index that changed nothing, so the
                        // host reapplies whatever delay is now stored.
                        if (refreshCallback != null)
                        {
                            refreshCallback.refreshTickers();
                        }
                    }
                }, AppConfig.getRefreshDelay(activity))

                        .show();
            }
        });

        // This click handler and the logout one both cast the host to MainActivity, so this
        // fragment works only inside that activity.
        mCheckUpdate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MainActivity) getActivity()).setUpdateCheck(true);
            }
        });

        mLogout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MainActivity) getActivity()).logout();

                // Runs after logout so the next app start does not sign in again automatically.
                Prefs.setAutoLogin(activity, false);
            }
        });

        // Falls back to "1.0" if the app's own package cannot be looked up.
        String vesion = "1.0";
        try
        {
            PackageManager pm = activity.getPackageManager();
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);

            vesion = info.versionName;

        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        mTvVersion.setText("v" + vesion);

        // Overrides the visibility updateUserInfo set above. The next updateUserInfo call (handler
        // message 1) sets it again from isLoggedIn.
        mLogout.setVisibility(View.GONE);
    }

    /**
     * Called from getJson on the UI thread.
     */
    @Override
    public void onEvent(String json, boolean isOnUI, Object data)
    {

        // Runs on the UI thread and mutates the instance shared through TickerManager.
        userInfo = UserInfo.fromJson(activity, json);

        // The header redraw is queued on the handler, while the list below is loaded straight
        // away.
        handler.sendEmptyMessage(1);

        listController.onDataLoaded(FormatUtils.copyList(userInfo.coins), true, false);

    }

    /**
     * Reprices the coin objects the adapter already holds and recomputes the user's totals, then
     * stores userInfo back into TickerManager. Returns early while the adapter or its data is
     * still missing.
     */
    @Override
    public void onTickerUpdate(List<TickerInfo> tickers)
    {

        if (adapter == null || adapter.getData() == null)
        {
            return;
        }

        UserInfo.calculateTotals(tickers, adapter.getData(), userInfo);

        if (userInfo != null)
        {
            TickerManager.getInstance(getContext().getApplicationContext()).setUserInfo(userInfo);
        }

        // arg1 set to 1 makes message 1 also rebind the visible rows so new prices appear; the
        // handler never reads arg2.
        handler.sendMessage(Message.obtain(handler, 1, 1, -1));
    }

    /**
     * A null userInfo shows "--" in every field. The login block is still visible when isLoggedIn
     * is true; otherwise the not-logged-in prompt is visible.
     */
    private void updateUserInfo(UserInfo userInfo)
    {

        Logger.log(getLogTag(),"tree user info==null:"+(userInfo==null)+" isLogin:"+ TickerManager.getInstance(activity.getApplicationContext()).isLoginRequired());
        if (userInfo == null)
        {

            if (SessionUtil.isLoggedIn(activity))
            {
                mLoginView.setVisibility(View.VISIBLE);
                mUnLogin.setVisibility(View.INVISIBLE);
            }
            else
            {
                mLoginView.setVisibility(View.INVISIBLE);
                mUnLogin.setVisibility(View.VISIBLE);
            }

            mEmailView.setText("--");
            mUserNameView.setText("--");

            mTotalMoneyView.setText("--");
            mFreezeMoney.setText("--");
            mAvailableMoneyView.setText("--");
            assetsMoneyView.setText("--");

        }
        else
        {

            mUnLogin.setVisibility(View.INVISIBLE);
            mLoginView.setVisibility(View.VISIBLE);

            mEmailView.setText(userInfo.email);
            assetsMoneyView.setText(FormatUtils.formatTwoFixed(userInfo.coinValue));

            mUserNameView.setText(userInfo.username);

            mTotalMoneyView.setText(FormatUtils.formatTwoFixed(userInfo.totalAssets));

            mFreezeMoney.setText(FormatUtils.formatPrice(userInfo.frozen));

            mAvailableMoneyView.setText(FormatUtils.formatTwoFixed(userInfo.total));
        }

        // The logout row's visibility depends only on isLoggedIn, not on whether user data is
        // present.
        if (SessionUtil.isLoggedIn(activity))
        {
            mLogout.setVisibility(View.VISIBLE);
        }
        else
        {
            mLogout.setVisibility(View.GONE);
        }
    }


    /**
     * Message 1 redraws the header from the userInfo field as it is when the message is handled,
     * not when it was posted. Message 2 reloads the accounts page.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {

                case 1:
                    updateUserInfo(userInfo);
                    if (msg.arg1 == 1)
                    {
                        listController.bindVisibleItems();
                    }
                    break;


                // Checks for null because this message can arrive 5 seconds after a script error.
                case 2:
                    if (mWebView!=null)
                    {
                        mWebView.loadUrl(NetworkHelper.accountsUrl);
                    }
                    break;
            }
        }
    };


    /**
     * The sign-in and blank URLs are ignored. The accounts URL triggers the account script and
     * marks the session as not needing login. Every other URL only resets the page-finished flag.
     */
    @Override
    public void onPageFinished(String url)
    {

        if (NetworkHelper.signinUrl.equals(url) || NetworkHelper.blankUrl.equals(url))
        {

        }
        else
        {

            Logger.log(getLogTag(),"tree onPagefinsh:" + url + " -->:" + mWebView.getCanRunonPageFinished());

            if (NetworkHelper.signinUrl.equals(url))
            {
                LoginActivity.start(activity);

                if (!loggedOut)
                {
                    updateUserInfo(null);
                }
                loggedOut = true;

                TickerManager.getInstance(activity.getApplicationContext()).setLoginRequired(true);
            }
            else if (NetworkHelper.accountsUrl.equalsIgnoreCase(url))
            {
                Logger.log(getLogTag(),"tree js:" +JsScripts.accountInfoScript());

                Logger.log("TAG", "tree 开始加载我的账户");
                // Runs the account script on the loaded page; in this class the resulting JSON
                // comes in only through the wst interface's getJson.
                mWebView.executeJs(JsScripts.accountInfoScript());

                loggedOut = false;

                TickerManager.getInstance(activity.getApplicationContext()).setLoginRequired(false);
            }

            Logger.log(getLogTag(),"tree 设置为 setCanRunOnPageFinished false");
            // onStop sets this flag back to true.
            mWebView.setCanRunOnPageFinished(false);
        }
    }

    /**
     * Handled like a logout: login required, placeholders shown, loading stopped, login screen
     * opened.
     */
    @Override
    public void onLoginRequired()
    {
        // Sets the flag before the views and page change, so other readers of TickerManager see
        // that login is required.
        TickerManager.getInstance(activity.getApplicationContext()).setLoginRequired(true);
        updateUserInfo(null);
        mWebView.stopLoading();
        mErrorView.setState(10);
        LoginActivity.start(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the listener lives exactly as long as
        // the fragment.
        LifecycleDispatcher.getInstance().register(loginListener);
    }

    /**
     * onStart rebuilds the page state from scratch. onStop wipes user data both here and in
     * TickerManager.
     */
    LifecycleListener loginListener = new LifecycleListener()
    {
        @Override
        public void onStart()
        {
            loggedOut = false;
            TickerManager.getInstance(activity.getApplicationContext()).setLoginRequired(false);

            mWebView.stopLoading();
            // Loads the blank page before reloadPage. onPageFinished ignores the blank URL, so
            // only the accounts page load triggers the script.
            mWebView.loadUrl(NetworkHelper.blankUrl);

            reloadPage();

            // Shows placeholders until the reloaded page sends fresh JSON through onEvent.
            updateUserInfo(null);

            Logger.log(getLogTag(),"tree 登陆成功开始刷新====>");
        }

        @Override
        public void onStop()
        {
            Logger.log("TAG", "tree 退出登陆");
            loggedOut = true;
            TickerManager.getInstance(activity.getApplicationContext()).setLoginRequired(true);
            // Clears the user data here and in TickerManager, so the next fromJson call creates a
            // fresh UserInfo and no old totals remain.
            userInfo = null;

            TickerManager.getInstance(activity.getApplicationContext()).setUserInfo(null);


            mWebView.stopLoading();
            mWebView.loadUrl(NetworkHelper.blankUrl);

            updateUserInfo(null);
            if (adapter != null)
            {
                adapter.clearData();
            }

            // Turns page-finished handling back on for the next load.
            mWebView.setCanRunOnPageFinished(true);
        }
    };

    /**
     * Used by initViews, by onStart and by the list controller's load listener.
     */
    @Override
    public void reloadPage()
    {
        Logger.log(getLogTag(),"tree 加载url："+NetworkHelper.accountsUrl);
        mWebView.loadUrl(NetworkHelper.accountsUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the WebView's pause and resume in step with the fragment's own lifecycle.
        mWebView.resumeWebView();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.pauseWebView();
    }

    /**
     * Removes pending messages 1 and 2 after releasing the WebView, so no queued redraw or reload
     * touches released views. Detaches the WebView from the root only if the root was bound.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LifecycleDispatcher.getInstance().unregister(loginListener);

        mWebView.release();

        handler.removeMessages(2);
        handler.removeMessages(1);
        if (mRootView != null)
        {
            mRootView.removeView(mWebView);
        }
    }

}
