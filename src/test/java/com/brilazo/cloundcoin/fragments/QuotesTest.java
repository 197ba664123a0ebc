/*
 * Runs MainActivity's quotes tab against StandInExchange, with the bound background service
 * polling tickers, and checks what the RecyclerView shows. Each test clears the TickerManager
 * singleton, starts an exchange or leaves it down to force a failure, and starts the activity
 * through start(). It then waits in lists() until every row equals what expected() computes from
 * the exchange's own tickers and its price at the chosen start. Popup helpers read and tap the
 * price and time menus, restart() checks that choices survive a new activity, and sorted() checks
 * header sorting. The last tests drive BackGroundService directly, through a cut-off answer and
 * through a destroy during a poll.
 */
package com.brilazo.cloundcoin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.MainActivity;
import com.brilazo.cloundcoin.b.a.CoinInfoComparator;
import com.brilazo.cloundcoin.b.a.EnSureInfoComparator;
import com.brilazo.cloundcoin.b.a.TickerVolumeComparator;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.entiy.CoinInfo;
import com.brilazo.cloundcoin.entiy.EnSureInfo;
import com.brilazo.cloundcoin.entiy.TickerInfo;
import com.brilazo.cloundcoin.services.BackGroundService;
import com.brilazo.cloundcoin.util.AppConfig;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.view.CoverTextView;
import com.brilazo.cloundcoin.view.ErrorView;
import com.github.tifezh.kchartlib.helper.DataHelper;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInExchange;
import standin.StartApp;

