/*
 * Extends HTML5WebView with its own WebViewClient that injects a script after every page load; the
 * script sends the document's markup to a Java bridge registered as HTMLOUT. The bridge searches
 * that markup for the site's alert or success message div and reports login failure or success to
 * loginListener. Load errors, the sign-in URL and page completion go to the inherited
 * pageListener. Only the two-argument constructor exists, so instances are created from layouts
 * with attributes.
 */
package com.brilazo.cloundcoin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilazo.cloundcoin.util.NetworkHelper;
import com.brilazo.cloundcoin.util.SessionUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WebView that hands each loaded page's HTML to a JavaScript interface and
 * reports login success or failure found in the page's message divs.
 */
public class HookWebView extends HTML5WebView {

    /**
     * Receives login results from the HTML bridge; it may be null and is cleared in release.
     */
    SessionUtil.ResultCallback loginListener;

    public HookWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Runs after the superclass constructor, so this client replaces the plain WebViewClient
        // installed there.
        initPageClient();
        // The name must match window.HTMLOUT in the script injected by onPageFinished.
        addJavascriptInterface(new HtmlOutputInterface(), "HTMLOUT");
    }

    private void initPageClient() {
        WebViewClient webClient = new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                    WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e("TAG", "treee onReceiverError");
                // Any reported resource error is passed to the listener as a failed load.
                if (pageListener != null) {
                    pageListener.onLoadFailed();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.e("TAG", "treee onReceivedHttpError");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Each navigation, whether overridden here or started, re-arms
                // canRunOnPageFinished.
                canRunOnPageFinished = true;
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                canRunOnPageFinished = true;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);

                // invoke the outputHTML method to get access to the loaded HTML.
                view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+"
                        + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                // For the sign-in URL the listener gets onLoginRequired and then onPageFinished,
                // because the second call below runs for every URL.
                if (NetworkHelper.signinUrl.equals(url)) {
                    if (pageListener != null)
                        pageListener.onLoginRequired();
                }
                if(pageListener != null) {
                    pageListener.onPageFinished(url);
                }

            }
        };
        this.setWebViewClient(webClient);
    }
    
    /**
     * Compiles the pattern on each call and only reports whether a div with exactly this class
     * attribute appears. Content up to the first closing div is matched lazily and discarded. For
     * example, a div with class="ui center aligned success message" containing Done matches, while
     * the same classes in another order do not.
     */
    boolean containsSuccessMessage(String str) {
        Pattern pattern = Pattern.compile("<div class=\"ui center aligned success message\">(?:\\s+)?([\\s|\\S]+?)(?:\\s+)?</div>");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }
    
    /**
     * Same test as containsSuccessMessage, but for the alert message class.
     */
    boolean containsAlertMessage(String str) {
        Pattern pattern = Pattern.compile("<div class=\"ui center aligned alert message\">(?:\\s+)?([\\s|\\S]+?)(?:\\s+)?</div>");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }
    
    @Override
    public void release() {
        // The login listener is cleared before the parent teardown loads the blank page.
        setLoginListener(null);
        super.release();
    }
    
    
    final class HtmlOutputInterface {
        @JavascriptInterface
        public void processHTML(final String html) {
            // check the page for a login alert or success message
            if (!TextUtils.isEmpty(html)) {
            	// The failure callback always receives -1 as its code.
            	int resultCode = -1;
                // The alert is checked first, so a page carrying both messages reports only
                // failure, and a page with neither reports nothing.
                if (containsAlertMessage(html)) {
                    // An alert message means the login failed.
                    if(loginListener != null){
                        // Failure carries a fixed user-facing message, not text taken from the
                        // page.
                        loginListener.onFailure(resultCode,"您输入的密码或邮箱地址不正确，请重新输入");
                    }
                    
                } else if (containsSuccessMessage(html)) {
                    if(loginListener != null){
                        loginListener.onSuccess();
                    }
                    
                }
            }
            
        }
    };

    public boolean getCanRunonPageFinished() {
        return canRunOnPageFinished;
    }

    public void setCanRunOnPageFinished(boolean canRunOnPageFinished) {
        this.canRunOnPageFinished = canRunOnPageFinished;
    }

    public void setLoginListener(SessionUtil.ResultCallback listener) {
        this.loginListener = listener;
    }
}
