/*
 * Hosts the four bottom-bar tabs as fragments inside one frame, swapping them with show and hide,
 * and owns the custom top bar whose controls change with the tab. onCreate binds the views and
 * wires the navigation. onPostCreate then builds the top bar, opens tab 0, binds the background
 * ticker service and sets up the web view, in that order. Ticker updates arrive through a service
 * callback and are forwarded on the UI thread to whichever fragment is in currentFragment, the
 * field nearly every handler reads. Tabs other than 0 need a login, and logout clears web data,
 * cookies, session and the user info held by TickerManager.
 */
package com.brilazo.cloundcoin;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.activitys.BaseActivity;
import com.brilazo.cloundcoin.activitys.LoginActivity;
import com.brilazo.cloundcoin.activitys.SortCoinActivity;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.util.Logger;
import com.brilazo.cloundcoin.util.NetworkHelper;
import com.brilazo.cloundcoin.util.SessionUtil;
import com.brilazo.cloundcoin.callback.OnDialogActionListener;
import com.brilazo.cloundcoin.callback.OnIndexChangeListener;
import com.brilazo.cloundcoin.cookie.CookieStore;
import com.brilazo.cloundcoin.data.Prefs;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.data.ViewUtil2;
import com.brilazo.cloundcoin.entiy.TickerInfo;
import com.brilazo.cloundcoin.fragments.AccountFragment;
import com.brilazo.cloundcoin.fragments.AssetsFragment;
import com.brilazo.cloundcoin.fragments.BaseFragment;
import com.brilazo.cloundcoin.fragments.HistoryFragment;
import com.brilazo.cloundcoin.fragments.MainFragment;
import com.brilazo.cloundcoin.menu.MenuItem;
import com.brilazo.cloundcoin.menu.PopupMenu;
import com.brilazo.cloundcoin.services.BackGroundService;
import com.brilazo.cloundcoin.services.GetDataCallback;
import com.brilazo.cloundcoin.services.RemoteBinder;
import com.brilazo.cloundcoin.view.HTML5WebView;
import com.brilazo.cloundcoin.view.navigation.CustomBottomNavigationView;
import com.brilazo.cloundcoin.view.navigation.OnNavigationClickListener;
import com.pridelin.update.UpdateDialogManager;

import java.util.List;

public class MainActivity extends BaseActivity implements OnIndexChangeListener,OnDialogActionListener {
    /**
     * Tags under which switchTab adds each tab's fragment and later finds it again, so each tab
     * keeps a single instance; the four values must stay distinct.
     */
    private String mainTag = "main";
    private String historyTag = "history";
    private String assetsTag = "assets";
    private String accountTag = "accout";
    /**
     * Progress dialog of the latest logout, kept in a field so a repeated logout or the web view's
     * sign-out handler can dismiss it.
     */
    private Dialog logoutDialog;

    @BindView(R.id.navigation)
    protected CustomBottomNavigationView mNavigationView;
    @BindView(R.id.webview)
    protected HTML5WebView mWebView;

    // 后台更新service
    private RemoteBinder backgroundBinder;
    // 当前显示的fragment
    private BaseFragment currentFragment;

    //更多  排序  顶部titleView
    private View moreView, choicePriceLayout;
    /**
     * These views, like moreView and choicePriceLayout, are looked up in initTopBar and stay null
     * until onPostCreate runs; editView starts disabled.
     */
    private TextView titleView, priceText, editView;

    //编辑模式  非编辑模式
    private boolean sortMode = false;
    /**
     * Drives the version check dialogs; created in onCreate, released and set to null in
     * onDestroy.
     */
    private UpdateDialogManager updateChecker;
    private PopupMenu moreMenu, choicePriceMenu;
    private boolean sortFlag = false;

