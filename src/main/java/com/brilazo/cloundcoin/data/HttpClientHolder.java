/*
 * Holds one OkHttpClient, created lazily by getInstance and shared from then on, with 15-second
 * connect, read and write timeouts. Its interceptor adds a User-Agent, a version header with the
 * app version, and the cookie stored in Prefs to each request, so every caller of getClient sends
 * the same headers.
 */
package com.brilazo.cloundcoin.data;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import android.content.Context;

import com.brilazo.cloundcoin.util.AppConfig;
import com.brilazo.cloundcoin.util.FormatUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpClientHolder {
    static HttpClientHolder instance;
    private OkHttpClient client;
    private Context context;
    private String version;

    public HttpClientHolder(Context context) {
        this.context = context;
        // Read once here, then reused in the version header and in the fallback User-Agent on
        // every request.
        this.version = FormatUtils.getAppVersion(context);
        client = new OkHttpClient().newBuilder().connectTimeout(15L, TimeUnit.SECONDS).readTimeout(15L, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        // Read on each request rather than at build time, so a cookie saved after
                        // the client was built is still sent.
                        String cookie = Prefs.getSetCookie(HttpClientHolder.this.context);
                        // yunbi.com and plugin.sosobtc.com get the app's own User-Agent
                        boolean ownUserAgent = chain.request().url().host().equals("yunbi.com") || chain.request().url().host().equals("plugin.sosobtc.com");
                        // Hosts are matched exactly, so any other host, subdomains included, gets
                        // the fixed desktop-browser string with the app version appended.
                        return chain.proceed(chain.request().newBuilder().addHeader("User-Agent",
                                ownUserAgent ? AppConfig.userAgent : "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/538.369 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36 yunbi/" + version)
                                .addHeader("version", version)
                                .addHeader("Cookie", cookie)
                                .build());
                    }
                }).writeTimeout(15L, TimeUnit.SECONDS).build();
    }


    public static HttpClientHolder getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context instead of the caller's, so the long-lived singleton
            // does not hold on to a shorter-lived context.
            instance = new HttpClientHolder(context.getApplicationContext());
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
