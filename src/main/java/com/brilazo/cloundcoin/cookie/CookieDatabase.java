/*
 * Locates the WebView cookie SQLite file under the app's data directory and opens it for
 * CookieStore, returning null instead of a database when the file is absent.
 */
package com.brilazo.cloundcoin.cookie;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class CookieDatabase {


    private static String dataRoot = Environment.getDataDirectory().getAbsolutePath() + "/data/";
    private String cookiesPath;
    private Context context;

    CookieDatabase(Context context) {
        // Cookie database kept by the app's own WebView
        cookiesPath = dataRoot + context.getPackageName() + "/app_webview/" + "Cookies";
        this.context = context;
    }

    public SQLiteDatabase openDatabase() {
        SQLiteDatabase database = null;
        File databaseFile = new File(cookiesPath);
        // CookieStore treats the null result as an empty store and returns "" or does nothing.
        if (!databaseFile.exists()) {
            Log.e("TAG", "tree 文件不存在:" + cookiesPath);
        } else {
            // Newer platforms open the existing file read-write, which the delete in
            // CookieStore.clearCookies needs; older ones open it read-only.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            } else {
                database = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            }
        }
        return database;
    }

}
