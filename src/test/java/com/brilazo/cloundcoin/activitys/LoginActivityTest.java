/*
 * Robolectric tests that drive the login screen as a user would: they type into its custom input
 * views, click the login button and run the main looper, then stand in for the embedded web page.
 * They do this by firing the WebView client's page-finished callback or by invoking its registered
 * JavaScript-interface objects by reflection. Each test checks the injected login script, the
 * toasts, the stored credentials and session, the lifecycle listeners and whether the screen
 * finishes. Every opened activity is recorded so teardown can destroy it, and the cookie file is
 * removed after each test.
 */
package com.brilazo.cloundcoin.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.cookie.CookieFile;
import com.brilazo.cloundcoin.data.JsScripts;
import com.brilazo.cloundcoin.data.Prefs;
import com.brilazo.cloundcoin.event.LifecycleDispatcher;
import com.brilazo.cloundcoin.event.LifecycleListener;
import com.brilazo.cloundcoin.util.DesCipherUtil;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.util.NetworkHelper;
import com.brilazo.cloundcoin.util.SessionUtil;
import com.brilazo.cloundcoin.view.HookWebView;
import com.brilazo.cloundcoin.view.MyEditTextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The application context, shared by the cookie, preference and session helpers that the
     * assertions read.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by open(), kept so tearDown can take each activity through the rest
     * of its lifecycle.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        // Pause, stop and destroy must run in that order, as the framework would run them on a
        // live screen.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        // Deletes the session cookie a test may have created, so the next test does not begin with
        // it.
        CookieFile.delete(app);
    }

    private LoginActivity open() {
        // setup() carries the activity through create, start, resume and visible, so the screen
        // has already made its first page load.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * The input views are composite: the real EditText sits inside each MyEditTextView under
     * edit_input.
     */
    private static void type(LoginActivity a, int id, String text) {
        ((EditText) ((MyEditTextView) a.findViewById(id)).findViewById(R.id.edit_input)).setText(text);
    }

    private static HookWebView web(LoginActivity a) {
        return a.findViewById(R.id.webview);
    }

    /** Calls a method of a JavaScript-interface object, as the page's script would. */
    public static void call(Object target, String name, Object... args) throws Exception {
        // Takes the first declared method whose name matches, so overloads are not told apart by
        // their arguments; setAccessible lets non-public bridge methods be reached.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(target, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Calls a JavaScript-interface object on a thread of its own, as the WebView's bridge does. */
    public static void callOnBridgeThread(Object target, String method, Object... args) throws Exception {
        // A lambda cannot throw a checked exception, so the worker stores it here and the test
        // thread rethrows it after join.
        Exception[] failure = new Exception[1];
        Thread bridge = new Thread(() -> {
            try {
                call(target, method, args);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        bridge.start();
        // Joining makes the call finish before this returns, so assertions that follow see its
        // effects.
        bridge.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    @Test
    public void loginGoesThroughThePageStoresTheSessionAndClosesTheScreen() throws Exception {
        CookieFile.create(app, "_peatio_session", "sess-alice");
        final List<Boolean> toldLoggedIn = new ArrayList<>();
        LifecycleListener listener = new LifecycleListener() {
            // Records, at the moment onStart is dispatched, whether the forced-logout flag was
            // already cleared.
            public void onStart() { toldLoggedIn.add(!SessionUtil.isForceLogout(app)); }
            public void onStop() { }
        };
        LifecycleDispatcher.getInstance().register(listener);
        try {
            LoginActivity a = open();
            type(a, R.id.et_phone, "alice");
            // The Java literal is it's\pass; its quote and backslash exercise the escaping in the
            // login script.
            type(a, R.id.et_passwd, "it's\\pass");
            a.findViewById(R.id.tv_login).performClick();
            // Runs the tasks the click posted, including the loadUrl that injects the script.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("javascript:" + JsScripts.loginScript("alice", "it's\\pass"), shadowOf(web(a)).getLastLoadedUrl());
            // The quote becomes \' and the single backslash becomes \\, so the value stays one
            // JavaScript string.
            assertTrue(shadowOf(web(a)).getLastLoadedUrl().contains("value ='it\\'s\\\\pass'"));
            // The cached value is the account and password joined by a bar, encrypted with the
            // device id as the key.
            assertEquals("alice|it's\\pass", DesCipherUtil.decrypt(FormatUtils.getDeviceId(app), Prefs.getCachedValue(app)));

            // the form went through: the site's next page finishes
            shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), NetworkHelper.accountsUrl);

            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
            assertEquals("sess-alice", Prefs.getSession(app));
            assertEquals(1, toldLoggedIn.size());
            assertTrue("the listeners are told after the forced logout is cleared", toldLoggedIn.get(0));
            assertFalse(SessionUtil.isForceLogout(app));
            assertTrue(a.isFinishing());
        } finally {
            LifecycleDispatcher.getInstance().unregister(listener);
        }
    }

    @Test
    public void emptyFieldsAndAFailedPageEndInTheirMessages() throws Exception {
        LoginActivity a = open();
        a.findViewById(R.id.tv_login).performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, "alice");
        a.findViewById(R.id.tv_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // No script ran after the empty-password click, so the last loaded URL is still the
        // sign-in page from opening.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NetworkHelper.signinUrl, shadowOf(web(a)).getLastLoadedUrl());

        type(a, R.id.et_passwd, "wrong");
        a.findViewById(R.id.tv_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the sign-in page comes back with its alert
        shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), NetworkHelper.signinUrl);
        // Plays the page passing its HTML back; the alert div inside it is what the activity turns
        // into the wrong-password message.
        call(shadowOf(web(a)).getJavascriptInterface("HTMLOUT"), "processHTML",
                "<head><div class=\"ui center aligned alert message\">\n  Invalid login\n</div></head>");
        assertEquals("您输入的密码或邮箱地址不正确，请重新输入", ShadowToast.getTextOfLatestToast());

        // the page lacks the form: the script reports the failure itself
        call(shadowOf(web(a)).getJavascriptInterface("wst"), "login", false);
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertTrue(SessionUtil.isForceLogout(app));
    }

    @Test
    public void savedLoginIsFilledInAndSubmittedOnTheNextOpen() throws Exception {
        LoginActivity first = open();
        type(first, R.id.et_phone, "alice");
        type(first, R.id.et_passwd, "alice-pass");
        first.findViewById(R.id.tv_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(web(first)).getWebViewClient().onPageFinished(web(first), NetworkHelper.accountsUrl);

        LoginActivity next = open();
        assertEquals("alice", ((MyEditTextView) next.findViewById(R.id.et_phone)).getText());
        assertEquals("alice-pass", ((MyEditTextView) next.findViewById(R.id.et_passwd)).getText());
        // Auto-login submits the saved pair after a delay, so the looper is advanced a full second
        // before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("javascript:" + JsScripts.loginScript("alice", "alice-pass"), shadowOf(web(next)).getLastLoadedUrl());

        // auto-login unticked: the saved login is filled in and waits for the button
        next.findViewById(R.id.check_login).performClick();
        LoginActivity third = open();
        assertEquals("alice-pass", ((MyEditTextView) third.findViewById(R.id.et_passwd)).getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The fields are filled, but nothing is submitted, so the sign-in page stays the last
        // loaded URL.
        assertEquals(NetworkHelper.signinUrl, shadowOf(web(third)).getLastLoadedUrl());
    }

    @Test
    public void aSavedPasswordWithABarIsFilledInWhole() {
        LoginActivity first = open();
        type(first, R.id.et_phone, "alice");
        type(first, R.id.et_passwd, "alice|pass");
        first.findViewById(R.id.tv_login).performClick();
        // The saved pair uses a bar as its separator, and this expects the bar inside the password
        // to survive on the next open.
        assertEquals("alice|pass", ((MyEditTextView) open().findViewById(R.id.et_passwd)).getText());
    }
}
