/*
 * Stand-in for ShareSDK's PlatformDb (the signed-in account of a platform): no sign-in service
 * can be had here; Platform.authorize() fills it from local settings.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

	private final HashMap<String, String> values = new HashMap<String, String>();

	PlatformDb() {
	}

	public String getUserId() {
		return values.get("userId");
	}

	public String get(String key) {
		return values.get(key);
	}

	void put(String key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}
}
