/*
 * Runs the quotes list's edit flow under Robolectric: MainActivity's edit button opens
 * SortCoinActivity, the coins are reordered with the to-top button and with drags, and pressing
 * the edit button again must finish the screen, save the order to Prefs and show it in the quotes
 * list. The test keeps an expected list and repeats each move on it with remove and add, then
 * compares it with the rows on screen. start() is used both for the first launch and for a fresh
 * launch at the end, where the saved order must show again. Every controller it builds goes into
 * started, so stop() can tear it down even after a failed assertion.
 */
package com.brilazo.cloundcoin.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.MainActivity;
import com.brilazo.cloundcoin.data.Prefs;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.view.ErrorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInExchange;
import standin.StartApp;

/** The sort screen that 编辑 opens from the quotes tab, and the order it saves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SortCoinActivityTest {
    /**
     * Set only by tests that start an exchange; stop() checks it for null, so a test that never
     * starts one still tears down.
     */
    StandInExchange exchange;
    /**
     * Controllers in the order start() built them; the test removes the first one itself to
     * relaunch, and stop() destroys whatever is left.
     */
    final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void freshCache() {
        // The cache is a process singleton; each test is a fresh app start.
        ReflectionHelpers.setStaticField(TickerManager.class, "instance", null);
    }

    @After
    public void stop() {
        // Each activity is paused, stopped and destroyed in start order before the exchange is
        // stopped.
        for (ActivityController<MainActivity> c : started) {
            c.pause().stop().destroy();
        }
        if (exchange != null) {
            exchange.stop();
        }
    }

    MainActivity start(List<String> order) {
        // The background service is registered before the activity is set up, so the activity has
        // it on hand from its first lifecycle call.
        StartApp.registerBackgroundService();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        RecyclerView list = c.get().findViewById(R.id.listview);
        ErrorView errorView = c.get().findViewById(R.id.error_view);
        // Polls for up to 30000 ms until the error view reports state 10 and the list shows
        // exactly the expected names in order; a timeout fails the test here and not in a later
        // comparison.
        assertTrue(StartApp.idleUntil(() -> errorView.getState() == 10 && names(list).equals(order), 30000));
        return c.get();
    }

    /** The coin names a list shows, top to bottom. */
    static List<String> names(RecyclerView list) {
        // Child index order need not match adapter order once rows have moved, so rows are keyed
        // by layout position and the TreeMap gives them back top to bottom. Only rows laid out as
        // children are read, which is why the fixed w360dp-h800dp screen matters: positions off
        // screen would be missing.
        TreeMap<Integer, String> rows = new TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(list.getChildViewHolder(row).getLayoutPosition(), ((TextView) row.findViewById(R.id.tv_coin_name)).getText().toString());
        }
        return new ArrayList<>(rows.values());
    }

    static View row(RecyclerView list, int position) {
        // Works only for a position currently laid out; for any other,
        // findViewHolderForLayoutPosition gives null and the call throws.
        return list.findViewHolderForLayoutPosition(position).itemView;
    }

    /** A long press on a row's handle, then the drag events Android sends as it is moved over another row and let go. */
    static void drag(SortCoinActivity screen, RecyclerView list, int from, int to) {
        View handle = row(list, from).findViewById(R.id.rl_sort);
        // The press point is the handle's centre, found as row offset plus the handle's offset
        // plus half its size. For a row at y 300 with a handle at y 10 and 40 high, y is 330.
        float x = row(list, from).getX() + handle.getX() + handle.getWidth() / 2f;
        float y = row(list, from).getY() + handle.getY() + handle.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The list gets the ACTION_DOWN before the long click, as a real press would deliver it.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        handle.performLongClick();
        // The local drag state is read back from the decor view's parent after the long click and
        // attached to every built event, so the list sees the same state a real drag would carry.
        Object state = ReflectionHelpers.getField(screen.getWindow().getDecorView().getParent(), "mLocalDragState");
        // The drop point keeps the handle's x and takes the vertical middle of the target row.
        float toY = row(list, to).getY() + row(list, to).getHeight() / 2f;
        list.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(state).build());
        list.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION).setX(x).setY(toY).setLocalState(state).build());
        // Running the main looper between the location event and the drop lets any work posted for
        // the move finish before the drop arrives.
        shadowOf(Looper.getMainLooper()).idle();
        list.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(x).setY(toY).setLocalState(state).build());
        list.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(state).build());
        // A second idle lets work posted after the drag ends run before the caller reads the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editSortsTheCoinsAndDoneKeepsTheOrderForTheQuotesList() throws Exception {
        exchange = StandInExchange.start();
        List<String> order = new ArrayList<>();
        // The expected order starts as the exchange's coins in its own order, upper-cased for
        // comparison with the shown names.
        for (String coin : exchange.coins()) {
            order.add(coin.toUpperCase());
        }
        MainActivity main = start(order);

        main.findViewById(R.id.tv_edit).performClick();
        // Robolectric only records the started activity, so the test takes the intent and builds
        // SortCoinActivity from it itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SortCoinActivity.class.getName(), intent.getComponent().getClassName());
        SortCoinActivity screen = Robolectric.buildActivity(SortCoinActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.listview);
        // Idles so posted loading and layout finish before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(order, names(list));

        // The to-top button moves its coin to the top.
        row(list, 3).findViewById(R.id.rl_top).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Repeats the move on the expected list: [A, B, C, D, E] becomes [D, A, B, C, E].
        order.add(0, order.remove(3));
        assertEquals(order, names(list));
        // A drag moves a coin to where it is let go, the top included.
        drag(screen, list, 6, 2);
        // Dragging row 6 onto row 2 puts that coin at index 2 and moves rows 2 to 5 down by one.
        order.add(2, order.remove(6));
        assertEquals(order, names(list));
        // Dragging onto row 0 checks that a drop on the first row puts the coin at the top.
        drag(screen, list, 5, 0);
        order.add(0, order.remove(5));
        assertEquals(order, names(list));

        ((TextView) screen.findViewById(R.id.tv_edit)).performClick();
        assertTrue(screen.isFinishing());
        // The saved order is the names lower-cased and joined by colons, so [A, B] is stored as
        // "a:b".
        assertEquals(String.join(":", order).toLowerCase(), Prefs.getSort(main));
        // Idles so the quotes list behind the finished screen takes in the new order before its
        // rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(order, names((RecyclerView) main.findViewById(R.id.listview)));

        // The first MainActivity is destroyed and a new one is built; the TickerManager singleton
        // is not cleared here, and start() must see the saved order within its wait.
        started.remove(0).pause().stop().destroy();
        start(order);
    }
}
