/*
 * Keeps login state in shared preferences: a force_logout flag in "user_cache" written by
 * setLoggedIn and logout, a raw cookie in "_cookies", and a session string kept through Prefs.
 * isLoggedIn combines the flag with TickerManager's login-required check. requireLogin opens
 * LoginActivity when that check fails.
 */
package com.brilazo.cloundcoin.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brilazo.cloundcoin.activitys.LoginActivity;
import com.brilazo.cloundcoin.cookie.CookieStore;
import com.brilazo.cloundcoin.event.LifecycleDispatcher;
import com.brilazo.cloundcoin.data.Prefs;
import com.brilazo.cloundcoin.data.TickerManager;

public class SessionUtil {

	public interface ResultCallback{
		void onSuccess();
		void onFailure(int rc, String msg);
	}

	public static void saveCookie(Context context, String cookie) {
		SharedPreferences sp = context.getSharedPreferences("_cookies", Context.MODE_PRIVATE);
		// commit writes synchronously, so the cookie is stored by the time this returns.
		sp.edit().putString("_value", cookie).commit();
	}

	public static String getCookie(Context context) {
		SharedPreferences sp = context.getSharedPreferences("_cookies", Context.MODE_PRIVATE);
		return sp.getString("_value", "");
	}

	static boolean isLoginFromNet = true;

	public static void setLoggedIn(Context context, boolean loggedIn) {
		SharedPreferences sp = context.getSharedPreferences("user_cache", Context.MODE_PRIVATE);
		// The flag is stored inverted: logging in writes false, logging out writes true.
		sp.edit().putBoolean("force_logout", !loggedIn).commit();
	}

	public static boolean isLoggedIn(Context context) {
		boolean rst = true;
		// A missing flag reads as true, so the user counts as logged out until
		// setLoggedIn(context, true) has run.
		if (isForceLogout(context)) {
			rst = false;
		} else {
			String cookies_in_db = CookieStore.getInstance(context).getSessionValue();
			String cookies_in_sp = Prefs.getSession(context);
			Logger.log("TAG", "tree db==sp: " + cookies_in_db.equalsIgnoreCase(cookies_in_sp)
					+ " ; isLoginFromNet : " + isLoginFromNet + ",  isNeedLogin:" + TickerManager.getInstance(context).isLoginRequired());
			// With isLoginFromNet true, the answer comes down to isLoginRequired; the cookie
			// comparison above only feeds the log line.
			if (isLoginFromNet && TickerManager.getInstance(context).isLoginRequired()) {
				rst = false;
			} else {
				rst = true;
			}
		}
		return rst;
	}

	public static void requireLogin(Context context) {
		if (!isLoggedIn(context)) {
			// 非@未登录 状态, 则转到 LoginActivity
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}

	public static void logout(Context context) {
		setLoggedIn(context, false);
		Prefs.setSession(context, "");
		LifecycleDispatcher.getInstance().dispatchStop();
	}

	public static boolean isForceLogout(Context context) {
		SharedPreferences sp = context.getSharedPreferences("user_cache", Context.MODE_PRIVATE);
		return sp.getBoolean("force_logout", true);
	}

}
