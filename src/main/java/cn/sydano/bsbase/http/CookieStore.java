/*
 * Keeps one cookie string for the whole app in shared preferences under fixed names. setContext
 * must run first, because reads and writes both pass the static context to SpUtils.
 */
package cn.sydano.bsbase.http;

import android.content.Context;

import cn.sydano.bsbase.utils.SpUtils;

public class CookieStore {

	private static Context appContext;
	private static String cookieDataKey = "cookieData";
	private static String cookieListKey = "cookieList";
	public static void setContext(Context ctx) {
		appContext = ctx;
	}

	public static String getCookie() {

		return SpUtils.getStringPref(cookieDataKey, appContext,
				cookieListKey);
	}

	/**
	 * The new cookies are stored with the earlier ones that they do not set again.
	 */
	public static void setCookie(String cookies) {
		// Merge example: stored "a=1; b=2" and new "b=3" give "b=3; a=1"; b=2 is dropped because
		// the new string already sets b.
		for (String pair : getCookie().split("; ")) {
			// Prefixing "; " lets the first new name match too, and the trailing "=" keeps name a
			// from matching ab.
			if (!pair.isEmpty() && !("; " + cookies).contains("; " + pair.split("=")[0] + "=")) {
				cookies += "; " + pair;
			}
		}
		SpUtils.putStringPref(cookieDataKey, appContext, cookieListKey,
				cookies);

	}
}
