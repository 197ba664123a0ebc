/*
 * Before each test, starts MainActivity against the exchange from StandInExchange.start(), logs in
 * and shows tab 2, the assets fragment. The tests then hand ACCOUNT to the WebView bridge as the
 * page script would. The expected title and rows are worked out again from the exchange's current
 * tickers, with the same float arithmetic and FormatUtils calls as the app, so they stay right as
 * prices move after a poll. The tests cover revaluing after a service poll, each sort header's
 * cycle of orders, and that a bridge answer is applied only on the main looper.
 */
package com.brilazo.cloundcoin.fragments;

import static com.brilazo.cloundcoin.fragments.TabsTestSupport.callWst;
import static com.brilazo.cloundcoin.fragments.TabsTestSupport.lastScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.MainActivity;
import com.brilazo.cloundcoin.data.JsScripts;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.util.AppConfig;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.util.NetworkHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInExchange;
import standin.StartApp;

/** The 资产 tab: the account page's holdings valued at the live tickers, sorted by its headers. */
@RunWith(RobolectricTestRunner.class)
public class AssetsFragmentTest {

    /** What accountInfoScript sends for a user with these holdings: name, amount, frozen. */
    private static final String ACCOUNT = "{\"email\":\"alice@example.com\",\"code\":\"A7\",\"username\":\"Alice\","
            + "\"freeze\":120.5,\"total\":5000,\"list\":[{\"name\":\"BTC\",\"value\":0.1,\"freeze\":0.05},"
            + "{\"name\":\"ETH\",\"value\":3,\"freeze\":0},{\"name\":\"LTC\",\"value\":2,\"freeze\":0},"
            + "{\"name\":\"SC\",\"value\":200000,\"freeze\":50000}]}";
    /**
     * NAMES, AMOUNTS and FROZEN match ACCOUNT's list entry by entry and by index; changing one
     * means changing all four.
     */
    private static final List<String> NAMES = Arrays.asList("BTC", "ETH", "LTC", "SC");
    private static final float[] AMOUNTS = {0.1f, 3f, 2f, 200000f};
    private static final float[] FROZEN = {0.05f, 0f, 0f, 50000f};

    private StandInExchange exchange;
    private ActivityController<MainActivity> controller;
    private AssetsFragment assets;
    private WebView webView;
    private RecyclerView list;

    @Before
    public void openAssetsLoggedIn() throws Exception {
        exchange = StandInExchange.start();
        controller = TabsTestSupport.startMain(exchange);
        TabsTestSupport.logIn(controller.get());
        assets = TabsTestSupport.openTab(controller.get(), 2, "assets");
        webView = assets.getView().findViewById(R.id.webview);
        list = assets.getView().findViewById(R.id.listview);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        exchange.stop();
    }

    @Test
    public void valuesEachHoldingAtTheLiveTickersUnderTheTotalTitleAndAgainOnEachTickerUpdate() throws Exception {
        assertEquals(NetworkHelper.accountsUrl, shadowOf(webView).getLastLoadedUrl());
        // Progress 100 stands for the page finishing its load, after which the account script is
        // injected.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(JsScripts.accountInfoScript(), lastScript(webView));
        callWst(webView, "getJson", ACCOUNT);

        TextView title = controller.get().findViewById(R.id.tv_title);
        // Largest value first; the total is summed in the page's order.
        List<String> order = Arrays.asList("SC", "ETH", "BTC", "LTC");
        // Float sums depend on the order of adding, so the first title is summed in the order the
        // page listed the coins.
        assertEquals(expectedTitle(NAMES), title.getText().toString());
        List<String> before = expectedRows(order, NAMES);
        assertEquals(before, TabsTestSupport.shownRows(list));

        // The service's next poll: the stand-in's prices move on and the tab revalues what it shows.
        String served = Arrays.deepToString(new Object[]{exchange.ticker("btc"), exchange.ticker("eth")});
        // Advances the main looper by one refresh delay, then waits up to 10 s of real time for
        // the exchange to answer a poll and move its prices.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.getRefreshDelay(controller.get())));
        assertTrue(TabsTestSupport.waitFor(() -> !served.equals(
                Arrays.deepToString(new Object[]{exchange.ticker("btc"), exchange.ticker("eth")})), 10000));
        // Now summed in the list's order.
        List<String> rows = expectedRows(order, order);
        // Makes sure the prices really moved, so the next comparison proves the tab revalued its
        // rows.
        assertNotEquals(before, rows);
        // The result of this wait is not checked; the assertEquals after it reports any mismatch.
        TabsTestSupport.waitFor(() -> rows.equals(TabsTestSupport.shownRows(list)), 10000);
        assertEquals(rows, TabsTestSupport.shownRows(list));
        assertEquals(expectedTitle(order), title.getText().toString());
    }

