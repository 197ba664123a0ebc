/*
 * Robolectric tests of the main screen's account tabs, its login and its two ways to log out, run
 * against a StandInExchange. setUp clears the shared TickerManager login flag, starts the exchange
 * and the background service, and opens MainActivity. Helpers tap bottom tabs, drain started
 * LoginActivity intents, and drive a LoginActivity through to its finished accounts page. Every
 * opened ActivityController goes into opened, so tearDown closes them newest first, then stops the
 * exchange and deletes the cookie file.
 */
package com.brilazo.cloundcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.activitys.LoginActivity;
import com.brilazo.cloundcoin.activitys.LoginActivityTest;
import com.brilazo.cloundcoin.cookie.CookieFile;
import com.brilazo.cloundcoin.data.Prefs;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.data.YunbiSession;
import com.brilazo.cloundcoin.menu.MenuItem;
import com.brilazo.cloundcoin.menu.PopupMenu;
import com.brilazo.cloundcoin.picture.PictureDrawableUtil;
import com.brilazo.cloundcoin.util.NetworkHelper;
import com.brilazo.cloundcoin.util.SessionUtil;
import com.brilazo.cloundcoin.view.HookWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInExchange;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /**
     * Fragment tags indexed by bottom tab; index 0 is never looked up, so its entry is null.
     */
    private static final String[] TAGS = {null, "history", "assets", "accout"};

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Login screens opened by logIn are added here too, so tearDown closes them as well.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private StandInExchange exchange;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // a new process: no page has asked for a login yet
        TickerManager.getInstance(app).setLoginRequired(false);
        exchange = StandInExchange.start();
        StartApp.registerBackgroundService();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        main = c.get();
        // Runs the main thread's queued work so the activity has settled before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Closed in reverse order, so each LoginActivity goes before the MainActivity it was
        // opened over.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        exchange.stop();
        // Deleting the cookie file keeps one test's session out of the next test.
        CookieFile.delete(app);
    }

    /**
     * The navigation bar's child index equals the tab index, and the looper is idled so the tab's
     * reaction finishes before any check.
     */
    private void tapTab(int index) {
        ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown(int index) {
        // A fragment that exists but is hidden counts as not shown, so a tab that stayed on the
        // old page reads null.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(TAGS[index]);
        return f != null && f.isVisible() ? f : null;
    }

    /** The login screen the app asked for since the last call, or null. */
    private Intent loginRequest() {
        Intent login = null;
        // Drains every queued started activity and keeps the last LoginActivity one, so a later
        // call sees only new requests.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                login = next;
            }
        }
        return login;
    }

    /** Taps each of the three tabs; each must open the login screen and stay closed. Returns the last request. */
    private Intent tabsAskForLogin() {
        Intent next = null;
        // Tabs 1 to 3 are the account tabs; tab 0 never asks for a login.
        for (int i = 1; i < 4; i++) {
            tapTab(i);
            next = loginRequest();
            assertTrue("tab " + i, next != null);
            // Tab 3's page is not checked for visibility here, only tabs 1 and 2.
            if (i < 3) {
                assertNull("tab " + i, shown(i));
            }
        }
        return next;
    }

    /** The user signs in on the login screen the tab opened; the site's next page finishes. */
    private void logIn(Intent request) {
        // The login screen is built from the very intent the tab started, so any extras the tab
        // added reach it.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, request).setup();
        opened.add(c);
        LoginActivity login = c.get();
        StandInExchange.User alice = exchange.users().get(0);
        ((EditText) login.findViewById(R.id.et_phone).findViewById(R.id.edit_input)).setText(alice.login);
        ((EditText) login.findViewById(R.id.et_passwd).findViewById(R.id.edit_input)).setText(alice.password);
        login.findViewById(R.id.tv_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HookWebView web = login.findViewById(R.id.webview);
        // Robolectric's WebView loads no page, so the accounts page's finished callback is sent by
        // hand. After it, the login screen must be finishing.
        shadowOf(web).getWebViewClient().onPageFinished(web, NetworkHelper.accountsUrl);
        assertTrue(login.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void theAccountTabsOpenTheLoginScreenUntilLoggedIn() {
        Intent request = tabsAskForLogin();
        logIn(request);
        // After a login, every account tab opens its page and starts no new login screen.
        for (int i = 1; i < 4; i++) {
            tapTab(i);
            assertNull("tab " + i, loginRequest());
            assertTrue("tab " + i, shown(i) != null);
        }
    }

    @Test
    public void aStoredLoginTheSiteRefusesLogsTheAppOut() {
        logIn(tabsAskForLogin());
        StandInExchange.User alice = exchange.users().get(0);

        assertEquals("relogin", YunbiSession.queryMyOrders(alice.login, "not-" + alice.password, "btccny"));
        tabsAskForLogin();
    }

    @Test
    public void logoutFromTheAccountRowAndFromTheMoreMenuClearsTheLogin() throws Exception {
        StandInExchange.User alice = exchange.users().get(0);
        Intent request = tabsAskForLogin();
        // The same flow runs twice: first logging out from the account row, then from the More
        // menu. Each round ends with a fresh login request, and the next round logs in with it.
        for (String way : new String[]{"row", "menu"}) {
            // A session cookie is planted before each login so the test can see it reach Prefs and
            // then be cleared.
            CookieFile.create(app, "_peatio_session", "sess-alice");
            logIn(request);
            tapTab(3);
            Fragment account = shown(3);
            HookWebView web = account.getView().findViewById(R.id.webview);
            // The accounts page "finishes" in the account tab's own WebView, after which the
            // bridge call below fills the page.
            shadowOf(web).getWebViewClient().onPageFinished(web, NetworkHelper.accountsUrl);
            // Sends the account JSON that the page's script would hand to the "wst" bridge; the
            // username fills the name row.
            LoginActivityTest.call(shadowOf(web).getJavascriptInterface("wst"), "getJson", "{\"email\":\"" + alice.email + "\",\"code\":\"1\",\"username\":\""
                    + alice.name + "\",\"freeze\":0,\"total\":100,\"list\":[]}");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(way, alice.name, text(account, R.id.tv_name));
            assertEquals(way, "sess-alice", Prefs.getSession(app));

            if (way.equals("row")) {
                account.getView().findViewById(R.id.rl_logout).performClick();
            } else {
                // The More button sits in the action bar's custom view and must be visible while
                // logged in.
                View more = main.getSupportActionBar().getCustomView().findViewById(R.id.lin_more);
                assertEquals(View.VISIBLE, more.getVisibility());
                more.performClick();
                // The menu is found as the application's latest PopupWindow, and its first row is
                // bound by hand.
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                ListView list = popup.getContentView().findViewById(R.id.listview);
                View item = list.getAdapter().getView(0, null, list);
                assertEquals("退出登陆", ((TextView) item.findViewById(R.id.action_title)).getText().toString());
                item.findViewById(R.id.lin_content).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();

            // Logout must clear the WebView cache, every stored cookie and the stored session, and
            // set the forced-logout flag. It must also reset the account page to "--" and its
            // logged-out prompt.
            assertTrue(way, shadowOf(main.mWebView).wasClearCacheCalled());
            assertEquals(way, 0, CookieFile.count(app));
            assertEquals(way, "", Prefs.getSession(app));
            assertTrue(way, SessionUtil.isForceLogout(app));
            assertEquals(way, "--", text(account, R.id.tv_name));
            assertEquals(way, View.VISIBLE, account.getView().findViewById(R.id.tv_un_login).getVisibility());
            // Each logout leaves the tabs asking for a login again, and that request feeds the
            // next round.
            request = tabsAskForLogin();
        }
    }

    @Test
    public void aStoredSessionCookieWithoutAttributesIsRead() {
        StandInExchange.User alice = exchange.users().get(0);
        String csrf = ReflectionHelpers.callStaticMethod(YunbiSession.class, "fetchCsrfToken");
        String setCookies = ReflectionHelpers.callStaticMethod(YunbiSession.class, "login", ClassParameter.from(String.class, csrf),
                ClassParameter.from(String.class, alice.login), ClassParameter.from(String.class, alice.password));
        // the site's cookies kept as bare name=value lines
        SessionUtil.saveCookie(app, setCookies.replaceAll(";[^\n]*", ""));
        // The ';[^\n]*' removal turns a line such as "a=1; Path=/" into "a=1". With cookies stored
        // that way, the order query must still return a JSON list that starts with an id.
        assertTrue(YunbiSession.queryMyOrders(alice.login, alice.password, "btccny").startsWith("[{\"id\":"));
    }

    @Test
    public void aMenuShownDismissedAndShownAgainListsItsRowsAgain() {
        View more = main.getSupportActionBar().getCustomView().findViewById(R.id.lin_more);
        // One menu is shown, dismissed and shown again; its single item must appear as exactly one
        // row, neither lost nor doubled.
        PopupMenu menu = new PopupMenu.Builder(main).addItem(new MenuItem("退出登陆")).build();
        menu.show(more);
        menu.dismiss();
        menu.show(more);
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void anIconLoadedWithId0IsCleared() {
        ImageView icon = main.getSupportActionBar().getCustomView().findViewById(R.id.img_more);
        // Raw id 0 names no resource, and the icon must end with no drawable rather than keep an
        // old one.
        PictureDrawableUtil.loadPictureInto(main, icon, 0, Color.BLACK, Color.WHITE, 24, 24);
        assertNull(icon.getDrawable());
    }

    @Test
    public void aPageGoingFullScreenShowsItsViewOverTheWindowUntilItLeaves() {
        View video = new View(main);
        // A page going full screen attaches its view over the window, and leaving full screen
        // detaches it again.
        shadowOf(main.mWebView).getWebChromeClient().onShowCustomView(video, () -> { });
        assertTrue(video.isAttachedToWindow());
        shadowOf(main.mWebView).getWebChromeClient().onHideCustomView();
        assertNull(video.getParent());
    }
}
