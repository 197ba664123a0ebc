/*
 * Configures a WebView for HTML5 pages at construction and reports page state to listeners. Every
 * constructor funnels into initWebView with the application context, which enables JavaScript, DOM
 * storage and fit-to-width layout, then installs CustomChromeClient and a plain WebViewClient. The
 * chrome client's show and hide callbacks share customView, customViewCallback and
 * customViewHidden. Showing swaps this view for the page's full-screen view on the root view
 * group. Hiding reverses the swap and steps back in history. Progress on the sign-in, accounts and
 * order-history URLs goes to pageListener, and release() detaches listeners before loading a blank
 * page.
 */
package com.brilazo.cloundcoin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.brilazo.cloundcoin.util.NetworkHelper;
import com.brilazo.cloundcoin.callback.OnTradeListener;
import com.brilazo.cloundcoin.cookie.CookieStore;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * WebView preconfigured for HTML5 pages, reporting custom view (full screen)
 * changes and page progress to registered listeners.
 */
public class HTML5WebView extends WebView {

    /**
     * Fills the root view group in both directions; used when the page's full-screen view is added
     * over the window.
     */
    static final FrameLayout.LayoutParams FULL_PARAMS = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Always the application context, assigned only by initWebView.
     */
    private Context context;
    /**
     * The custom view used for web pages that should appear full screen, such
     * as in when HTML5 video is playing.
     */
    private View customView;
    /**
     * Flag determining if the custom view is hidden from view; e.g. when user
     * clicks the back button in Android or other WebView actions hide the custom
     * view.
     */
    boolean customViewHidden;
    /**
     * Callback notified when the current custom view is dismissed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /*
     * Listener notified when the custom view is shown or hidden.
     */
    Html5Callback html5Callback;
    /**
     * Receives login-required, load-failed and page-finished events. It is protected so subclasses
     * report through the same listener. It may be null, and every call site checks it.
     */
    protected OnTradeListener pageListener;
    public CookieCallback cookieCallback;
    private CustomChromeClient chromeClient;
    /**
     * Not read in this class; subclasses reset it to true on each navigation and expose a getter
     * and setter for it.
     */
    protected boolean canRunOnPageFinished = true;
    /**
     * When non-empty, getTag returns this instead of the class's simple name.
     */
    public String tag;

    public interface Html5Callback {
        void onCustomViewHidden();
        void onCustomViewShown();
    }

    public interface CookieCallback{
        void onCookiesCleared();
    }

    public HTML5WebView(final Context context) {
        super(context);
        // Each constructor passes the application context, so the stored context never refers to
        // the caller's Activity.
        initWebView(context.getApplicationContext());
    }

