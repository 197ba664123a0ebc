/*
 * Before each test, starts MainActivity against the exchange from StandInExchange.start(), logs in
 * and shows tab 3 through TabsTestSupport. The tests then hand the account page's JSON to the
 * WebView bridge as the injected script would. They check the user and money fields, the
 * update-check service intent, the jump to the assets tab, the refresh-delay dialog and its effect
 * on the polling service, and that a bridge call is applied only on the main looper. close()
 * destroys the activity and stops the exchange after every test.
 */
package com.brilazo.cloundcoin.fragments;

import static com.brilazo.cloundcoin.fragments.TabsTestSupport.callWst;
import static com.brilazo.cloundcoin.fragments.TabsTestSupport.lastScript;
import static com.brilazo.cloundcoin.fragments.TabsTestSupport.pageLoaded;
import static com.brilazo.cloundcoin.fragments.TabsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.MainActivity;
import com.brilazo.cloundcoin.data.JsScripts;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.util.AppConfig;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.util.NetworkHelper;
import com.pridelin.update.UpdateVersionService;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInExchange;
import standin.StartApp;

/** The 账户 tab: the user and the totals from the account page, and its rows. */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    /**
     * Started fresh in each setup and stopped in close(); the tests read prices and users from it.
     */
    private StandInExchange exchange;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AccountFragment account;
    private View view;

    @Before
    public void openAccountLoggedIn() throws Exception {
        exchange = StandInExchange.start();
        controller = TabsTestSupport.startMain(exchange);
        activity = controller.get();
        TabsTestSupport.logIn(activity);
        // The tab is opened by index 3 and looked up under the tag "accout", spelled as the app
        // registers it.
        account = TabsTestSupport.openTab(activity, 3, "accout");
        view = account.getView();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        exchange.stop();
    }

    @Test
    public void showsTheUserAndTotalsAndItsRowsCheckForUpdatesAndOpenTheAssetsTab() throws Exception {
        StandInExchange.User alice = exchange.users().get(0);
        WebView webView = view.findViewById(R.id.webview);
        // Opening the tab loads the accounts URL. Only after pageLoaded reports it finished is the
        // account script injected.
        assertEquals(NetworkHelper.accountsUrl, shadowOf(webView).getLastLoadedUrl());
        pageLoaded(webView, NetworkHelper.accountsUrl);
        assertEquals(JsScripts.accountInfoScript(), lastScript(webView));
        // getJson gets what the page script would send: user fields, frozen and total money, and a
        // list of coins each with an amount and a frozen part.
        callWst(webView, "getJson", "{\"email\":\"" + alice.email + "\",\"code\":\"A7\",\"username\":\"" + alice.name
                + "\",\"freeze\":120.5,\"total\":5000,\"list\":[{\"name\":\"BTC\",\"value\":0.1,\"freeze\":0.05},"
                + "{\"name\":\"ETH\",\"value\":3,\"freeze\":0}]}");

        // Coins valued at the stand-in's last prices, in the app's float arithmetic.
        float coins = (float) exchange.ticker("btc")[4] * 0.1f + (float) exchange.ticker("eth")[4] * 3f;
        assertEquals(alice.name, text(R.id.tv_name));
        assertEquals(alice.email, text(R.id.tv_email));
        // The total adds the JSON's total of 5000 to the coins' value. The plain money field shows
        // 5000 in two decimals, while the frozen money is shown as the JSON gave it.
        assertEquals(FormatUtils.formatTwoFixed(5000 + coins), text(R.id.tv_total_money));
        assertEquals("5000.00", text(R.id.tv_money));
        assertEquals("120.5", text(R.id.tv_freeze_money));
        assertEquals(FormatUtils.formatTwoFixed(coins), text(R.id.tv_assets_money));
        assertEquals("v" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName,
                text(R.id.tv_version));

        // Services started during startup are cleared, so the next started service is the one this
        // click asks for.
        shadowOf(activity.getApplication()).clearStartedServices();
        view.findViewById(R.id.rl_check_update).performClick();
        Intent check = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("com_pridelin_cloundcoin_check_app_version_action", check.getAction());
        assertEquals(UpdateVersionService.class.getName(), check.getComponent().getClassName());
        // The intent carries _type 2; 0 is only the default returned when the extra is missing.
        assertEquals(2, check.getIntExtra("_type", 0));

        view.findViewById(R.id.rl_total_money).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The assets fragment is found by its tag and must be visible, with the account fragment
        // hidden behind it.
        AssetsFragment assets = (AssetsFragment) activity.getSupportFragmentManager().findFragmentByTag("assets");
        assertTrue(assets.isVisible());
        assertTrue(account.isHidden());
        ViewGroup bar = activity.findViewById(R.id.navigation);
        // Only the 资产 title is drawn in the selected colour.
        assertEquals(Arrays.asList("资产"), titlesIn(bar, ContextCompat.getColor(activity, R.color.color_select_color)));
        // The title shows only the coins' value, without the JSON total, and the frozen money in
        // two decimals, 120.50.
        assertEquals("总资产:" + FormatUtils.formatTwoFixed(coins) + " 冻结:120.50",
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theRefreshDelayPickedIsShownKeptAndTheServicePollsAtIt() throws Exception {
        // Five seconds is what the tab shows before any pick.
        assertEquals("5秒", text(R.id.refresh_delayed));
        view.findViewById(R.id.set_refresh_delayed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View rows = dialog.getWindow().getDecorView();
        // The dialog lists five choices, empty texts left out; only the icon of the second, the
        // current five seconds, is visible.
        assertEquals(Arrays.asList("3秒", "5秒", "10秒", "30秒", "60秒"), nonEmpty(StartApp.texts(rows)));
        int[] icons = {R.id.icon_1, R.id.icon_2, R.id.icon_3, R.id.icon_4, R.id.icon_5};
        for (int i = 0; i < icons.length; i++) {
            assertEquals("icon " + (i + 1), i == 1, rows.findViewById(icons[i]).getVisibility() == View.VISIBLE);
        }

        // A snapshot of the exchange's ticker state, which changes with each poll it answers.
        String before = served();
        // item_1 is the three-second choice; picking it closes the dialog, updates the label and
        // stores 3000 ms.
        rows.findViewById(R.id.item_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("3秒", text(R.id.refresh_delayed));
        assertEquals(3000, AppConfig.getRefreshDelay(activity));

        // The pick asks the service to poll now, and then every 3 s.
        assertTrue(waitFor(() -> !before.equals(served()), 10000));
        String first = served();
        // Advancing the main looper 2900 ms, short of 3000, must bring no poll: the 1 s wait has
        // to end with no change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(waitFor(() -> !first.equals(served()), 1000));
        // Another 200 ms brings the clock to 3100 ms, past the delay, so the next poll must come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(waitFor(() -> !first.equals(served()), 10000));
    }

    @Test
    public void thePagesAnswerIsTakenInOnTheMainThreadNotTheBridgeThread() throws Exception {
        WebView webView = view.findViewById(R.id.webview);
        pageLoaded(webView, NetworkHelper.accountsUrl);
        // The call comes from another thread, as the WebView bridge delivers it.
        TabsTestSupport.callWstOnBridgeThread(webView, "getJson",
                "{\"email\":\"a@example.com\",\"username\":\"Alice\",\"freeze\":0,\"total\":10,\"list\":[]}");
        // Right after the call nothing has been taken in, since the work waits on the main looper.
        assertNull(TickerManager.getInstance(activity).getUserInfo());
        shadowOf(Looper.getMainLooper()).idle();
        // Running the main looper applies the answer, and the name from the JSON appears.
        assertEquals("Alice", text(R.id.tv_name));
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The stand-in's state behind the ticker feed, which moves on with each poll it answers. */
    private String served() {
        // Both tickers in one string, so any change to either shows as a change.
        return Arrays.toString(exchange.ticker("btc")) + Arrays.toString(exchange.ticker("eth"));
    }

    private static List<String> nonEmpty(List<String> texts) {
        // Changes the list it is given and returns the same list.
        texts.removeIf(String::isEmpty);
        return texts;
    }

    /** The bottom bar's tab titles drawn in the colour. */
    private static List<String> titlesIn(ViewGroup bar, int color) {
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Each bar item must be a ViewGroup whose second child is the title TextView; anything
            // else throws a cast error.
            TextView title = (TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(1);
            // A title counts as selected only when its current text colour equals the colour
            // passed in.
            if (title.getCurrentTextColor() == color) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
