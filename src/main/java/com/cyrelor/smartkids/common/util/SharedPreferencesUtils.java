/*
 * Every call opens the named file in private mode and reads or writes a single key. Writes go
 * through commit, so each setter blocks until the value is written.
 */
package com.cyrelor.smartkids.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value in a private preferences file. A missing key reads as null, 0 or
 * false.
 */
public class SharedPreferencesUtils {

	private static SharedPreferences getPreferences(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String file, String key) {
		return getPreferences(context, file).getString(key, null);
	}

	public static void setString(Context context, String file, String key, String value) {
		// commit finishes writing before it returns, so a get that follows in any code sees the
		// new value.
		getPreferences(context, file).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String file, String key) {
		return getPreferences(context, file).getInt(key, 0);
	}

	public static void setInt(Context context, String file, String key, int value) {
		getPreferences(context, file).edit().putInt(key, value).commit();
	}

	/**
	 * The default 0 is the same as a stored 0, so a caller cannot tell a missing timestamp from
	 * zero.
	 */
	public static long getLong(Context context, String file, String key) {
		return getPreferences(context, file).getLong(key, 0);
	}

	public static void setLong(Context context, String file, String key, long value) {
		getPreferences(context, file).edit().putLong(key, value).commit();
	}

	public static boolean getBoolean(Context context, String file, String key) {
		return getPreferences(context, file).getBoolean(key, false);
	}

	public static void setBoolean(Context context, String file, String key, boolean value) {
		getPreferences(context, file).edit().putBoolean(key, value).commit();
	}
}
