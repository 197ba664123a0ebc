/*
 * Reads and clears cookies directly in the WebView cookie database opened through CookieDatabase.
 * Each public method opens the database, runs one statement and closes it again in a finally
 * block, all under one static monitor, so calls from any instance run one at a time. Failures are
 * printed and turned into an empty result rather than thrown, so callers get "" or nothing on a
 * missing file, a missing table or a bad row.
 */
package com.brilazo.cloundcoin.cookie;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CookieStore {

    CookieDatabase dbHelper;

    /**
     * A zero-length array used only as a monitor; because it is static, it serializes database
     * access across every CookieStore, not just the shared instance.
     */
    private static byte[] lock = new byte[0];
    static CookieStore instance;
    Context context;
    final static String[] skippedCookieNames = new String[]{"XSRF-TOKEN", "market_id"};

    public CookieStore(Context context) {
        dbHelper = new CookieDatabase(context);
        this.context = context;
    }

    public static CookieStore getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the shared instance does not hold on to an
            // Activity.
            instance = new CookieStore(context.getApplicationContext());
        }
        return instance;
    }

    private void closeQuietly(SQLiteDatabase db, Cursor cursor) {
        if (db != null) {
            db.close();
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    private static boolean isSkippedCookie(String name) {
        boolean result = false;
        for (String s : skippedCookieNames) {
            // Names match regardless of case, so "xsrf-token" is skipped as well.
            result |= name.equalsIgnoreCase(s);
            if (result) {
                break;
            }
        }
        return result;
    }

    public String getSessionValue() {
        String res = "";
        synchronized (lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.openDatabase();
                if (db == null) {
                    return res;
                }

                String sql = "select *from cookies where name='_peatio_session'";
                cursor = db.rawQuery(sql, null);
                // Only the first matching row is read; without an ORDER BY, which row comes first
                // when several share the name is up to SQLite.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    res = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(db, cursor);
            }
        }
        return res;
    }


    public String getCookieString() {
        String res = "";
        synchronized (lock) {
            StringBuilder cookieString = new StringBuilder();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.openDatabase();
                if (db == null) {
                    return res;
                }

                String sql = "select name,value from cookies where host_key like '%yunbi.com%'";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String value = cursor.getString(1);
                    // Each kept cookie becomes name=value; so rows (a,1), (XSRF-TOKEN,x), (b,2)
                    // yield "a=1;b=2;" with a trailing semicolon.
                    if (!isSkippedCookie(name))
                        cookieString.append(name + "=" + value + ";");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(db, cursor);
            }
            // Whatever was collected before a failure is still returned
            res = cookieString.toString();
        }
        return res;
    }

    public void clearCookies() {
        SQLiteDatabase db = null;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                db = dbHelper.openDatabase();
                if (db == null) {
                    return;
                }
                // Removes every cookie row for every host, not only the rows that getCookieString
                // reads.
                String sql = "delete from cookies";
                db.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(db, cursor);
            }
        }
    }
}