    public HTML5WebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initWebView(context.getApplicationContext());
    }

    public HTML5WebView(final Context context, final AttributeSet attrs,
                        final int defStyle) {
        super(context, attrs, defStyle);
        initWebView(context.getApplicationContext());
    }

    private void initWebView(Context context) {
        this.context = context;
        setBackgroundColor(Color.parseColor("#f6f6f6"));
        if(cookieCallback != null){
            cookieCallback.onCookiesCleared();
        }
        final WebSettings settings = getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the app's WebViews is switched on only when the app is built
            // with the debuggable flag; the call exists from KitKat onward.
            setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // A wide viewport combined with overview mode lays pages out at their declared viewport
        // width and then zooms out so they fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setDomStorageEnabled(true);

        chromeClient = new CustomChromeClient();
        setWebChromeClient(chromeClient);
        // A plain WebViewClient keeps link navigation inside this view; subclasses may replace it
        // after this constructor returns.
        setWebViewClient(new WebViewClient());
        // Network images are not fetched until this setting is turned off again.
        getSettings().setBlockNetworkImage(true);
    }

    @SuppressLint("NewApi")
    public void pauseWebView() {
        try {
            Method pause = getClass().getMethod("onPause");
            pause.invoke(this, (Object[]) null);
            onPause();
            Class.forName("android.webkit.WebView").getMethod("onPause"
                            , (Class[]) null).invoke(this,
                    (Object[]) null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the script by loading it as a javascript: URL; no result is returned to the caller.
     */
    public void executeJs(String js){
        this.loadUrl("javascript:" + js);
    }

    @SuppressLint("NewApi")
    public void resumeWebView() {
        try {
            Method resume = getClass().getMethod("onResume");
            resume.invoke(this, (Object[]) null);
            onResume();
            Class.forName("android.webkit.WebView").getMethod(
                    "onResume", (Class[]) null).invoke(this,
                    (Object[]) null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive match of the device model against M040; CustomChromeClient uses it to
     * refuse full-screen custom views on that model.
     */
    public boolean isM040Device() {
        if ("M040".equalsIgnoreCase(Build.MODEL)) {
            return true;
        }
        return false;
    }

    /**
     * Wipes form data, the cache including disk files, back/forward history and find-in-page
     * highlights. It then removes all cookies and persists the removal.
     */
    public void clearAllData() {
        clearFormData();
        clearCache(true);
        clearHistory();
        clearMatches();

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, CookieSyncManager must exist before CookieManager is used, so it is
            // created first.
            CookieSyncManager.createInstance(getContext());
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
        } else {
            // From Lollipop on, removal is asynchronous and these callbacks ignore the result.
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {

                }
            });
            cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {

                }
            });
        }

        // Before Lollipop the change is synced through CookieSyncManager; newer versions flush the
        // cookie store to disk instead.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            CookieSyncManager.createInstance(getContext()).sync();
        else
            cookieManager.flush();

        // Logs the cookie string that CookieStore holds after clearing.
        Log.e("TAG", "tree cookies 清楚后:" + CookieStore.getInstance(getContext()).getCookieString());
    }

    /**
     * Tears the view down for disposal. It drops the wst JavaScript bridge and clears pageListener
     * before loading the blank page, so that load triggers no page callbacks. It then stops
     * loading, removes child views and nulls the window manager in the platform's static config
     * callback.
     */
    public void release() {
        this.removeJavascriptInterface("wst");
        setOnPageFinedListens(null);
        loadUrl(NetworkHelper.blankUrl);
        stopLoading();
        removeAllViews();
        setConfigCallback(null);
    }

    @Override
    public String getTag() {
        // Overrides View.getTag, so an object stored with setTag is never returned from here.
        // Falls back to the simple class name when tag is null or empty.
        return TextUtils.isEmpty(tag) ? getClass().getSimpleName(): tag;
    }

    @Override
    public boolean performLongClick() {
        // A long press is handled as an ordinary click, so the click listener runs instead of any
        // long-click listener.
        return super.performClick();
    }

    /**
     * Walks WebView's private field mWebViewCore, then mBrowserFrame, down to the static
     * sConfigCallback, and sets that object's mWindowManager. If any field is missing or
     * inaccessible, the exception is swallowed and nothing changes.
     */
    public void setConfigCallback(WindowManager windowManager) {
        try {
            Field sConfigCallback = WebView.class.getDeclaredField("mWebViewCore").getType()
                    .getDeclaredField("mBrowserFrame").getType().getDeclaredField("sConfigCallback");
            sConfigCallback.setAccessible(true);
            Object sConfigCallbackObj = sConfigCallback.get(null);
            // A null static value means there is no callback object, so nothing is updated.
            if (null != sConfigCallbackObj) {
                Field mWindowManager = sConfigCallback.getType().getDeclaredField("mWindowManager");
                mWindowManager.setAccessible(true);
                mWindowManager.set(sConfigCallbackObj, windowManager);
            }
        } catch (Exception e) {
        }
    }

    public void setCookiesInterface(CookieCallback cookieCallback) {
        this.cookieCallback = cookieCallback;
    }

    /**
     * Set the {@code Html5Callback} that is notified when the custom view is
     * shown or hidden.
     *
     * @param listener the listener, may be null
     */
    public void setHtml5Interface(Html5Callback listener) {
        html5Callback = listener;
    }

    public void setOnPageFinedListens(OnTradeListener listener) {
        this.pageListener = listener;
    }

    public void setScrollVisible(boolean scrollVisible) {
        setVerticalScrollBarEnabled(scrollVisible);
    }

    /**
     * The Class CustomChromeClient extends {@code WebChromeClient} and is used to handle
     * callbacks and HTML5 actions from the WebView.
     */
    private class CustomChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // getUrl() is the WebView's current URL. Null or empty becomes an empty string, so the
            // startsWith checks below cannot throw.
            String url = getUrl();
            if (TextUtils.isEmpty(url)) {
                url = "";
            }
            if (!NetworkHelper.signinUrl.equals(url)
                    && !NetworkHelper.accountsUrl.equals(url)
                    && !TextUtils.isEmpty(url)
                    && url.startsWith(NetworkHelper.ordersHistoryUrl)) {

            }
            // Fires on every progress update while the sign-in URL is current, so the listener can
            // receive several calls for one load.
            if (NetworkHelper.signinUrl.equals(url)) {
                if (pageListener != null)
                    pageListener.onLoginRequired();
            }
            // The exact accounts URL, or any URL starting with the order-history prefix, counts as
            // finished only when progress reaches 100.
            if ((NetworkHelper.accountsUrl.equals(url)
                    || url.startsWith(NetworkHelper.ordersHistoryUrl))
                    && newProgress == 100) {
                if (pageListener != null)
                    pageListener.onPageFinished(url);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

        }

        /**
         * Hides this view, shows the custom (full screen) view over the window
         * and notifies the listener when a page enters it. Skipped on M040 devices.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (isM040Device()) {
                return;
            }
            setVisibility(View.GONE);

            // if a view already exists then immediately terminate the new one
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // Stored for onHideCustomView, which removes this view and signals this callback.
            customView = view;
            customViewCallback = callback;
            ((ViewGroup) getRootView()).addView(view, FULL_PARAMS);

            if (html5Callback != null) {
                html5Callback.onCustomViewShown();
            }

            customViewHidden = false;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Every origin is granted geolocation. The false retain flag means the grant is not
            // remembered, so later requests raise the prompt again.
            callback.invoke(origin, true, false);
        }

        @Override
        public void onHideCustomView() {
            // Without a shown custom view this does nothing, so repeated hide calls have no
            // effect.
            if (customView != null) {
                customView.setVisibility(View.GONE);
                ((ViewGroup) getRootView()).removeView(customView);
                customView = null;

                // Tells the page its full-screen view has closed, then makes this view visible
                // again.
                customViewCallback.onCustomViewHidden();
                setVisibility(View.VISIBLE);
                // Also navigates back one history entry after leaving full screen.
                goBack();

                if (html5Callback != null) {
                    html5Callback.onCustomViewHidden();
                }

                customViewHidden = true;
            }
        }
    }
}
