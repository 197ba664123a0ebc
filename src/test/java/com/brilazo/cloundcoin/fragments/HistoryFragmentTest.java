/*
 * Drives the order history tab end to end under Robolectric. Each test starts StandInExchange and
 * MainActivity, logs in and opens tab 1, then plays the web page's side: it marks the page loaded,
 * checks which script the fragment injected, and answers through callWst with JSON rows built by
 * order(). Helpers read what the RecyclerView shows: card texts, and the day headers its
 * decorations draw, captured on a recording Canvas. Touch drags trigger paging and the pull
 * refresh. The tests cover paging by the page query, the empty state, cancelling a pending order,
 * and answers that arrive on the bridge thread.
 */
package com.brilazo.cloundcoin.fragments;

import static com.brilazo.cloundcoin.fragments.TabsTestSupport.callWst;
import static com.brilazo.cloundcoin.fragments.TabsTestSupport.lastScript;
import static com.brilazo.cloundcoin.fragments.TabsTestSupport.pageLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.MainActivity;
import com.brilazo.cloundcoin.adapter.BaseListAdapter;
import com.brilazo.cloundcoin.data.JsScripts;
import com.brilazo.cloundcoin.util.NetworkHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInExchange;
import standin.StartApp;

/** The 流水 tab: the order history page's rows, by day, paged, refreshed, and a pending order cancelled. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    /**
     * Matches a card's order time as date, space and clock with seconds; the first ten characters
     * of a match are its day, which shownDates uses to pair cards with day headers.
     */
    private static final Pattern TIME = Pattern.compile("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d");

    /**
     * Set in openHistoryLoggedIn before every test; webView and list are looked up in the
     * fragment's view, so they exist only once the tab has been opened.
     */
    private StandInExchange exchange;
    private ActivityController<MainActivity> controller;
    private HistoryFragment history;
    private WebView webView;
    private RecyclerView list;

    @Before
    public void openHistoryLoggedIn() throws Exception {
        // Set-up order is exchange, activity, log-in, then tab 1, whose fragment openTab returns.
        exchange = StandInExchange.start();
        controller = TabsTestSupport.startMain(exchange);
        TabsTestSupport.logIn(controller.get());
        history = TabsTestSupport.openTab(controller.get(), 1, "history");
        webView = history.getView().findViewById(R.id.webview);
        list = history.getView().findViewById(R.id.listview);
    }

    @After
    public void close() {
        // The activity is run down to destroy before the exchange stops, the reverse of the set-up
        // order.
        controller.pause().stop().destroy();
        exchange.stop();
    }

    @Test
    public void listsOrdersUnderDayHeadersLoadsTheNextPageAtTheEndUntilAnEmptyOneAndReloadsOnPull() throws Exception {
        // Opening the tab alone loads the first page URL with no page query; nothing is injected
        // until pageLoaded reports the page finished, and the injected script must then be
        // orderListScript.
        assertEquals(NetworkHelper.ordersHistoryUrl, shadowOf(webView).getLastLoadedUrl());
        pageLoaded(webView, NetworkHelper.ordersHistoryUrl);
        assertEquals(JsScripts.orderListScript(), lastScript(webView));
        // Six rows as the page's answer, newest first and spread over three days; the first is
        // pending and the fourth cancelled.
        callWst(webView, "getJson", "[" + String.join(",",
                order("1006", "买入", "待成交", "BTC/CNY", "24500.00", "0.25", "0.00", "0.0000", "2017-08-12 10:05:31"),
                order("1005", "卖出", "已成交", "ETH/CNY", "2010.00", "1.5", "2010.00", "1.5", "2017-08-12 09:12:00"),
                order("1004", "买入", "已成交", "LTC/CNY", "298.50", "10", "298.40", "10", "2017-08-11 22:40:10"),
                order("1003", "卖出", "已取消", "SC/CNY", "0.05500", "20000", "0.00000", "0", "2017-08-11 15:00:00"),
                order("1002", "买入", "已成交", "EOS/CNY", "19.900", "100", "19.900", "100", "2017-08-11 08:00:00"),
                order("1001", "买入", "已成交", "BTC/CNY", "24000.00", "0.1", "23990.00", "0.1", "2017-08-10 18:30:00")) + "]");
        List<String> rows = StartApp.rows(list);
        // Worked numbers: the amount column is offer price times offer amount, 24500.00 × 0.25 =
        // 6125.0; only the pending card ends with the 撤单 (cancel) button, and its traded fields
        // stay as sent.
        assertEquals("BTC/限价买入  待成交  2017-08-12 10:05:31  委托价  委托量  金额  ￥24500.00  0.25  6125.0"
                + "  成交均价  成交量  ￥0.00  0.0000  撤单", rows.get(0));
        // For a sell the amount gets a plus sign, 2010.00 × 1.5 = +3015.0, and the traded amount
        // is shown negative, -1.5.
        assertEquals("ETH/限价卖出  已成交  2017-08-12 09:12:00  委托价  委托量  金额  ￥2010.00  1.5  +3015.0"
                + "  成交均价  成交量  ￥2010.00  -1.5", rows.get(1));

        // Scrolled through to the end: each day's header above its orders, and the next page asked for.
        assertEquals(Arrays.asList("2017-08-12", "2017-08-12 10:05:31", "2017-08-12 09:12:00",
                "2017-08-11", "2017-08-11 22:40:10", "2017-08-11 15:00:00", "2017-08-11 08:00:00",
                "2017-08-10", "2017-08-10 18:30:00"), scrollToTheEnd());
        // Reaching the last card asks for the next page through the page query, here 2.
        assertEquals(NetworkHelper.ordersHistoryUrl + "?page=2", shadowOf(webView).getLastLoadedUrl());
        pageLoaded(webView, NetworkHelper.ordersHistoryUrl + "?page=2");
        assertEquals(JsScripts.orderListScript(), lastScript(webView));
        callWst(webView, "getJson", "[" + String.join(",",
                order("1000", "卖出", "已成交", "EOS/CNY", "20.100", "50", "20.100", "50", "2017-08-10 12:00:00"),
                order("999", "买入", "已成交", "ETC/CNY", "99.00", "3", "99.00", "3", "2017-08-09 23:59:59")) + "]");
        // Page two is appended after page one, so the eight times run on in order; orderTimes
        // reads the cards only, not the day headers.
        assertEquals(Arrays.asList("2017-08-12 10:05:31", "2017-08-12 09:12:00", "2017-08-11 22:40:10",
                "2017-08-11 15:00:00", "2017-08-11 08:00:00", "2017-08-10 18:30:00", "2017-08-10 12:00:00",
                "2017-08-09 23:59:59"), orderTimes());

        // An empty third page: no more pages are asked for, and the footer says so.
        scrollToTheEnd();
        // The end of page two asks for page 3; its empty answer stops the paging and puts the
        // 没有更多数据啦! (no more data) footer into the list.
        assertEquals(NetworkHelper.ordersHistoryUrl + "?page=3", shadowOf(webView).getLastLoadedUrl());
        pageLoaded(webView, NetworkHelper.ordersHistoryUrl + "?page=3");
        callWst(webView, "getJson", "[]");
        assertTrue(StartApp.texts(list).toString(), StartApp.texts(list).contains("没有更多数据啦!"));
        // One more drag at the end must not inject anything new, so the last script is still the
        // list script handed over for page 3.
        drag(list, -150);
        assertEquals(JsScripts.orderListScript(), lastScript(webView));

        // Pulled down at the top: the first page again, replacing the list.
        list.scrollToPosition(0);
        // The list is back at the top and the looper has run the scroll before the pull, since
        // SwipeRefreshLayout only takes the drag when its content cannot scroll further up.
        shadowOf(Looper.getMainLooper()).idle();
        SwipeRefreshLayout swipe = history.getView().findViewById(R.id.swipe_refresh_layout);
        // A 400 px drag down pulls the spinner; endSpinnerAnimation then ends its animation so the
        // refresh listener runs.
        drag(list, 400);
        endSpinnerAnimation(swipe, list);
        // The refresh reloads the first page URL without a page query.
        assertEquals(NetworkHelper.ordersHistoryUrl, shadowOf(webView).getLastLoadedUrl());
        pageLoaded(webView, NetworkHelper.ordersHistoryUrl);
        assertEquals(JsScripts.orderListScript(), lastScript(webView));
        callWst(webView, "getJson", "[" + String.join(",",
                order("1007", "卖出", "待成交", "BTC/CNY", "25500.00", "0.2", "0.00", "0.0000", "2017-08-13 08:00:00"),
                order("1006", "买入", "已成交", "BTC/CNY", "24500.00", "0.25", "24500.00", "0.25", "2017-08-12 10:05:31")) + "]");
        // The new answer replaces the old rows rather than joining them: only its two cards
        // remain, each under its own day header.
        assertEquals(Arrays.asList("2017-08-13", "2017-08-13 08:00:00", "2017-08-12", "2017-08-12 10:05:31"), shownDates());
        // The spinner stops once the rows have arrived.
        assertFalse(swipe.isRefreshing());
        // Paging starts over after the refresh: the next drag at the end asks for page 2 again,
        // not page 4.
        drag(list, -150);
        assertEquals(NetworkHelper.ordersHistoryUrl + "?page=2", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void anEmptyPageShowsTheEmptyState() throws Exception {
        // An empty answer to the first page shows the error view with the 暂无内容 (nothing yet) text.
        pageLoaded(webView, NetworkHelper.ordersHistoryUrl);
        callWst(webView, "getJson", "[]");

        View errorView = history.getView().findViewById(R.id.error_view);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertTrue(StartApp.texts(errorView).toString(), StartApp.texts(errorView).contains("暂无内容"));
    }

    @Test
    public void cancellingAPendingOrderHandsItsCancelScriptToThePageAndMarksTheCard() throws Exception {
        pageLoaded(webView, NetworkHelper.ordersHistoryUrl);
        callWst(webView, "getJson", "[" + String.join(",",
                order("1006", "买入", "待成交", "BTC/CNY", "24500.00", "0.25", "0.00", "0.0000", "2017-08-12 10:05:31"),
                order("1005", "卖出", "已成交", "ETH/CNY", "2010.00", "1.5", "2010.00", "1.5", "2017-08-12 09:12:00")) + "]");

        // Child 0 is the pending card; tapping its cancel button opens a dialog asking 是否取消委托
        // (cancel the order?), and only its positive button goes on.
        list.getChildAt(0).findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(StartApp.texts(confirm.getWindow().getDecorView()).contains("是否取消委托"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The cancel script is built from the order id and the pair, BTC/CNY becoming btccny,
        // lower case with the slash dropped.
        assertEquals(JsScripts.cancelOrderScript("1006", "btccny"), lastScript(webView));

        // The page answers cancel with 1 and the order id as a long; card 1006 turns 已取消
        // (cancelled) and loses its cancel button, while the other card stays as it was.
        callWst(webView, "cancel", 1, 1006L);
        List<String> rows = TabsTestSupport.shownRows(list);
        assertEquals("BTC/限价买入  已取消  2017-08-12 10:05:31  委托价  委托量  金额  ￥24500.00  0.25  6125.0"
                + "  成交均价  成交量  ￥0.00  0.0000", rows.get(0));
        assertEquals("ETH/限价卖出  已成交  2017-08-12 09:12:00  委托价  委托量  金额  ￥2010.00  1.5  +3015.0"
                + "  成交均价  成交量  ￥2010.00  -1.5", rows.get(1));
    }

    @Test
    public void theListHandedTheRowsItHoldsKeepsThem() throws Exception {
        pageLoaded(webView, NetworkHelper.ordersHistoryUrl);
        callWst(webView, "getJson", "[" + order("1006", "买入", "待成交", "BTC/CNY", "24500.00", "0.25", "0.00", "0.0000", "2017-08-12 10:05:31") + "]");
        // The adapter is handed back the very list object it already holds; the one card must
        // still be there afterwards.
        BaseListAdapter adapter = (BaseListAdapter) list.getAdapter();
        adapter.setData(adapter.getData());
        assertEquals(Arrays.asList("2017-08-12 10:05:31"), orderTimes());
    }

    @Test
    public void rowsAndACancelAnsweredOnTheBridgeThreadReachTheList() throws Exception {
        pageLoaded(webView, NetworkHelper.ordersHistoryUrl);
        // Both answers come on the bridge thread, as a WebView's JavaScript calls do; each reaches
        // the list only once the main looper has run, hence the idle after each call.
        TabsTestSupport.callWstOnBridgeThread(webView, "getJson",
                "[" + order("1006", "买入", "待成交", "BTC/CNY", "24500.00", "0.25", "0.00", "0.0000", "2017-08-12 10:05:31") + "]");
        shadowOf(Looper.getMainLooper()).idle();
        TabsTestSupport.callWstOnBridgeThread(webView, "cancel", 1, 1006L);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TabsTestSupport.shownRows(list).get(0).startsWith("BTC/限价买入  已取消"));
    }

    /** One row as orderListScript sends it. */
    private static String order(String id, String type, String status, String pairs, String offerPrice, String offerAmount,
                                String tradedPrice, String tradedAmount, String time) {
        // Builds the JSON object by concatenation with every field as a string, id and numbers
        // included; values are not escaped, so they must hold no quotes.
        return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"status\":\"" + status + "\",\"pairs\":\"" + pairs
                + "\",\"offer_price\":\"" + offerPrice + "\",\"offer_amount\":\"" + offerAmount + "\",\"traded_price\":\""
                + tradedPrice + "\",\"traded_amount\":\"" + tradedAmount + "\",\"time\":\"" + time + "\"}";
    }

    /** Drags the list up until it ends, gathering the days and times it draws, top to bottom. */
    private List<String> scrollToTheEnd() {
        // The set starts with what is already on screen, keeps first-seen order and drops repeats,
        // since a card can stay visible over several drags.
        Set<String> seen = new LinkedHashSet<>(shownDates());
        // At most 50 drags of 150 px each, stopping as soon as the list cannot scroll further
        // down.
        for (int i = 0; i < 50 && list.canScrollVertically(1); i++) {
            drag(list, -150);
            seen.addAll(shownDates());
        }
        return new ArrayList<>(seen);
    }

    /** The order time of each card in the list, in list order. */
    private List<String> orderTimes() {
        List<String> times = new ArrayList<>();
        for (String row : StartApp.rows(list)) {
            Matcher time = TIME.matcher(row);
            // Rows with no time, such as the footer, are skipped; each card gives its first match.
            if (time.find()) {
                times.add(time.group());
            }
        }
        return times;
    }

    /**
     * The days and order times the list shows, top to bottom: each card's time, under the day
     * header that the sticky-headers decoration draws above the first card of each day.
     */
    private List<String> shownDates() {
        // Headers are gathered once for the visible area, and each one matched is removed below,
        // so a drawn day header can pair with a single card only.
        List<String> headers = drawnHeaders();
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            Matcher time = TIME.matcher(String.join("  ", StartApp.texts(card)));
            if (time.find()) {
                String day = time.group().substring(0, 10);
                // Only a card with decoration space above it heads a day, and its day must be
                // among the drawn texts; otherwise a marker string takes its place, so the failing
                // assertion names the day that lacked a header. E.g. the first card of a day
                // yields that day, then its time.
                if (list.getLayoutManager().getTopDecorationHeight(card) > 0) {
                    dates.add(headers.remove(day) ? day : "no header drawn for " + day);
                }
                dates.add(time.group());
            }
        }
        return dates;
    }

    /** The texts the list's decorations draw. */
    private List<String> drawnHeaders() {
        final List<String> texts = new ArrayList<>();
        // A Canvas over a bitmap of the list's size that records text instead of painting; all
        // four text entry points are covered because a decoration may draw through any of them.
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                texts.add(text.substring(start, end));
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                texts.add(text.subSequence(start, end).toString());
            }

            @Override
            public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y,
                                    boolean isRtl, Paint paint) {
                texts.add(new String(text, index, count));
            }

            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y,
                                    boolean isRtl, Paint paint) {
                texts.add(text.subSequence(start, end).toString());
            }
        };
        // A fresh State is passed, and both the under and over passes run, so headers drawn in
        // either pass are caught.
        RecyclerView.State state = new RecyclerView.State();
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            list.getItemDecorationAt(i).onDraw(canvas, list, state);
            list.getItemDecorationAt(i).onDrawOver(canvas, list, state);
        }
        return texts;
    }

    /** A finger's slow drag over the view by dy pixels (negative: up). */
    private static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        // The finger starts 10 px from the edge it moves away from: near the bottom for an upward
        // drag, near the top for a downward one.
        float x = view.getWidth() / 2f, y = dy < 0 ? view.getHeight() - 10 : 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves 50 ms apart each cover a twentieth of dy, 7.5 px for -150, and the finger
        // lifts at 1100 ms at the full distance.
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Idling runs whatever the gesture posted, such as a page request or the start of a
        // refresh.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric draws no frames, so the refresh spinner's view animation never reaches its last
     * frame, where the view reports the animation's end (and the layout then calls its refresh
     * listener). This reports it as that frame would.
     */
    private static void endSpinnerAnimation(SwipeRefreshLayout swipe, View content) throws Exception {
        // Every child but the list is called, so the spinner view is reached without naming its
        // class; getMethod finds public methods only and throws if a child has no public
        // onAnimationEnd.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            View child = swipe.getChildAt(i);
            if (child != content) {
                Method end = child.getClass().getMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(child);
            }
        }
        // Idling runs the work the refresh listener posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
