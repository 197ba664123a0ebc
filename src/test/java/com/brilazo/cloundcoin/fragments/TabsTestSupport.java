package com.brilazo.cloundcoin.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.MainActivity;
import com.brilazo.cloundcoin.activitys.LoginActivity;
import com.brilazo.cloundcoin.activitys.LoginActivityTest;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.util.NetworkHelper;
import com.brilazo.cloundcoin.view.HookWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandInExchange;
import standin.StartApp;

/**
 * What the tab tests share: MainActivity started with the real BackGroundService bound and the
 * stand-in's tickers loaded, the logged-in state, a tab opened from the bottom bar, and the
 * WebView's part (page events, the page script's calls to the tab's "wst" object).
 */
final class TabsTestSupport {

    private TabsTestSupport() {
    }

    /** MainActivity as Robolectric starts it, once the service's first poll filled the tickers. */
    static ActivityController<MainActivity> startMain(StandInExchange exchange) {
        // Registered before setup, so that a bind request made while setup runs the activity's
        // lifecycle finds the service's binder.
        StartApp.registerBackgroundService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TickerManager tickers = TickerManager.getInstance(controller.get());
        // This is 20 s of real time, and waitFor never moves the looper clock, so the tickers must
        // come from work that is already due, such as the first poll.
        if (!waitFor(() -> tickers.getTickerList().size() == exchange.coins().size(), 20000)) {
            throw new AssertionError("no tickers from the stand-in");
        }
        return controller;
    }

    /**
     * Runs the main looper's due work until done holds, as real time passes but without moving the
     * app's clock, so no delayed poll comes due meanwhile. False if time ran out.
     */
    static boolean waitFor(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // idle() runs only the messages due at the looper's current time and does not advance
            // it; this is why delayed work stays queued.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            // The condition is checked before the deadline, so a condition that already holds
            // returns true even with a timeout of 0.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets the caller still see the interrupt; an
                // interrupted wait is reported like a timeout.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The user signs in: the login screen's page moves on from the sign-in page. */
    static void logIn(Context context) {
        TickerManager.getInstance(context).setLoginRequired(false); // a new process: no page asked for a login yet
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        HookWebView web = login.get().findViewById(R.id.webview);
        // Only the finish event is sent, with no onPageStarted as pageLoaded sends, and the idle
        // after it runs what the client posted before the activity is torn down.
        shadowOf(web).getWebViewClient().onPageFinished(web, NetworkHelper.accountsUrl);
        shadowOf(Looper.getMainLooper()).idle();
        login.pause().stop().destroy();
    }

    /** Taps the tab in the bottom bar and returns the fragment shown under the tag. */
    @SuppressWarnings("unchecked")
    static <T extends BaseFragment> T openTab(MainActivity activity, int index, String tag) {
        ViewGroup bar = activity.findViewById(R.id.navigation);
        // The index counts the navigation view's direct children, so it matches a tab only while
        // the bar has one child per tab in order.
        bar.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast is unchecked and erased, so a fragment of the wrong type fails at the caller's
        // assignment, not here; an unknown tag gives null.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The WebView client's events of a page load, as the WebView sends them. */
    static void pageLoaded(WebView webView, String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The script the app last handed to the WebView. */
    static String lastScript(WebView webView) {
        String url = shadowOf(webView).getLastLoadedUrl();
        // This is null when nothing was loaded or the last load was an ordinary url; for example
        // "javascript:foo()" gives "foo()".
        return url != null && url.startsWith("javascript:") ? url.substring("javascript:".length()) : null;
    }

    /** Calls the WebView's "wst" object as the page's script would. */
    static void callWst(WebView webView, String method, Object... args) throws Exception {
        // The call runs on the test's thread, which Robolectric treats as the main thread; the
        // idle then runs what the method posted.
        LoginActivityTest.call(shadowOf(webView).getJavascriptInterface("wst"), method, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the "wst" object on a thread of its own, as the WebView's bridge does; runs no looper. */
    static void callWstOnBridgeThread(WebView webView, String method, Object... args) throws Exception {
        // No idle is run here, so anything the method posts to the main looper stays queued until
        // the caller runs it, for example with waitFor.
        LoginActivityTest.callOnBridgeThread(shadowOf(webView).getJavascriptInterface("wst"), method, args);
    }

    /** The rows the list shows on screen, each row's texts joined. */
    static List<String> shownRows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only child views that are attached count, which means only the rows laid out on
            // screen, unlike StartApp.rows, which binds every adapter position.
            rows.add(String.join("  ", StartApp.texts(list.getChildAt(i))));
        }
        return rows;
    }
}
