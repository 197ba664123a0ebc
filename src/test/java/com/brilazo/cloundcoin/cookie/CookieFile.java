/*
 * Writes, counts and removes a SQLite cookie table at the app_webview/Cookies path under the app's
 * data folder. create() appends one row per call, count() reads the file back read-only, and
 * delete() cleans up after a test.
 */
package com.brilazo.cloundcoin.cookie;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/** The WebView's cookie database where cookie/CookieDatabase looks for it, as the WebView would have made it. */
public class CookieFile {

    static File file(Context context) {
        // The path is the data directory, then "/data/", the package name and
        // "app_webview/Cookies".
        return new File(Environment.getDataDirectory().getAbsolutePath() + "/data/" + context.getPackageName() + "/app_webview/Cookies");
    }

    public static void create(Context context, String name, String value) {
        File file = file(context);
        // The folders may not exist in a fresh test, and openOrCreateDatabase cannot make them.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // "if not exists" lets create() run more than once, each call adding a row.
        db.execSQL("create table if not exists cookies (host_key text not null, name text not null, value text not null, path text not null)");
        // Host key and path are fixed; name and value are bound as arguments, so any text is
        // stored as given.
        db.execSQL("insert into cookies (host_key, name, value, path) values (?, ?, ?, '/')", new Object[]{".yunbi.com", name, value});
        db.close();
    }

    public static int count(Context context) {
        // The file must already exist; a read-only open does not create it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file(context).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select count(*) from cookies", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    /** Removes the file and the folders left empty, up to the data directory. */
    public static void delete(Context context) {
        File file = file(context);
        // A journal file left beside the database would keep its folder from being deleted, so it
        // goes first.
        new File(file.getPath() + "-journal").delete();
        // Climbs from the file through its parents while each delete succeeds, so it stops at the
        // first folder that is not empty.
        for (File f = file; f != null && f.delete(); f = f.getParentFile()) {
            if (f.equals(Environment.getDataDirectory())) {
                break;
            }
        }
    }
}
