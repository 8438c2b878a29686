/*
 * Stand-in for ShareSDK's Platform (a sign-in and share target such as QQ or Sina Weibo): no
 * sign-in or share service can be had here. authorize() answers through the listener with the
 * account that the system properties "sharesdk.<NAME>.userId" and "sharesdk.<NAME>.nickname"
 * name (onComplete; getDb() then returns them), or onCancel when no user id is set. share()
 * answers onComplete with the share's parameters. Answers are posted to the main thread, so they
 * arrive after the calling code has returned, as from a real service.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import android.os.Handler;
import android.os.Looper;

public class Platform {

	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_SHARE = 9;

	/** Parameters of one share; each platform's ShareParams adds its setters. */
	public static class ShareParams {
		protected final HashMap<String, Object> params = new HashMap<String, Object>();

		public ShareParams() {
		}
	}

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void authorize() {
		final String userId = System.getProperty("sharesdk." + name + ".userId");
		final String nickname = System.getProperty("sharesdk." + name + ".nickname");
		db.put("userId", userId);
		db.put("nickname", userId == null ? null : nickname);
		final PlatformActionListener l = listener;
		post(new Runnable() {
			@Override
			public void run() {
				if (l == null) {
					return;
				}
				if (userId == null || userId.length() == 0) {
					l.onCancel(Platform.this, ACTION_AUTHORIZING);
				} else {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("id", userId);
					res.put("nickname", nickname);
					l.onComplete(Platform.this, ACTION_AUTHORIZING, res);
				}
			}
		});
	}

	public void share(ShareParams sp) {
		final HashMap<String, Object> res = new HashMap<String, Object>(sp.params);
		final PlatformActionListener l = listener;
		post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onComplete(Platform.this, ACTION_SHARE, res);
				}
			}
		});
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
