package com.brilazo.cloundcoin.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.adapter.DetailAdapter;
import com.brilazo.cloundcoin.data.Prefs;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.dialog.BuyDialog;
import com.brilazo.cloundcoin.entiy.ChangeInfo;
import com.brilazo.cloundcoin.entiy.TickerInfo;
import com.brilazo.cloundcoin.services.BackGroundService;
import com.brilazo.cloundcoin.services.RemoteBinder;
import com.brilazo.cloundcoin.util.AppConfig;
import com.brilazo.cloundcoin.util.DesCipherUtil;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.util.NetworkHelper;
import com.brilazo.cloundcoin.util.SessionUtil;
import com.brilazo.cloundcoin.view.HTML5WebView;
import com.github.tifezh.kchartlib.chart.Entity.KChartAdapter;
import com.github.tifezh.kchartlib.chart.Entity.KLineEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInExchange;
import standin.StartApp;

/**
 * The coin detail screen as the quotes list opens it, with the background service's ticker poll
 * and the stand-in exchange behind it. Robolectric's WebView runs no page: the tests check the
 * scripts the screen hands to it and then send what the page would, through the screen's page
 * listener and its "wst" interface.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /** The accounts page's answer: 10000.5 CNY free, 1.5 BTC of which 0.25 frozen. */
    private static final String ACCOUNT_JSON = "{\"email\":\"alice@example.com\",\"code\":\"1\",\"username\":\"Alice\","
            + "\"freeze\":100,\"total\":10000.5,\"list\":[{\"name\":\"BTC\",\"value\":1.5,\"freeze\":0.25}]}";

    private StandInExchange exchange;
    private Application app;
    /**
     * Set only by openDetail, so a test that opens the screen another way leaves it null.
     */
    private ServiceController<BackGroundService> service;
    /**
     * Stays null in a test that never opens the screen, which is why tearDown checks it.
     */
    private ActivityController<DetailActivity> screen;

    @Before
    public void setUp() throws IOException {
        exchange = StandInExchange.start();
        app = RuntimeEnvironment.getApplication();
        // TickerManager is a process-wide singleton that outlives a test here: start as a fresh process does.
        TickerManager.getInstance(app).clear();
        // Each test starts with no page having asked for a login.
        TickerManager.getInstance(app).setLoginRequired(false);
    }

    @After
    public void tearDown() {
        // Screen first, then service, then exchange: the reverse of the order openDetail and setUp
        // start them in.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        exchange.stop();
    }

    @Test
    public void headerShowsTheTickerFiguresColouredByRiseOrFall() {
        DetailActivity detail = openDetail("btc", 60000);

        double[] t = exchange.ticker("btc");
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // The price at local midnight: start[0] is shown as the close and start[1] as the open.
        // Rise or fall is measured against start[0].
        double[] start = exchange.priceAt("btc", midnight.getTimeInMillis());
        // Compared as floats because the header prints String.valueOf of float values.
        float last = (float) t[4];
        float close = (float) start[0];
        View head = head(detail).itemView;
        assertEquals(String.valueOf(last), text(head, R.id.tv_price));
        assertEquals(app.getString(R.string.max_price, String.valueOf((float) t[3])), text(head, R.id.tv_max_price));
        assertEquals(app.getString(R.string.min_price, String.valueOf((float) t[2])), text(head, R.id.tv_min_price));
        assertEquals(app.getString(R.string.msg_volume, FormatUtils.formatLargeNumber((float) t[5])), text(head, R.id.tv_volume));
        assertEquals(app.getString(R.string.close_price, String.valueOf(close)), text(head, R.id.tv_close_price));
        assertEquals(app.getString(R.string.open_price, String.valueOf((float) start[1])), text(head, R.id.tv_open_price));
        // For example, a last price of 25100 against 25000 shows the difference, 100, and then
        // formatPercent of 0.4.
        assertEquals(FormatUtils.formatUpToTwoDecimals(last - close) + " " + FormatUtils.formatPercent((last - close) / close * 100),
                text(head, R.id.tv_percent));
        // Equal last and close counts as a rise: only last < close picks red.
        int colour = ContextCompat.getColor(app, last < close ? R.color.color_red : R.color.color_green);
        // Every price figure in the header takes the same colour; the volume row is left out.
        for (int id : new int[]{R.id.tv_price, R.id.tv_percent, R.id.tv_max_price, R.id.tv_min_price,
                R.id.tv_open_price, R.id.tv_close_price}) {
            assertEquals(colour, ((TextView) head.findViewById(id)).getCurrentTextColor());
        }
    }

    @Test
    public void klineShowsTheChosenIntervalsCandlesAndAppendsNewOnesOnThePoll() throws Exception {
        DetailActivity detail = openDetail("btc", 60000);
        KChartAdapter chart = head(detail).getKChartAdapter();
        // One array per 60-second candle: its time, then open, high, low, close and volume, the
        // order assertCandles reads.
        List<double[]> first = exchange.candles("btc", 60);
        // The last candle is still forming, so only the ones before it are compared by value.
        assertCandles(first, chart, first.size() - 1);
        long firstLast = chart.getItem(chart.getCount() - 1).time;

        // Prices move on each ticker poll, now every 5 s (the refresh setting, applied by a refresh
        // as the quotes screen does); a new 1-minute candle needs the clock to pass a minute.
        AppConfig.setRefreshDelay(app, 5000);
        ((RemoteBinder) service.get().onBind(new Intent(app, BackGroundService.class))).refresh();

        // The refresh makes the service poll every 5 s. idleUntil gives up, and the assert fails,
        // if no candle later than the first load's last one reaches the chart within 90000.
        assertTrue(StartApp.idleUntil(() -> chart.getItem(chart.getCount() - 1).time > firstLast, 90000));
        List<double[]> now = exchange.candles("btc", 60);
        int added = 0;
        while ((long) now.get(now.size() - 1 - added)[0] > firstLast) {
            added++;
        }
        // New candles are appended, not reloaded: the old count plus the new ones.
        assertEquals(first.size() + added, chart.getCount());
        // the candle that was still forming at the first load keeps its first values; the ones before it are final
        assertCandles(now, chart, now.size() - added - 2);

        // The interval strip; stripItem finds a child by its visible label.
        RecyclerView strip = detail.findViewById(R.id.lin_kline_choice);
        stripItem(strip, "15分").performClick();
        assertTrue(StartApp.idleUntil(() -> chart.getItem(0).time == (long) exchange.candles("btc", 900).get(0)[0], 10000));
        List<double[]> quarters = exchange.candles("btc", 900);
        assertEquals(quarters.size(), chart.getCount());
        assertCandles(quarters, chart, quarters.size() - 2);
        // The selection moves from the 1-minute label to the 15-minute one.
        assertTrue(stripItem(strip, "15分").isSelected());
        assertFalse(stripItem(strip, "1分").isSelected());
        // The loading text is hidden once the new candles have arrived.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_loading).getVisibility());

        stripItem(strip, "更多").performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // "更多" opens a popup with a grid of further intervals.
        assertTrue(popup.isShowing());
        RecyclerView grid = popup.getContentView().findViewById(R.id.gridView);
        // Grid row 0 is created and bound by hand, as the grid's adapter would do, so it can be
        // clicked.
        RecyclerView.ViewHolder threeMinutes = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(0));
        grid.getAdapter().bindViewHolder(threeMinutes, 0);
        assertEquals("3分", StartApp.texts(threeMinutes.itemView).get(0));
        threeMinutes.itemView.performClick();
        // Picking an interval closes the popup and starts a chart reload for it.
        assertFalse(popup.isShowing());
        assertTrue(StartApp.idleUntil(() -> chart.getItem(0).time == (long) exchange.candles("btc", 180).get(0)[0], 10000));
        List<double[]> threes = exchange.candles("btc", 180);
        assertEquals(threes.size(), chart.getCount());
        assertCandles(threes, chart, threes.size() - 2);
        // The picked 3-minute interval takes the strip's selection from the 15-minute label.
        assertTrue(stripItem(strip, "3分").isSelected());
        assertFalse(stripItem(strip, "15分").isSelected());
    }

    @Test
    public void depthShowsTheFiveBestAsksAndBidsGroupedByThePointViewAndARowTapOpensTheTradeDialog() {
        storeLogin("alice", "alice-pass");
        DetailActivity detail = openDetail("btc", 60000);
        // book[0] holds the asks and book[1] the bids, each level as [price, amount]. The asks end
        // with the best level and the bids start with it.
        double[][][] book = exchange.depth("btc");
        double[][] asks = book[0];
        double[][] bids = book[1];

        List<double[]> bestAsks = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            bestAsks.add(asks[asks.length - 1 - i]);
        }
        List<double[]> bestBids = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            bestBids.add(bids[i]);
        }
        // Five asks and five bids make the ten rows openDetail waited for.
        assertDepthRows(bestAsks, bestBids, fiveRows(detail));

        // btc trades above 10000: the middle grouping sums the book in 100 CNY steps
        View head = head(detail).itemView;
        // Tapping the middle grouping selects it and deselects the original-price view.
        head.findViewById(R.id.tv_point_one_zero).performClick();
        assertTrue(head.findViewById(R.id.tv_point_one_zero).isSelected());
        assertFalse(head.findViewById(R.id.tv_original_price).isSelected());
        // Buckets are summed from the whole book, not only from the five levels shown.
        List<double[]> askBuckets = buckets(asks, true, 100);
        List<double[]> bidBuckets = buckets(bids, false, 100);
        // Ask buckets come lowest first and bid buckets highest first, so subList(0, 5) takes the
        // five best of each side.
        assertDepthRows(askBuckets.subList(0, 5), bidBuckets.subList(0, 5), fiveRows(detail));

        // Back to raw prices before a row is tapped, so each row is a single ask or bid level.
        head.findViewById(R.id.tv_original_price).performClick();
        RecyclerView five = detail.findViewById(R.id.detail_five_list);
        // Position 2 is "卖3", the third-best ask, because asks are listed worst first: rows 0 to 4
        // are "卖5" to "卖1".
        RecyclerView.ViewHolder third = five.getAdapter().createViewHolder(five, five.getAdapter().getItemViewType(2));
        five.getAdapter().bindViewHolder(third, 2);
        third.itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tapping an ask row opens the trade dialog on the selling side, prefilled with that ask's
        // price.
        assertEquals("卖出", text(dialog.getWindow().getDecorView(), R.id.tv_done));
        assertEquals(asks[asks.length - 3][0], Double.parseDouble(field(dialog, R.id.et_price).getText().toString()), 1e-6);
    }

    @Test
    public void openOrdersOfTheStoredLoginAreListedByAmount() {
        storeLogin("alice", "alice-pass");
        DetailActivity detail = openDetail("btc", 60000);

        // The accounts page's finished signal is what starts the open-orders query for the stored
        // login.
        detail.pageListener.onPageFinished(NetworkHelper.accountsUrl);
        List<StandInExchange.Order> open = openOrdersByAmount("alice", "btc");
        // At least two orders, so the ordering check has something to order.
        assertTrue(open.size() > 1);
        assertTrue(StartApp.idleUntil(() -> orderRows(detail).size() == open.size(), 20000));

        List<String> rows = orderRows(detail);
        for (int i = 0; i < open.size(); i++) {
            StandInExchange.Order o = open.get(i);
            // Each row shows the side, "￥" with the price to 2 decimals, the volume to 4, the
            // total to 2, then the cancel label. For example, a bid of 0.5 at 25000 reads "买入
            // ￥25000.00 0.5000 12500.00 撤单". Locale.ROOT keeps the decimal point a dot.
            assertEquals(("bid".equals(o.kind) ? "买入" : "卖出") + " ￥" + String.format(Locale.ROOT, "%.2f", o.price) + " "
                    + String.format(Locale.ROOT, "%.4f", o.volume) + " " + String.format(Locale.ROOT, "%.2f", o.price * o.volume)
                    + " 撤单", rows.get(i));
        }
        // Position 1 is the first order, because position 0 is the header.
        RecyclerView.ViewHolder firstRow = row(detail, 1);
        // Bids show in green and asks in red.
        assertEquals(ContextCompat.getColor(app, "bid".equals(open.get(0).kind) ? R.color.color_green : R.color.color_red),
                ((TextView) firstRow.itemView.findViewById(R.id.tv_ensure_type)).getCurrentTextColor());
    }

    @Test
    public void footerAsksToLogInWithoutALoginAndTellsWhenNoOrderIsOpen() {
        DetailActivity detail = openDetail("eth", 60000);

        // no session: the accounts page lands on the sign-in page
        detail.pageListener.onLoginRequired();
        String logIn = app.getString(R.string.msg_after_login_look);
        // With no login, the footer is the whole list: one row holding the log-in prompt.
        assertTrue(StartApp.idleUntil(() -> orderRows(detail).equals(List.of(logIn)), 10000));
        // The footer's status text opens the login screen.
        row(detail, 1).itemView.findViewById(R.id.tv_status).performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // the login screen succeeds for bob, who has nothing open on eth, and dispatches its start,
        // which LifecycleDispatcher hands to the screen's listener
        storeLogin("bob", "bob-pass");
        assertTrue(exchange.openOrders("bob", "eth").isEmpty());
        detail.accountListener.onStart();
        String none = app.getString(R.string.msg_no_ensure_info);
        // The reload replaces the log-in prompt with the no-orders message.
        assertTrue(StartApp.idleUntil(() -> orderRows(detail).equals(List.of(none)), 20000));
    }

    @Test
    public void buyDialogOpensAtTheBestAskWithTheBalanceComputesCapsAndHandsTheBidScript() throws Exception {
        storeLogin("alice", "alice-pass");
        DetailActivity detail = openDetail("btc", 60000);
        HTML5WebView web = detail.findViewById(R.id.webview);
        // The object the screen registers as "wst"; the test calls its methods as the page's
        // script would.
        Object wst = shadowOf(web).getJavascriptInterface("wst");
        detail.pageListener.onPageFinished(NetworkHelper.accountsUrl);
        // ACCOUNT_JSON gives 10000.5 CNY free for buying.
        LoginActivityTest.call(wst, "getJson", ACCOUNT_JSON);
        double[][] asks = exchange.depth("btc")[0];
        // The best ask is the last ask level.
        double ask = asks[asks.length - 1][0];

        detail.findViewById(R.id.tv_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The buy dialog opens at the best ask.
        assertEquals(ask, number(dialog, R.id.et_price), 1e-6);
        // the whole free CNY balance is offered, and the count it buys (numDecimalLen 4 for btc)
        assertEquals(10000.5, number(dialog, R.id.et_money), 1e-6);
        // The count is 10000.5 / ask, cut to 4 decimals. For example, at 25000 the exact 0.40002
        // shows as 0.4 or 0.4000.
        assertTruncated(10000.5 / ask, 4, field(dialog, R.id.et_count).getText().toString());
        // The whole balance is committed, so 0.00 CNY is left.
        assertEquals("0.00 CNY", text(dialog.getWindow().getDecorView(), R.id.tv_display_money));

        field(dialog, R.id.et_count).setText("0.123456");
        // Digits past the fourth decimal are dropped as the field changes.
        assertEquals("0.1234", field(dialog, R.id.et_count).getText().toString());
        // Money follows count × price, within 1e-3 for rounding.
        assertEquals(0.1234 * ask, number(dialog, R.id.et_money), 1e-3);
        String left = text(dialog.getWindow().getDecorView(), R.id.tv_display_money);
        // What is left is the balance minus the money. For example, 0.1234 at 25000 costs 3085 and
        // leaves 6915.5 CNY.
        assertEquals(10000.5 - 0.1234 * ask, Double.parseDouble(left.replace(" CNY", "")), 1e-3);

        field(dialog, R.id.et_money).setText("5000");
        // Typing money sets the count to money / price, cut to 4 decimals.
        assertTruncated(5000 / ask, 4, field(dialog, R.id.et_count).getText().toString());
        // money typed above the balance is capped, and the count follows the capped money
        field(dialog, R.id.et_money).setText("20000");
        assertEquals(10000.5, number(dialog, R.id.et_money), 1e-6);
        assertTruncated(10000.5 / ask, 4, field(dialog, R.id.et_count).getText().toString());

        // A count that costs more than the balance is capped too: the money falls back to the
        // whole balance, and the count to what that buys.
        field(dialog, R.id.et_count).setText("5");
        assertEquals(10000.5, number(dialog, R.id.et_money), 1e-3);
        assertTruncated(10000.5 / ask, 4, field(dialog, R.id.et_count).getText().toString());

        // The last URL loaded before the rejected order, to show that nothing new is loaded.
        String loaded = shadowOf(web).getLastLoadedUrl();
        field(dialog, R.id.et_price).setText("");
        dialog.findViewById(R.id.tv_done).performClick();
        TextView status = dialog.findViewById(R.id.tv_status);
        // An empty price fails locally: the status shows "委托失败" in its selected state, and no
        // script reaches the WebView.
        assertEquals("委托失败", status.getText().toString());
        assertTrue(status.isSelected());
        assertEquals(loaded, shadowOf(web).getLastLoadedUrl());

        field(dialog, R.id.et_price).setText(String.valueOf(ask));
        // Count 0.1, so the money becomes 0.1 × ask; both values are read back after the fields
        // have updated.
        field(dialog, R.id.et_count).setText("0.1");
        String price = field(dialog, R.id.et_price).getText().toString();
        String money = field(dialog, R.id.et_money).getText().toString();
        dialog.findViewById(R.id.tv_done).performClick();
        // The order goes to the WebView as a javascript: URL. It posts to the market's order_bids
        // path with price, volume and total wrapped in Number().
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:"));
        assertTrue(script.contains("'url':'/markets/btccny/order_bids'"));
        assertTrue(script.contains("'order_bid[price]':Number('" + price + "')"));
        assertTrue(script.contains("'order_bid[origin_volume]':Number('0.1')"));
        assertTrue(script.contains("'order_bid[total]':Number('" + money + "')"));

        // A failing answer on the bridge shows its message in the selected state and keeps the
        // dialog open for another try.
        LoginActivityTest.call(wst, "entrustStaus", "{\"result\":false,\"message\":\"余额不足\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("余额不足", status.getText().toString());
        assertTrue(status.isSelected());
        assertTrue(dialog.isShowing());

        LoginActivityTest.call(wst, "entrustStaus", "{\"result\":true,\"message\":\"委托成功\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // A success closes the dialog and loads the accounts page again.
        assertFalse(dialog.isShowing());
        assertEquals(NetworkHelper.accountsUrl, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void sellDialogOpensAtTheBestBidWithTheCoinBalanceCapsAndHandsTheAskScript() throws Exception {
        storeLogin("alice", "alice-pass");
        DetailActivity detail = openDetail("btc", 60000);
        HTML5WebView web = detail.findViewById(R.id.webview);
        Object wst = shadowOf(web).getJavascriptInterface("wst");
        detail.pageListener.onPageFinished(NetworkHelper.accountsUrl);
        LoginActivityTest.call(wst, "getJson", ACCOUNT_JSON);
        // The best bid is the first bid level.
        double bid = exchange.depth("btc")[1][0][0];

        detail.findViewById(R.id.tv_sell).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The sell button's dialog carries "卖出" on its done button.
        assertEquals("卖出", text(dialog.getWindow().getDecorView(), R.id.tv_done));
        assertEquals(bid, number(dialog, R.id.et_price), 1e-6);
        // 1.5 BTC less 0.25 frozen
        assertEquals("1.25", field(dialog, R.id.et_count).getText().toString());
        // Money is 1.25 × bid, within 1e-2 because the shown money is rounded.
        assertEquals(1.25 * bid, number(dialog, R.id.et_money), 1e-2);

        field(dialog, R.id.et_count).setText("2");
        // A count above the free coins is cut back to 1.25, and the money follows.
        assertEquals("1.25", field(dialog, R.id.et_count).getText().toString());
        assertEquals(1.25 * bid, number(dialog, R.id.et_money), 1e-2);
        // With all free coins committed, 0.00 BTC is left.
        assertEquals("0.00 BTC", text(dialog.getWindow().getDecorView(), R.id.tv_display_money));
        field(dialog, R.id.et_count).setText("0.5");
        assertEquals(0.5 * bid, number(dialog, R.id.et_money), 1e-3);
        // 1.25 less 0.5 leaves 0.75 BTC.
        assertEquals("0.75 BTC", text(dialog.getWindow().getDecorView(), R.id.tv_display_money));

        String price = field(dialog, R.id.et_price).getText().toString();
        String money = field(dialog, R.id.et_money).getText().toString();
        dialog.findViewById(R.id.tv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(web).getLastLoadedUrl();
        // Sells post to order_asks with the same three Number() fields as bids.
        assertTrue(script.contains("'url':'/markets/btccny/order_asks'"));
        assertTrue(script.contains("'order_ask[price]':Number('" + price + "')"));
        assertTrue(script.contains("'order_ask[origin_volume]':Number('0.5')"));
        assertTrue(script.contains("'order_ask[total]':Number('" + money + "')"));

        LoginActivityTest.call(wst, "entrustStaus", "{\"result\":true,\"message\":\"委托成功\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The same success answer closes the sell dialog and reloads the accounts page.
        assertFalse(dialog.isShowing());
        assertEquals(NetworkHelper.accountsUrl, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void cancelAsksToConfirmHandsTheCancelScriptAndTheAnswerRemovesTheRow() throws Exception {
        storeLogin("alice", "alice-pass");
        DetailActivity detail = openDetail("btc", 60000);
        HTML5WebView web = detail.findViewById(R.id.webview);
        Object wst = shadowOf(web).getJavascriptInterface("wst");
        detail.pageListener.onPageFinished(NetworkHelper.accountsUrl);
        List<StandInExchange.Order> open = openOrdersByAmount("alice", "btc");
        assertTrue(StartApp.idleUntil(() -> orderRows(detail).size() == open.size(), 20000));
        List<String> before = orderRows(detail);
        // Row 1 is the order with the largest amount, as openOrdersByAmount sorts them.
        long id = open.get(0).id;

        // The row's cancel button asks for confirmation before any script is sent.
        row(detail, 1).itemView.findViewById(R.id.tv_cancel).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(StartApp.texts(confirm.getWindow().getDecorView()).contains("是否取消委托"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:"));
        // The script targets that order's URL and reports back through wst.cancel with 1 and the
        // id.
        assertTrue(script.contains("'url':'/markets/btccny/orders/" + id + "'"));
        assertTrue(script.contains("wst.cancel(1,Number('" + id + "'))"));

        // An answer whose first argument is 0 leaves every row in place.
        LoginActivityTest.call(wst, "cancel", 0, id);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, orderRows(detail));

        LoginActivityTest.call(wst, "cancel", 1, id);
        // With 1, that order's row goes and the others keep their order.
        assertTrue(StartApp.idleUntil(() -> orderRows(detail).equals(before.subList(1, before.size())), 5000));
    }

    @Test
    public void aTradeButtonTappedBeforeAnyTickerOpensTheDialogAtTheBestPrice() {
        // no background service yet: the depth list loads, but no ticker is cached for the coin
        storeLogin("alice", "alice-pass");
        // DetailActivity.start queues its intent on the application, and the test takes it back to
        // build the screen.
        DetailActivity.start(app, "btc");
        screen = Robolectric.buildActivity(DetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        DetailActivity detail = screen.get();
        // Ten depth rows show that the book has loaded, though no ticker is cached for btc.
        assertTrue(StartApp.idleUntil(() -> fiveRows(detail).size() == 10, 20000));
        double[][][] book = exchange.depth("btc");

        detail.findViewById(R.id.tv_sell).performClick();
        // The sell dialog opens at the best bid and the buy dialog at the best ask, both from the
        // loaded book.
        assertEquals(book[1][0][0], number(ShadowDialog.getLatestDialog(), R.id.et_price), 1e-6);
        detail.findViewById(R.id.tv_buy).performClick();
        assertEquals(book[0][book[0].length - 1][0], number(ShadowDialog.getLatestDialog(), R.id.et_price), 1e-6);
    }

    @Test
    public void theDepthListGoesOnUpdatingAfterAnEmptyAnswer() throws Exception {
        DetailActivity detail = openDetail("btc", 60000);
        // The rows before the empty depth answer.
        List<String> before = fiveRows(detail);

        exchange.answerNextDepthEmpty();
        // the ticker poll moves the market on, and so its order book
        ((RemoteBinder) service.get().onBind(new Intent(app, BackGroundService.class))).refresh();
        // The rows must change again after the empty answer, so the depth poll has kept running.
        assertTrue(StartApp.idleUntil(() -> !fiveRows(detail).equals(before), 30000));
    }

    @Test
    public void aCancelAnsweredOnThePagesOwnThreadRemovesTheRow() throws Exception {
        storeLogin("alice", "alice-pass");
        DetailActivity detail = openDetail("btc", 60000);
        Object wst = shadowOf((HTML5WebView) detail.findViewById(R.id.webview)).getJavascriptInterface("wst");
        detail.pageListener.onPageFinished(NetworkHelper.accountsUrl);
        List<StandInExchange.Order> open = openOrdersByAmount("alice", "btc");
        assertTrue(StartApp.idleUntil(() -> orderRows(detail).size() == open.size(), 20000));
        List<String> before = orderRows(detail);

        // The answer arrives on a thread other than the main one, as bridge calls from a page do.
        // The row must still go, and a toast must say "取消成功".
        LoginActivityTest.callOnBridgeThread(wst, "cancel", 1, open.get(0).id);
        assertTrue(StartApp.idleUntil(() -> orderRows(detail).equals(before.subList(1, before.size())), 5000));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOrderPlacedOnTheZmcMarketAndReportedOnThePagesOwnThreadEndsInTheEmptyFooter() throws Exception {
        // zmc skips the entrust query: a placed order's answer shows the empty footer at once
        storeLogin("alice", "alice-pass");
        DetailActivity.start(app, "zmc");
        screen = Robolectric.buildActivity(DetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        DetailActivity detail = screen.get();
        Object wst = shadowOf((HTML5WebView) detail.findViewById(R.id.webview)).getJavascriptInterface("wst");

        // No order is placed first; a success report alone must leave the no-orders footer.
        LoginActivityTest.callOnBridgeThread(wst, "entrustStaus", "{\"result\":true,\"message\":\"委托成功\"}");
        String none = app.getString(R.string.msg_no_ensure_info);
        assertTrue(StartApp.idleUntil(() -> orderRows(detail).equals(List.of(none)), 5000));
    }

    @Test
    public void tradeDialogShowsAOneSidedOrAnEmptyBookFromTheDepthPoll() throws Exception {
        storeLogin("alice", "alice-pass");
        DetailActivity detail = openDetail("btc", 60000);
        detail.findViewById(R.id.tv_buy).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // what the depth poll hands on when the book has no asks, then no orders at all
        head(detail).updateFiveDetails(ChangeInfo.parseDepth(new JSONObject("{\"asks\":[],\"bids\":[[24900,2],[24800,1]]}")));
        // With no asks, the whole depth is bids: 0.0% on the sell side and 100.0% on the buy side.
        assertEquals("0.0% 100.0%", text(dialog, R.id.sell_per) + " " + text(dialog, R.id.buy_per));
        head(detail).updateFiveDetails(ChangeInfo.parseDepth(new JSONObject("{\"asks\":[],\"bids\":[]}")));
        // An empty book shows 0.0% on both sides, not NaN from 0 / 0.
        assertEquals("0.0% 0.0%", text(dialog, R.id.sell_per) + " " + text(dialog, R.id.buy_per));
    }

    @Test
    public void tradeDialogForACoinWithoutDecimalConfigKeepsAPriceBelowOneTenth() {
        DetailActivity detail = openDetail("btc", 60000);
        // a coin that the digit list does not name, as a new listing would be
        Dialog dialog = new BuyDialog(detail, 0.05f, "xyzcny");
        // The 0.05 starting price shows unchanged.
        assertEquals(0.05, number(dialog, R.id.et_price), 1e-6);
        field(dialog, R.id.et_price).setText("0.0123");
        // A four-decimal price is kept, so the default precision for an unlisted coin keeps at
        // least four decimals.
        assertEquals(0.0123, number(dialog, R.id.et_price), 1e-6);
    }

    // ---- the screen as the app opens it ----

    /**
     * What the login screen leaves after a successful login: the DES-encrypted "user|pass" keyed
     * by the device id, and the session no longer forced out.
     */
    private void storeLogin(String user, String password) {
        Prefs.setCachedValue(app, DesCipherUtil.encrypt(FormatUtils.getDeviceId(app), user + "|" + password));
        SessionUtil.setLoggedIn(app, true);
    }

    /**
     * Tickers come from the background service's poll (every tickerPollMs, the account screen's
     * refresh setting); then the screen opens with the intent a tap in the quotes list builds,
     * and the chart and the depth list load from the stand-in.
     */
    private DetailActivity openDetail(String coin, int tickerPollMs) {
        // Set before the service starts, so its first poll already uses this delay; 60000 keeps
        // later polls a minute apart.
        AppConfig.setRefreshDelay(app, tickerPollMs);
        service = Robolectric.buildService(BackGroundService.class).create();
        assertTrue(StartApp.idleUntil(() -> {
            TickerInfo t = TickerManager.getInstance(app).getTicker(coin);
            // A ticker with close 0 counts as not loaded yet.
            return t != null && t.close != 0;
        }, 20000));
        DetailActivity.start(app, coin);
        // The queued intent carries the same extras as a tap in the quotes list.
        screen = Robolectric.buildActivity(DetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        DetailActivity detail = screen.get();
        // The screen is ready once the header is bound with candles and the depth list shows ten
        // rows.
        assertTrue(StartApp.idleUntil(() -> head(detail) != null && !head(detail).getKChartAdapter().isEmpty()
                && fiveRows(detail).size() == 10, 20000));
        return detail;
    }

    private static DetailAdapter.DetailHeadViewHold head(DetailActivity detail) {
        RecyclerView list = detail.findViewById(R.id.listview);
        // The header is adapter position 0; this is null until the list has laid that row out.
        return (DetailAdapter.DetailHeadViewHold) list.findViewHolderForAdapterPosition(0);
    }

    private static List<String> fiveRows(DetailActivity detail) {
        return StartApp.rows(detail.findViewById(R.id.detail_five_list));
    }

    /** A row of the list below the header, bound as the adapter binds it. */
    private static RecyclerView.ViewHolder row(DetailActivity detail, int position) {
        RecyclerView list = detail.findViewById(R.id.listview);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound on each call, so rows that are off screen can be
        // read too.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** The open orders, or the footer's text, below the header. */
    private static List<String> orderRows(DetailActivity detail) {
        RecyclerView list = detail.findViewById(R.id.listview);
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the header, and joins each row's texts with single spaces.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            rows.add(String.join(" ", StartApp.texts(row(detail, i).itemView)));
        }
        return rows;
    }

    private static View stripItem(RecyclerView strip, String label) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (StartApp.texts(strip.getChildAt(i)).contains(label)) {
                return strip.getChildAt(i);
            }
        }
        // The failure lists the strip's texts, to show which labels were there.
        throw new AssertionError("no " + label + " in " + StartApp.texts(strip));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text box inside one of the trade dialog's MyEditTextViews. */
    private static EditText field(Dialog dialog, int id) {
        // Two lookups: the id finds the MyEditTextView, then edit_input finds the EditText inside
        // it.
        return dialog.findViewById(id).findViewById(R.id.edit_input);
    }

    private static double number(Dialog dialog, int id) {
        return Double.parseDouble(field(dialog, id).getText().toString());
    }

    // ---- expected values ----

    /** The user's open orders in the market, the largest amount (price x volume) first. */
    private List<StandInExchange.Order> openOrdersByAmount(String login, String coin) {
        List<StandInExchange.Order> open = new ArrayList<>(exchange.openOrders(login, coin));
        // Largest price × volume first. For example, 0.5 at 25000 (12500) comes before 1 at 10000
        // (10000).
        open.sort((a, b) -> Double.compare(b.price * b.volume, a.price * a.volume));
        return open;
    }

    /**
     * The chart ends with the stand-in's candle times, and the candles up to index `through` have
     * its prices and volumes (a later one may have moved on since the chart fetched it).
     */
    private static void assertCandles(List<double[]> expected, KChartAdapter chart, int through) {
        int offset = chart.getCount() - expected.size();
        assertTrue(offset >= 0);
        for (int i = 0; i < expected.size(); i++) {
            double[] c = expected.get(i);
            KLineEntity k = chart.getItem(offset + i);
            assertEquals((long) c[0], k.time);
            // Candles after through are checked only by time.
            if (i <= through) {
                // Compared as floats with no tolerance, so the chart must hold exactly the float
                // of each value.
                assertEquals((float) c[1], k.openPrice, 0f);
                assertEquals((float) c[2], k.maxHeightPrice, 0f);
                assertEquals((float) c[3], k.minLowPrice, 0f);
                assertEquals((float) c[4], k.closePrice, 0f);
                assertEquals((float) c[5], k.volume, 0f);
            }
        }
    }

    /** Rows "卖5 p a" .. "卖1 p a" (asks given best first), then "买1 p a" .. "买5 p a". */
    private static void assertDepthRows(List<double[]> asks, List<double[]> bids, List<String> rows) {
        assertEquals(asks.size() + bids.size(), rows.size());
        for (int i = 0; i < asks.size(); i++) {
            // Asks are listed worst first: with 5 asks, row 0 is "卖5" and shows asks.get(4).
            assertDepthRow("卖" + (asks.size() - i), asks.get(asks.size() - 1 - i), rows.get(i));
        }
        for (int i = 0; i < bids.size(); i++) {
            // The bids follow best first, "买1" at row asks.size().
            assertDepthRow("买" + (i + 1), bids.get(i), rows.get(asks.size() + i));
        }
    }

    private static void assertDepthRow(String label, double[] level, String row) {
        // The row's text splits on whitespace into label, price and amount.
        String[] f = row.split("\\s+");
        assertEquals(row, label, f[0]);
        // The price is allowed 0.005 either way, as shown to two decimals.
        assertEquals(row, level[0], Double.parseDouble(f[1]), 0.005);
        // amounts show truncated to three decimals
        assertEquals(row, level[1], Double.parseDouble(f[2]), 0.0011);
    }

    /** The book summed by price steps, best bucket first (prices cut down to the step). */
    private static List<double[]> buckets(double[][] side, boolean asks, double step) {
        // The TreeMap keeps the buckets in ascending price.
        Map<Double, Double> sums = new TreeMap<>();
        for (double[] level : side) {
            // Each level adds to the bucket of its price cut down to the step: with a step of 100,
            // both 25049 and 25001 add to 25000.
            sums.merge(Math.floor(level[0] / step) * step, level[1], Double::sum);
        }
        List<double[]> out = new ArrayList<>();
        for (Map.Entry<Double, Double> e : sums.entrySet()) {
            out.add(new double[]{e.getKey(), e.getValue()});
        }
        // Bids are reversed so the highest bucket, the best bid, comes first; asks stay lowest
        // first.
        if (!asks) {
            Collections.reverse(out);
        }
        return out;
    }

    /** text is value cut (not rounded) to at most `decimals` decimals. */
    private static void assertTruncated(double value, int decimals, String text) {
        int dot = text.indexOf('.');
        // At most decimals digits after the point, or no point at all.
        assertTrue(text, dot < 0 || text.length() - dot - 1 <= decimals);
        double shown = Double.parseDouble(text);
        double unit = Math.pow(10, -decimals);
        // The shown value must lie in (value − 10^-decimals, value], with tiny tolerances for
        // float error. For example, 0.40002 at 4 decimals allows 0.4000 but not 0.4001 or 0.3999.
        assertTrue(text + " for " + value, shown <= value + 1e-9 && shown > value - unit - 1e-6);
    }

    @Test
    public void aStoredLoginTheSiteRefusesEndsTheOpenOrdersLoading() {
        storeLogin("alice", "not-alice-pass");
        DetailActivity detail = openDetail("btc", 60000);
        detail.pageListener.onPageFinished(NetworkHelper.accountsUrl);
        String none = app.getString(R.string.msg_no_ensure_info);
        // The refused order query still ends in the no-orders footer instead of staying in its
        // loading state.
        assertTrue(StartApp.idleUntil(() -> orderRows(detail).equals(List.of(none)), 20000));
    }
}
