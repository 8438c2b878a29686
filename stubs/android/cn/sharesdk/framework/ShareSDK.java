/*
 * Stand-in for ShareSDK's entry class: no sign-in or share service can be had here, so this
 * plain replacement (with only the members the app calls) hands out Platform objects that
 * answer through their listener from local settings (see Platform).
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

public class ShareSDK {

	private static Context appContext;
	private static int connTimeout;
	private static int readTimeout;

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
		appContext = context == null ? null : context.getApplicationContext();
	}

	/** Kept only: there is no service to connect to. */
	public static void setConnTimeout(int timeout) {
		connTimeout = timeout;
	}

	/** Kept only: there is no service to read from. */
	public static void setReadTimeout(int timeout) {
		readTimeout = timeout;
	}

	/** A new platform object each time; the context is not needed here. */
	public static Platform getPlatform(Context context, String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		}
		if (QQ.NAME.equals(name)) {
			return new QQ();
		}
		return new Platform(name);
	}

	public static Platform getPlatform(String name) {
		return getPlatform(appContext, name);
	}
}