    private void showPriceChoice(final View v) {
        // Any open price popup is closed first, so only one is on screen; a fresh one is then
        // built and anchored to v.
        if (choicePriceMenu != null && choicePriceMenu.isShowing()) {
            choicePriceMenu.dismiss();
        }

        final String[] choices = context.getResources().getStringArray(R.array.price_choice);
        PopupMenu.Builder builder = new PopupMenu.Builder(context);
        int color = ContextCompat.getColor(context, R.color.color_90_percent_white);
        // One item per entry of the price_choice array; only the entry equal to the text now in
        // priceText is coloured blue, marking the active choice.
        for (final String price : choices) {
            MenuItem item = new MenuItem(price);
            if (price.equals(priceText.getText().toString())){
                item.setTextColor(ContextCompat.getColor(context, R.color.color_blue_text));
            } else {
                item.setTextColor(color);
            }
            item.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A pick updates the label, the stored choice and, only while a MainFragment
                    // is current, that fragment, then closes the popup.
                    priceText.setText(price);
                    // Stored so initTopBar can restore the choice on the next launch.
                    Prefs.setPriceChoice(context, price);
                    if (currentFragment != null && (currentFragment instanceof MainFragment)) {
                        MainFragment f = (MainFragment) currentFragment;
                        f.setPriceChoice(price);
                    }
                    if (choicePriceMenu != null && choicePriceMenu.isShowing()) {
                        choicePriceMenu.dismiss();
                    }
                }
            });
            builder.addItem(item);
        }
        builder.setAnchorToEdge(false);
        builder.setOffsetBottom(1);
        builder.setOffsetX(FormatUtils.dpToPx(context, 8.0F));
        choicePriceMenu = builder.build();
        choicePriceMenu.setWidth(FormatUtils.dpToPx(context, 108.0F));
        choicePriceMenu.show(v);
    }

    /**
     * For the chosen index, reuses the fragment found under its tag or creates one under that tag.
     * It sets currentFragment, then looks up the other three tags and passes on only those already
     * created. initTopBar must have run first, because the top-bar views are used without null
     * checks.
     */
    private void switchTab(int index) {
        // One transaction carries every add, show and hide, so the whole tab change is applied
        // together at the single commit at the end.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = null;
        switch (index) {
            // Although listed first, default runs only for indexes other than 1, 2 and 3, so 0 and
            // any out-of-range index, e.g. 7, open the MainFragment tab with the price choice and
            // edit button visible.
            default:
                moreView.setVisibility(View.GONE);
                choicePriceLayout.setVisibility(View.VISIBLE);
                editView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.app_name);
                // A fragment found by its tag is shown again with its state kept; otherwise a new
                // one is added under the tag so later switches find it.
                fragment = fragmentManager.findFragmentByTag(mainTag);
                if (fragment != null){
                    transaction.show(fragment);
                } else {
                    fragment = MainFragment.newInstance();
                    transaction.add(R.id.frame_content, fragment, mainTag);
                }
                currentFragment = (BaseFragment) fragment;

                // The other tabs are hidden only if they exist; a tab never opened has no fragment
                // to hide.
                fragment = fragmentManager.findFragmentByTag(accountTag);
                if (fragment != null) {
                    transaction.hide(fragment);
                }

                fragment = fragmentManager.findFragmentByTag(assetsTag);
                if (fragment != null) {
                    transaction.hide(fragment);
                }
                fragment = fragmentManager.findFragmentByTag(historyTag);
                if (fragment != null) {
                    transaction.hide(fragment);
                }
                break;

            case 1:
                moreView.setVisibility(View.GONE);
                choicePriceLayout.setVisibility(View.GONE);
                editView.setVisibility(View.GONE);
                titleView.setText(R.string.app_name);

                fragment = fragmentManager.findFragmentByTag(historyTag);
                if (fragment != null) {
                    // A history fragment that already exists reloads its page when shown again; a
                    // newly added one is not asked to reload here.
                    transaction.show(fragment);
                    ((BaseFragment) fragment).reloadPage();
                } else {
                    fragment = HistoryFragment.newInstance();
                    transaction.add(R.id.frame_content, fragment, historyTag);
                }
                currentFragment = (BaseFragment) fragment;

                fragment = fragmentManager.findFragmentByTag(mainTag);
                if (fragment != null) {
                    transaction.hide(fragment);
                }
                fragment = fragmentManager.findFragmentByTag(accountTag);
                if (fragment != null) {
                    transaction.hide(fragment);
                }
                fragment = fragmentManager.findFragmentByTag(assetsTag);
                if (fragment != null) {
                    transaction.hide(fragment);
                }
                break;

            case 2:
                moreView.setVisibility(View.GONE);
                choicePriceLayout.setVisibility(View.GONE);
                editView.setVisibility(View.GONE);
                // The assets title starts as "--" until setTitleText replaces it.
                titleView.setText("--");
                boolean needRefresh = false;
                fragment = fragmentManager.findFragmentByTag(assetsTag);
                if (fragment != null) {
                    transaction.show(fragment);
                    // Only a reused assets fragment is refreshed and later retitled; a new one
                    // gets neither call here.
                    needRefresh = true;
                    ((AssetsFragment)fragment).refreshData(false);
                } else {
                    fragment = AssetsFragment.newInstance();
                    transaction.add(R.id.frame_content, fragment, assetsTag);
                }
                currentFragment = (BaseFragment) fragment;

                // This runs after currentFragment is assigned; setTitleText ignores titles unless
                // currentFragment is an AssetsFragment.
                if (needRefresh == true) {
                    ((AssetsFragment) fragment).updateAssetsTitle();
                }

                fragment = fragmentManager.findFragmentByTag(mainTag);
                if (fragment != null) {
                    transaction.hide(fragment);
                }
                fragment = fragmentManager.findFragmentByTag(accountTag);
                if (fragment != null) {
                    transaction.hide(fragment);
                }
                fragment = fragmentManager.findFragmentByTag(historyTag);
                if (fragment != null) {
                    transaction.hide(fragment);
                }
                break;

            // Only the account tab shows moreView (its logout menu); the other branches hide it.
            case 3:
                moreView.setVisibility(View.VISIBLE);
                choicePriceLayout.setVisibility(View.GONE);
                editView.setVisibility(View.GONE);

                titleView.setText(R.string.app_name);

                fragment = fragmentManager.findFragmentByTag(accountTag);
                if (fragment != null) {
                    // As on the history tab, an existing account fragment reloads its page when
                    // shown again.
                    transaction.show(fragment);
                    ((BaseFragment) fragment).reloadPage();
                } else {
                    fragment = AccountFragment.newInstance();
                    transaction.add(R.id.frame_content, fragment, accountTag);
                }
                currentFragment = (BaseFragment) fragment;


                fragment = fragmentManager.findFragmentByTag(mainTag);
                if (fragment != null) {
                    transaction.hide(fragment);
                }
                fragment = fragmentManager.findFragmentByTag(assetsTag);
                if (fragment != null) {
                    transaction.hide(fragment);
                }
                fragment = fragmentManager.findFragmentByTag(historyTag);
                if (fragment != null) {
                    transaction.hide(fragment);
                }
                break;
        }
        // commit schedules the transaction instead of running it at once, as FragmentTransaction
        // does; currentFragment and the top bar are already updated by this point.
        transaction.commit();
    }

    /**
     * Runs once: the first-start flag in Prefs is cleared before the logout, so the app starts
     * logged out on that launch and later launches skip this.
     */
    private void handleFirstLaunch() {
        if (Prefs.isFirstStart(context)) {
            Prefs.setFirstStart(context, false);
            SessionUtil.logout(this.context);
        }
    }

    /**
     * Inflates the custom bar layout into the toolbar, caches its views and wires the more, edit
     * and price controls; priceText starts from the choice stored in Prefs.
     */
    private void initTopBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        View tabView = View.inflate(context, R.layout.actionbar_main_layout, null);
        moreView = tabView.findViewById(R.id.lin_more);
        titleView = (TextView) tabView.findViewById(R.id.tv_title);
        priceText = (TextView)tabView.findViewById(R.id.tv_choice_price);
        choicePriceLayout = tabView.findViewById(R.id.lin_choice_price);
        editView = (TextView)tabView.findViewById(R.id.tv_edit);
        // Stays disabled until tickerListener receives a non-empty ticker list, so the edit button
        // takes no taps while no coins are loaded.
        editView.setEnabled(false);
        ViewUtil2.setBackgroundStyle(tabView, R.id.img_more, R.raw.ic_more_24px,
                ContextCompat.getColor(context, R.color.color_90_percent_white), FormatUtils.dpToPx(context, 24.0F));
        titleView.setText(R.string.app_name);

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps unless the account fragment is current.
                if ((currentFragment != null) && (currentFragment instanceof AccountFragment)) {
                    MainActivity.this.showMoreMenu();
                }
            }
        });

        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In sort mode a tap leaves it by calling setSortMode(-1) on the MainFragment;
                // otherwise it opens SortCoinActivity. sortMode itself changes only in
                // onSortChanged.
                if (sortMode) {
                    if ((currentFragment!=null) && (currentFragment instanceof MainFragment)) {
                        MainFragment mainFragment = (MainFragment) currentFragment;
                        mainFragment.setSortMode(-1);
                    }
                } else {
                    SortCoinActivity.start(MainActivity.this);
                }
            }
        });

        //把自义定的ActionbBar布局设置到原来的toolBar中去
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar set a few lines above, so it is not null here.
        actionBar.setCustomView(tabView);
        // setDisplayOptions replaces all display flags, so with DISPLAY_SHOW_CUSTOM alone only
        // tabView is shown, without the default title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ViewUtil2.setBackgroundStyle(tabView, R.id.img_choice_price, R.raw.ic_nosort_16px,
                ContextCompat.getColor(context, R.color.color_70_percent_white), FormatUtils.dpToPx(context, 16.0F));

        priceText.setText(Prefs.getPriceChoice(this.context));
        choicePriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.showPriceChoice(v);
            }
        });
    }

    /**
     * Adds the tabs in the order switchTab's indexes follow: 0 main, 1 history, 2 assets, 3
     * account; adding them in another order would open the wrong fragments.
     */
    private void initNavigation() {
        int selecColor = ContextCompat.getColor(context, R.color.color_select_color);
        int unSelecColor = ContextCompat.getColor(context, R.color.color_un_select_color);
        mNavigationView.addItem("行情", R.raw.ic_quotes_24px, selecColor, unSelecColor);
        mNavigationView.addItem("流水", R.raw.ic_water_24px, selecColor, unSelecColor);
        mNavigationView.addItem("资产", R.raw.ic_assets_24px, selecColor, unSelecColor);
        mNavigationView.addItem("账户", R.raw.ic_mine_24px, selecColor, unSelecColor);
        mNavigationView.setOnNavavigationClick(new OnNavigationClickListener() {
            @Override
            public void onTabSelected(int index) {
                MainActivity.this.switchTab(index);
            }

            @Override
            public void onTabReselected(int index) {

            }

            @Override
            public boolean onTabIntercept(int index) {
                // Index 0 is open without a login; for any other index while logged out the tap
                // starts LoginActivity and returns true, e.g. index 2 with no session opens login,
                // while a logged-in tap returns false.
                if (index > 0) {
                    if (SessionUtil.isLoggedIn(MainActivity.this.context) == false) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this.context, LoginActivity.class);
                        MainActivity.this.context.startActivity(intent);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; backgroundBinder stays null until
     * onServiceConnected, and tickerListener, refreshTickers and refreshOpenClosePrice check for
     * that.
     */
    private void bindBackgroundService() {
        Intent intent = new Intent(BackGroundService.ACTION_NEW_DATA);
        intent.setClass(getBaseContext(), BackGroundService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast and tickerListener registered as soon as the connection is made;
            // a RemoteException from registering is only printed.
            backgroundBinder = (RemoteBinder) service;
            try {
                backgroundBinder.registerCallback(tickerListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Called by the service with a status code; it returns early until both a fragment and the
     * binder exist, and otherwise hands the current tickers to the current fragment on the UI
     * thread, where view and fragment calls belong.
     */
    GetDataCallback tickerListener = new GetDataCallback.Stub() {
        @Override
        public void onStatus(final int status) {
            if (currentFragment == null || backgroundBinder == null) {
                return;
            }
            // MainFragment gets both the status and the list through showResult; every other tab
            // gets only the tickers through onTickerUpdate.
            if (currentFragment instanceof MainFragment) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<TickerInfo> mTickerList = backgroundBinder.getTickers();

                            // Enables the edit button on the first non-empty list; later lists,
                            // even empty ones, leave it enabled.
                            if (editView.isEnabled() == false) {
                                if (mTickerList.isEmpty() == false) {
                                    editView.setEnabled(true);
                                }
                            }

                            // currentFragment is checked again inside the runnable because the tab
                            // can change between posting and running it.
                            if ((currentFragment != null) && (currentFragment instanceof MainFragment)) {
                                MainFragment f = (MainFragment) currentFragment;
                                f.showResult(status, mTickerList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (currentFragment instanceof BaseFragment) {
                // Captured when posted, so the tickers go to the fragment that was current then,
                // even if the tab changes before the runnable runs.
                final BaseFragment f = currentFragment;
                // On the UI thread too, where the tab's page answers change the same user info.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            f.onTickerUpdate(backgroundBinder.getTickers());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before initNavigation, which uses the bound mNavigationView.
        ButterKnife.bind(this);
        initNavigation();
        updateChecker = new UpdateDialogManager(this); //检测版本信息
        // A silent version check at startup; the account tab's check-update row passes true for a
        // check that shows the checking dialog and tells when there is nothing newer.
        this.setUpdateCheck(false);
    }

    @Override
    public void setTitleText(CharSequence title) {
        // Titles are taken only on the assets tab; on other tabs, or before any tab is open, the
        // call does nothing.
        if (currentFragment != null) {
            if (currentFragment instanceof AssetsFragment) {
                titleView.setText(title);
            }
        }
    }

    @Override
    public void onSortChanged(boolean edit) {
        // editView is null until initTopBar runs, so an earlier call changes neither the label nor
        // sortMode; e.g. onSortChanged(true) after setup shows the cancel-sort label and makes the
        // next edit tap call setSortMode(-1).
        if (editView != null) {
            if (edit) {
                editView.setText("取消排序");
            } else {
                editView.setText("编辑");
            }
            sortMode = edit;
        }
    }

    @Override
    public void onIndexChanged(int index) {
        // Switches the tab as a tap on the bottom bar would, when a fragment changes the index itself.
        mNavigationView.setSelecItem(index);
    }

    /**
     * force goes straight to checkVersion; this works only between onCreate and onDestroy, while
     * updateChecker is set.
     */
    public void setUpdateCheck(boolean force) {
        updateChecker.checkVersion(force);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the update manager, then unbinds the connection bound in onPostCreate and
        // clears the shared TickerManager data.
        if (updateChecker != null) {
            updateChecker.release();
            updateChecker = null;
        }
        unbindService(serviceConnection);
        TickerManager.getInstance(this.getApplicationContext()).clear();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // setToolbarEnabled(false) runs before super.onPostCreate; the steps after it keep a fixed
        // order, with the top bar built before the first switchTab.
        setToolbarEnabled(false);
        super.onPostCreate(savedInstanceState);
        initTopBar();

        //执行对应的标签切换
        switchTab(0);
        //绑定更新的服务
        bindBackgroundService();
        initWebView();
        // Runs last, so any first-start logout happens with tab 0 already showing.
        handleFirstLaunch();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // Only request code 1 is handled and only its first result checked; an empty
                // result array, as a cancelled request gives, counts as denied and shows the
                // toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.log("TAG", "tree this is 授权成功");
                } else {
                    Toast.makeText(context, "请授相关访问权限", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void refreshTickers() {
        // Does nothing until the service is connected; a RemoteException is only printed.
        if (backgroundBinder != null) {
            try {
                backgroundBinder.refresh();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void refreshOpenClosePrice() {
        // Same guard as refreshTickers: nothing happens while backgroundBinder is null.
        if (backgroundBinder != null) {
            try {
                backgroundBinder.refreshOpenClosePrice();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a one-item popup below moreView, 178 dp wide, whose item first closes the popup and
     * then calls logout.
     */
    private void showMoreMenu() {
        MenuItem item = new MenuItem("退出登陆");
        item.setTextColor(ContextCompat.getColor(context, R.color.color_90_percent_white));
        item.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.this.moreMenu != null) {
                    MainActivity.this.moreMenu.dismiss();
                }
                MainActivity.this.logout();
            }
        });

        moreMenu = new PopupMenu.Builder(context)
                .addItem(item)
                .setBackgroundRes(R.drawable.bg_drop_down_brown)
                .setOffsetBottom(1)
                .setAnchorToEdge(false)
                .build();
        moreMenu.setWidth(FormatUtils.dpToPx(context, 178.0F));
        moreMenu.show(moreView);
    }

    public void logout() {
        // A dialog left from an earlier logout is dismissed before a new one replaces it in
        // logoutDialog.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
        }
        // The dialog is shown here and dismissed at the end of this same call, after web data,
        // cookies, session and TickerManager user info are cleared.
        logoutDialog = ViewUtil2.createProgressDialog(context, "正在退出...");
        logoutDialog.show();
        mWebView.clearAllData();

        //清理session。。。
        CookieStore.getInstance(context).clearCookies();
        SessionUtil.logout(context);
        TickerManager.getInstance(context.getApplicationContext()).clearUserInfo();
        logoutDialog.dismiss();
    }

    private void initWebView() {
        // Watches finished page loads to clear local login state when the web view reaches the
        // sign-out page or the base URL.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.log("TGA", "tree onPagefinsh:" + url);
                // 登录页和账户页不处理，退出页加载完后清理本地登录状态
                if (NetworkHelper.signinUrl.equals(url)) {
                } else if (NetworkHelper.accountsUrl.equalsIgnoreCase(url)) {
                } else if (NetworkHelper.signoutUrl.equalsIgnoreCase(url)) {
                    if (logoutDialog != null && logoutDialog.isShowing()) {
                        logoutDialog.dismiss();
                    }
                    //清理session。。。
                    CookieStore.getInstance(context).clearCookies();
                    SessionUtil.logout(context);
                    mWebView.loadUrl(NetworkHelper.blankUrl);
                    mWebView.stopLoading();
                    Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show();
                } else if (NetworkHelper.baseUrl.equalsIgnoreCase(url)) {
                    if (logoutDialog != null && logoutDialog.isShowing()) {
                        logoutDialog.dismiss();
                    }
                    CookieStore.getInstance(context).clearCookies();
                    SessionUtil.logout(context);
                    mWebView.loadUrl(NetworkHelper.blankUrl);
                    mWebView.stopLoading();
                    Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The error goes to super and is logged; no login state changes.
                super.onReceivedError(view, request, error);
                Logger.log("TAG", "treee onReceiverError");
            }
        });
    }

    //pagerAdapter数据适配器
    FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 follow the bottom-bar order, and default maps position 3 and every
            // higher one to a new AccountFragment.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = MainFragment.newInstance();
                    break;
                case 1:
                    fragment = HistoryFragment.newInstance();
                    break;
                case 2:
                    fragment = AssetsFragment.newInstance();
                    break;
                default:
                    fragment = AccountFragment.newInstance();
            }
            return fragment;
        }
    };
}