    @Test
    public void eachHeaderSortsByItsColumnDownThenUpThenBack() throws Exception {
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        callWst(webView, "getJson", ACCOUNT);
        assertEquals(Arrays.asList("SC", "ETH", "BTC", "LTC"), shownNames());

        // The name header goes down, then up, then back to value order: SC, LTC, ETH, BTC, then
        // the reverse, then the start order.
        tap(R.id.lin_sort_name);
        assertEquals(Arrays.asList("SC", "LTC", "ETH", "BTC"), shownNames());
        tap(R.id.lin_sort_name);
        assertEquals(Arrays.asList("BTC", "ETH", "LTC", "SC"), shownNames());
        tap(R.id.lin_sort_name);
        assertEquals(Arrays.asList("SC", "ETH", "BTC", "LTC"), shownNames());

        tap(R.id.lin_sort_price);
        assertEquals(Arrays.asList("BTC", "ETH", "LTC", "SC"), shownNames());
        tap(R.id.lin_sort_price);
        assertEquals(Arrays.asList("SC", "LTC", "ETH", "BTC"), shownNames());

        // By amount, downward: 200000 SC, 3 ETH, 2 LTC, 0.1 BTC, then the reverse on the second
        // tap.
        tap(R.id.lin_sort_count);
        assertEquals(Arrays.asList("SC", "ETH", "LTC", "BTC"), shownNames());
        tap(R.id.lin_sort_count);
        assertEquals(Arrays.asList("BTC", "LTC", "ETH", "SC"), shownNames());

        // Share and value order alike: a share is the holding's part of the summed value.
        tap(R.id.lin_sort_percent);
        assertEquals(Arrays.asList("SC", "ETH", "BTC", "LTC"), shownNames());
        tap(R.id.lin_sort_percent);
        assertEquals(Arrays.asList("LTC", "BTC", "ETH", "SC"), shownNames());

        tap(R.id.lin_sort_assets);
        assertEquals(Arrays.asList("SC", "ETH", "BTC", "LTC"), shownNames());
        tap(R.id.lin_sort_assets);
        assertEquals(Arrays.asList("LTC", "BTC", "ETH", "SC"), shownNames());
    }

    @Test
    public void thePagesAnswerIsTakenInOnTheMainThreadNotTheBridgeThread() throws Exception {
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        // The call comes from another thread, as the WebView bridge delivers it; nothing is taken
        // in until the main looper runs.
        TabsTestSupport.callWstOnBridgeThread(webView, "getJson", ACCOUNT);
        assertNull(TickerManager.getInstance(controller.get()).getUserInfo());
        shadowOf(Looper.getMainLooper()).idle();
        // After the main looper runs, all four holdings in ACCOUNT are shown.
        assertEquals(4, shownNames().size());
    }

    private void tap(int header) {
        assets.getView().findViewById(header).performClick();
        // Idles so the list is re-sorted and laid out before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        for (String row : TabsTestSupport.shownRows(list)) {
            // Row fields are separated by two spaces, as in expectedRows, so the first field is
            // the coin name.
            names.add(row.split("  ")[0]);
        }
        return names;
    }

    /** A holding's value at the stand-in's last price, in the app's float arithmetic. */
    private float value(String name) {
        // The ticker key is the lower-cased name, and element 4 is cast to float, so price times
        // amount is a float product just like the app's.
        float price = (float) exchange.ticker(name.toLowerCase())[4];
        return price * AMOUNTS[NAMES.indexOf(name)];
    }

    private float total(List<String> sumOrder) {
        // Adds the values as floats in the given order, since a different order can change the
        // last digit.
        float total = 0;
        for (String name : sumOrder) {
            total += value(name);
        }
        return total;
    }

    private String expectedTitle(List<String> sumOrder) {
        return "总资产:" + FormatUtils.formatTwoFixed(total(sumOrder)) + " 冻结:" + FormatUtils.formatTwoFixed(120.5);
    }

    /** Name, share, price, value, amount and (when not 0) frozen amount of each holding. */
    private List<String> expectedRows(List<String> shown, List<String> sumOrder) {
        // Each share is the holding's value divided by the total, times 100, in two decimals. The
        // price is printed as a float's own text, the value with formatPriceDisplay, and the
        // amount with formatPrice. A frozen amount is added only when it is not 0: BTC's row has
        // six fields, ETH's five.
        float total = total(sumOrder);
        List<String> rows = new ArrayList<>();
        for (String name : shown) {
            int i = NAMES.indexOf(name);
            float value = value(name);
            float share = value / total;
            rows.add(name + "  " + FormatUtils.formatTwoFixed(share * 100) + "%  "
                    + (float) exchange.ticker(name.toLowerCase())[4] + "  " + FormatUtils.formatPriceDisplay(value)
                    + "  " + FormatUtils.formatPrice(AMOUNTS[i]) + (FROZEN[i] != 0 ? "  " + FormatUtils.formatPrice(FROZEN[i]) : ""));
        }
        return rows;
    }
}
