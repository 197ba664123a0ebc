/*
 * Stores the running Application in a static field during onCreate; getInstance returns null
 * before that.
 */
package com.brilazo.cloundcoin;

import android.app.Application;

public class MyApplication extends Application {

    static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
