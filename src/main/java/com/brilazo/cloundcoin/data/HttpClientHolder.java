package com.brilazo.cloundcoin.data;

import a.s;
import a.u;
import a.z;

import android.content.Context;

import com.brilazo.cloundcoin.util.AppConfig;
import com.brilazo.cloundcoin.util.FormatUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpClientHolder {
    static HttpClientHolder instance;
    private u client;
    private Context context;
    private String version;

    /**
     * Every request gets three headers: User-Agent, version, and the Cookie saved in Prefs. The
     * cookie is read per request, so a newly saved cookie applies from the next call.
     */
    public HttpClientHolder(Context context) {
        this.context = context;
        this.version = FormatUtils.getAppVersion(context);
        client = new u().x().a(15L, TimeUnit.SECONDS).b(15L, TimeUnit.SECONDS)
                .a(new s() {
                    @Override
                    public z a(s.a_2 chain) throws IOException {
                        String cookie = Prefs.getSetCookie(HttpClientHolder.this.context);
                        // yunbi.com and plugin.sosobtc.com get the app's own User-Agent
                        boolean noEx = chain.a().a().f().equals("yunbi.com") || chain.a().a().f().equals("plugin.sosobtc.com");
                        return chain.a(chain.a().e().b("User-Agent",
                                noEx ? AppConfig.userAgent : "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/538.369 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36 yunbi/" + version)
                                .b("version", version)
                                .b("Cookie", cookie)
                                .a());
                    }
                }).c(15L, TimeUnit.SECONDS).a();
    }


    /**
     * Only the first call creates the instance. It keeps the application context, so the shared
     * client does not hold on to an Activity.
     */
    public static HttpClientHolder getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClientHolder(context.getApplicationContext());
        }
        return instance;
    }

    public u getClient() {
        return client;
    }
}