/** The quotes tab as MainActivity starts it, with the bound BackGroundService polling the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class QuotesTest {
    /**
     * Indices into the array exchange.ticker returns: SELL is the column for 卖一价 (sell one), LAST
     * the column for 最新价 (latest). WAIT is the 60 s bound for every wait expected to succeed.
     */
    static final int SELL = 1, LAST = 4;
    static final long WAIT = 60000;

    /**
     * exchange stays null in tests that never start one, so stop checks it; started holds every
     * activity begun, so all are torn down even after restarts.
     */
    StandInExchange exchange;
    final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void freshCache() {
        // The cache is a process singleton; each test is a fresh app start.
        ReflectionHelpers.setStaticField(TickerManager.class, "instance", null);
    }

    @After
    public void stop() {
        for (ActivityController<MainActivity> c : started) {
            c.pause().stop().destroy();
        }
        if (exchange != null) {
            exchange.stop();
        }
    }

    MainActivity start() {
        // The service is registered before the activity is built, so the bind on start finds
        // BackGroundService; setup runs the activity through create, start and resume.
        StartApp.registerBackgroundService();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        return c.get();
    }

    MainActivity restart() {
        // Only the newest activity is destroyed before a new one starts, so whatever the new one
        // shows of earlier choices must come from what was saved.
        started.remove(started.size() - 1).pause().stop().destroy();
        return start();
    }

    /** Waits until the list shows these coins with that price and the change since start. */
    boolean lists(MainActivity activity, List<String> coins, int price, LongSupplier start) {
        RecyclerView list = activity.findViewById(R.id.listview);
        ErrorView errorView = activity.findViewById(R.id.error_view);
        // The start supplier is read on every check, so a moving start such as 24 hours ago stays
        // current while waiting; success needs errorView in state 10 and every row matching.
        return StartApp.idleUntil(() -> errorView.getState() == 10
                && shown(list).equals(expected(coins, price, start.getAsLong())), WAIT);
    }

    /** The entries of the popup menu shown last, the marked one with a star. */
    static List<String> entries() {
        ListView menu = popup().getContentView().findViewById(R.id.listview);
        // The chosen entry is told apart only by its text colour, color_blue_text; getView with no
        // convertView builds a fresh row for each entry.
        int marked = ContextCompat.getColor(menu.getContext(), R.color.color_blue_text);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView title = menu.getAdapter().getView(i, null, menu).findViewById(R.id.action_title);
            entries.add(title.getText() + (title.getCurrentTextColor() == marked ? " *" : ""));
        }
        return entries;
    }

    /** Taps an entry of the popup menu shown last. */
    static void choose(String entry) {
        ListView menu = popup().getContentView().findViewById(R.id.listview);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            // The tap goes to lin_content inside the row, not to the row; there is no break, so
            // every entry with that title is tapped, and the looper is idled afterwards so the
            // choice takes effect.
            if (((TextView) row.findViewById(R.id.action_title)).getText().toString().equals(entry)) {
                row.findViewById(R.id.lin_content).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PopupWindow popup() {
        // Taken from the application's shadow, so it is the latest popup shown anywhere in the
        // app.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Today's 00:00, the default start of the change. */
    static long todayStart() {
        // Midnight in the system zone, in epoch milliseconds.
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The rows the list shows: name, price, change, and the colour of the move. */
    static List<String> shown(RecyclerView list) {
        // Keyed by layout position, so rows come out in adapter order whatever the order of the
        // child views; only rows that are currently laid out appear.
        TreeMap<Integer, String> rows = new TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView price = row.findViewById(R.id.tv_coin_price);
            TextView change = row.findViewById(R.id.tv_up_and_down);
            rows.put(list.getChildViewHolder(row).getLayoutPosition(),
                    ((TextView) row.findViewById(R.id.tv_coin_name)).getText() + "  " + price.getText() + "  " + change.getText()
                            + "  " + colour(list, price) + "/" + colour(list, change));
        }
        return new ArrayList<>(rows.values());
    }

    static String colour(View list, TextView text) {
        int c = text.getCurrentTextColor();
        // Any colour other than the two move colours is printed as hex, so a mismatch shows the
        // actual value.
        return c == ContextCompat.getColor(list.getContext(), R.color.color_red) ? "red"
                : c == ContextCompat.getColor(list.getContext(), R.color.color_green) ? "green" : Integer.toHexString(c);
    }

    /** What the list should show for these coins: the chosen price and the change since the start. */
    List<String> expected(List<String> coins, int price, long start) {
        List<String> rows = new ArrayList<>();
        for (String coin : coins) {
            double[] t = exchange.ticker(coin);
            // The change runs from the first value priceAt gives at the start time to the last
            // price, whichever price column is shown; a negative change is red for both price and
            // change, zero or more is green.
            float change = DataHelper.callUpAndDown((float) exchange.priceAt(coin, start)[0], (float) t[LAST]);
            String c = change < 0 ? "red" : "green";
            // The chosen price column is printed as a float.
            rows.add(coin.toUpperCase() + "  " + (float) t[price] + "  " + FormatUtils.formatPercent(change) + "  " + c + "/" + c);
        }
        return rows;
    }

    double[][] tickers() {
        List<String> coins = exchange.coins();
        // One ticker array per coin, in the exchange's coin order; deepEquals on two snapshots
        // tells whether a poll has moved any price.
        double[][] all = new double[coins.size()][];
        for (int i = 0; i < all.length; i++) {
            all[i] = exchange.ticker(coins.get(i));
        }
        return all;
    }

    @Test
    public void startListsEveryCoinWithItsChangeSinceTodayAndEachPollReachesTheList() throws Exception {
        exchange = StandInExchange.start();
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.listview);
        ErrorView errorView = activity.findViewById(R.id.error_view);

        // The four tabs 行情, 流水, 资产, 账户 (quotes, history, assets, account), then the header's
        // defaults: the edit button, the latest-price choice and the change from 00:00 today.
        assertEquals(Arrays.asList("行情", "流水", "资产", "账户"), StartApp.texts(activity.findViewById(R.id.navigation)));
        assertEquals(activity.getString(R.string.app_name), text(activity, R.id.tv_title));
        assertEquals("编辑", text(activity, R.id.tv_edit));
        assertEquals(activity.getString(R.string.msg_chang_price), text(activity, R.id.tv_choice_price));
        assertEquals("今00:00起", text(activity, R.id.tv_choice_time));

        // Every coin in the feed's order, its last price and its change since today's 00:00.
        assertTrue(lists(activity, exchange.coins(), LAST, QuotesTest::todayStart));
        // Once loaded, the error view is gone and editing is enabled.
        assertEquals(View.GONE, errorView.getVisibility());
        assertTrue(activity.findViewById(R.id.tv_edit).isEnabled());

        // The next poll waits for the refresh delay; then its prices reach the list, a changed price
        // flashing in the colour of its move.
        TabsTestSupport.waitFor(() -> false, 1000);
        double[][] before = tickers();
        List<String> shownBefore = shown(list);
        assertFalse(TabsTestSupport.waitFor(() -> !Arrays.deepEquals(before, tickers()), 1000));
        // Advancing the main looper by the configured delay is what releases the next poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.getDelay(activity)));
        assertTrue(TabsTestSupport.waitFor(() -> !Arrays.deepEquals(before, tickers())
                && shown(list).equals(expected(exchange.coins(), LAST, todayStart())), WAIT));
        // Each row is compared with its own earlier text by layout position; a changed price shows
        // its cover with the new price, in the first colour constant when it rose and the second
        // when it fell.
        int flashes = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String price = ((TextView) row.findViewById(R.id.tv_coin_price)).getText().toString();
            String old = shownBefore.get(list.getChildViewHolder(row).getLayoutPosition()).split("  ")[1];
            if (!price.equals(old)) {
                CoverTextView cover = row.findViewById(R.id.tv_coin_price_cover);
                assertEquals(View.VISIBLE, cover.getVisibility());
                assertEquals(price, cover.getText().toString());
                int colour = Float.parseFloat(price) > Float.parseFloat(old) ? 0xff689f38 : 0xffe53935;
                assertEquals(colour, cover.getCurrentTextColor());
                flashes++;
            }
        }
        // At least one price must have moved, or the flash would not have been checked at all.
        assertTrue(flashes > 0);
    }

    @Test
    public void aFailedPollShowsTheNetworkErrorAndRetryListsTheCoins() throws Exception {
        // No exchange is running yet, so the first poll fails and the error view reaches state 4
        // with 网络异常 (network error) and 点击屏幕,重新加载 (tap the screen to reload).
        MainActivity activity = start();
        ErrorView errorView = activity.findViewById(R.id.error_view);
        assertTrue(StartApp.idleUntil(() -> errorView.getState() == 4, WAIT));
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(Arrays.asList("网络异常", "点击屏幕,重新加载"), StartApp.texts(errorView));

        exchange = StandInExchange.start();
        // Tapping rl_error_view once the exchange is up retries and lists the coins.
        errorView.findViewById(R.id.rl_error_view).performClick();
        assertTrue(lists(activity, exchange.coins(), LAST, QuotesTest::todayStart));
        assertEquals(View.GONE, errorView.getVisibility());
    }

    @Test
    public void thePriceChoiceSwitchesThePriceColumnAndIsKeptForTheNextStart() throws Exception {
        exchange = StandInExchange.start();
        MainActivity activity = start();
        List<String> coins = exchange.coins();
        assertTrue(lists(activity, coins, LAST, QuotesTest::todayStart));

        activity.findViewById(R.id.lin_choice_price).performClick();
        // The star marks the current choice, 最新价 (latest) by default; 卖一价 is the sell price and
        // 买一价 the buy price.
        assertEquals(Arrays.asList("最新价 *", "卖一价", "买一价"), entries());
        choose("卖一价");
        // Choosing closes the popup, renames the header and switches the list to the SELL column.
        assertFalse(popup().isShowing());
        assertEquals("卖一价", text(activity, R.id.tv_choice_price));
        assertTrue(lists(activity, coins, SELL, QuotesTest::todayStart));
        // The next polls update the sell column in place.
        double[][] before = tickers();
        assertTrue(StartApp.idleUntil(() -> !Arrays.deepEquals(before, tickers()), WAIT));
        assertTrue(lists(activity, coins, SELL, QuotesTest::todayStart));
        activity.findViewById(R.id.lin_choice_price).performClick();
        // The star has moved to the new choice.
        assertEquals(Arrays.asList("最新价", "卖一价 *", "买一价"), entries());
        popup().dismiss();

        // The new activity shows the sell choice and column from the start, so the choice was
        // kept.
        activity = restart();
        assertEquals("卖一价", text(activity, R.id.tv_choice_price));
        assertTrue(lists(activity, coins, SELL, QuotesTest::todayStart));
    }

    @Test
    public void theTimeChoiceSetsTheStartOfTheChangeAndIsKeptForTheNextStart() throws Exception {
        exchange = StandInExchange.start();
        MainActivity activity = start();
        List<String> coins = exchange.coins();
        assertTrue(lists(activity, coins, LAST, QuotesTest::todayStart));

        // 24 hours: the change since this minute yesterday.
        activity.findViewById(R.id.lin_choice_time).performClick();
        // The four time choices: from 00:00 today, from 08:00 today, 24 hours, and a range.
        assertEquals(Arrays.asList("今00:00起 *", "今08:00起", "24小时", "区间"), entries());
        choose("24小时");
        assertEquals("24小时", text(activity, R.id.tv_choice_time));
        // Now less a day, cut down to the whole minute: e.g. a difference of 125,500 ms gives
        // 125,500 / 60,000 = 2, times 60,000 = 120,000.
        LongSupplier dayAgo = () -> (System.currentTimeMillis() - 86_400_000L) / 60_000 * 60_000;
        assertTrue(lists(activity, coins, LAST, dayAgo));
        // The date label then shows that minute in label's pattern, followed by 起 (from).
        assertTrue(StartApp.idleUntil(() -> text(activity, R.id.tv_choice_date).equals(label(dayAgo.getAsLong()) + "起"), WAIT));

        // A range: the change since a picked date, then a picked time of that day.
        activity.findViewById(R.id.tv_choice_date).performClick();
        LocalDate day = LocalDate.now().minusDays(2);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, hence the minus one.
        datePicker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("区间", text(activity, R.id.tv_choice_time));
        // Right after the date is picked, the label holds no 起 and is read back to get the start,
        // which must fall on the picked day; that moment stays the start until a time is picked.
        LocalDateTime picked = LocalDateTime.parse(text(activity, R.id.tv_choice_date), DateTimeFormatter.ofPattern("yyyy-M-d H:mm"));
        assertEquals(day, picked.toLocalDate());
        assertTrue(lists(activity, coins, LAST, () -> picked.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
        // A time picker follows the date picker; picking 10:30 moves the start to that time of the
        // picked day, shown in label's pattern.
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(10, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        long range = day.atTime(10, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(label(range), text(activity, R.id.tv_choice_date));
        assertTrue(lists(activity, coins, LAST, () -> range));

        MainActivity next = restart();
        // After a restart the range is kept, and its label now ends in 起.
        assertEquals("区间", text(next, R.id.tv_choice_time));
        assertEquals(label(range) + "起", text(next, R.id.tv_choice_date));
        assertTrue(lists(next, coins, LAST, () -> range));
    }

    @Test
    public void theHeadersSortByTheShownColumnEachWayAndBack() throws Exception {
        // Three coins whose names, prices and 24-hour highs each rank them otherwise.
        Path state = Files.createTempFile("exchange", ".txt");
        Files.write(state, Arrays.asList("seed 8", "history 2", "market bbb 100 2", "market ccc 102 2", "market aaa 104 2"));
        exchange = StandInExchange.start(state);
        MainActivity activity = start();
        List<String> coins = exchange.coins();
        RecyclerView list = activity.findViewById(R.id.listview);
        assertTrue(lists(activity, coins, LAST, QuotesTest::todayStart));
        activity.findViewById(R.id.lin_choice_price).performClick();
        choose("卖一价");
        assertTrue(lists(activity, coins, SELL, QuotesTest::todayStart));

        // Each entry pairs a header with the column it sorts in shown's rows: price 1, change 2,
        // name 0.
        int[][] clicks = {{R.id.lin_sort_price, 1}, {R.id.lin_sort_up_and_down, 2}, {R.id.lin_sort_name, 0}};
        for (int[] header : clicks) {
            activity.findViewById(header[0]).performClick();
            // The first click sorts falling and turns the edit button into 取消排序 (cancel sorting);
            // the second click sorts rising.
            assertTrue(TabsTestSupport.waitFor(() -> sorted(list, header[1], -1, coins), WAIT));
            assertEquals("取消排序", text(activity, R.id.tv_edit));
            activity.findViewById(header[0]).performClick();
            assertTrue(TabsTestSupport.waitFor(() -> sorted(list, header[1], 1, coins), WAIT));
        }
        // A third click, or the edit button while sorted, goes back to the saved order.
        activity.findViewById(R.id.lin_sort_name).performClick();
        assertTrue(lists(activity, coins, SELL, QuotesTest::todayStart));
        assertEquals("编辑", text(activity, R.id.tv_edit));
        activity.findViewById(R.id.lin_sort_price).performClick();
        assertTrue(TabsTestSupport.waitFor(() -> sorted(list, 1, -1, coins), WAIT));
        // While the list is sorted, the edit button also returns to the saved order and reads 编辑
        // (edit) again.
        activity.findViewById(R.id.tv_edit).performClick();
        assertTrue(lists(activity, coins, SELL, QuotesTest::todayStart));
        assertEquals("编辑", text(activity, R.id.tv_edit));
    }

    /** Whether the list shows every coin's sell price and change, ordered by a column (0 name, 1 price, 2 change) each way. */
    boolean sorted(RecyclerView list, int column, int direction, List<String> coins) {
        // The set check comes first, so the wait goes on until every coin is shown with current
        // values, whatever their order.
        List<String> rows = shown(list);
        if (!new HashSet<>(rows).equals(new HashSet<>(expected(coins, SELL, todayStart())))) {
            return false;
        }
        for (int i = 1; i < rows.size(); i++) {
            String a = rows.get(i - 1).split("  ")[column], b = rows.get(i).split("  ")[column];
            // Names compare as text, price and change as floats, with the percent sign stripped. A
            // product of order and direction above zero breaks the run: with direction -1 a
            // smaller value before a larger one fails, so -1 means falling and 1 rising.
            int order = column == 0 ? a.compareTo(b) : Float.compare(Float.parseFloat(a.replace("%", "")), Float.parseFloat(b.replace("%", "")));
            if (order * direction > 0) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void pullToRefreshAsksAtOnceForStartPricesAndTickers() throws Exception {
        exchange = StandInExchange.start();
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.listview);
        assertTrue(lists(activity, exchange.coins(), LAST, QuotesTest::todayStart));
        TabsTestSupport.waitFor(() -> false, 1000);
        double[][] before = tickers();

        // What the pull gesture does: the spinner shows and the layout's listener is told.
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The looper's clock stands still, so only the refresh (start prices, then tickers) can poll.
        assertTrue(TabsTestSupport.waitFor(() -> !swipe.isRefreshing() && !Arrays.deepEquals(before, tickers())
                && shown(list).equals(expected(exchange.coins(), LAST, todayStart())), WAIT));
    }

    static String label(long time) {
        // Minute precision, with zero-padded month, day and hour, in the system zone.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()));
    }

    @Test
    public void theSortComparatorsTieOnEqualValuesAndKeepSmallDifferences() {
        TickerInfo a = new TickerInfo(), b = new TickerInfo();
        a.change = b.change = 1.5f;
        // Equal changes must compare as 0 in both modes tried, and equal prices in every listed
        // mode, -1 included.
        assertEquals(0, new TickerVolumeComparator(3).compare(a, b));
        assertEquals(0, new TickerVolumeComparator(4).compare(a, b));
        CoinInfo c = new CoinInfo(), d = new CoinInfo();
        c.price = d.price = 2f;
        for (int mode : new int[]{1, 2, 7, 8, 9, 10, 11, 12, -1}) {
            assertEquals(0, new CoinInfoComparator(mode).compare(c, d));
        }
        // open orders, the larger amount first
        EnSureInfo small = new EnSureInfo(), large = new EnSureInfo();
        small.total = 5.2f;
        large.total = 5.7f;
        // A difference of only 0.5 between totals must still give a non-zero result, with the
        // larger total first.
        assertTrue(new EnSureInfoComparator().compare(large, small) < 0);
    }

    @Test
    public void aTickerBodyCutShortDoesNotStopThePolls() throws Exception {
        // A one-second refresh delay lets the following polls come well inside the 20 s wait
        // below.
        AppConfig.setRefreshDelay(RuntimeEnvironment.getApplication(), 1000);
        ServiceController<BackGroundService> service;
        // The first poll's answer announces more body than it sends before the line drops.
        try (ServerSocket cut = new ServerSocket()) {
            // The service's first poll connects here; accept waits up to 20 s for it.
            cut.bind(new InetSocketAddress("127.0.0.1", 80));
            cut.setSoTimeout(20000);
            service = Robolectric.buildService(BackGroundService.class).create();
            try (Socket poll = cut.accept()) {
                // The request is read, then the headers promise 100 bytes of body while only one
                // byte is sent before both sockets close at the end of the try blocks.
                poll.getInputStream().read(new byte[8192]);
                poll.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{".getBytes());
            }
        }
        // The exchange starts only after the socket has closed, and the polls that follow must
        // fill the ticker list with every coin.
        exchange = StandInExchange.start();
        TickerManager tickers = TickerManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(StartApp.idleUntil(() -> tickers.getTickerList().size() == exchange.coins().size(), 20000));
        service.destroy();
    }

    @Test
    public void aServiceDestroyedWhileItsPollIsInFlightPollsNoMore() throws Exception {
        exchange = StandInExchange.start();
        AppConfig.setRefreshDelay(RuntimeEnvironment.getApplication(), 1000);
        // The service is destroyed right after create, while the poll that create began is still
        // waiting for its answer.
        BackGroundService service = Robolectric.buildService(BackGroundService.class).create().destroy().get();
        // the poll's answer comes in after the destroy
        assertTrue(TabsTestSupport.waitFor(() -> !ReflectionHelpers.<Boolean>getField(service, "loading"), WAIT));
        TickerManager tickers = TickerManager.getInstance(RuntimeEnvironment.getApplication());
        // With the list cleared, no ticker may appear within 5 s, so idleUntil must return false:
        // the destroyed service schedules no further poll.
        tickers.clear();
        assertFalse(StartApp.idleUntil(() -> !tickers.getTickerList().isEmpty(), 5000));
    }
}
