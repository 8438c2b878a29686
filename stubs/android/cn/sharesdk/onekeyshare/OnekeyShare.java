/*
 * Stand-in for ShareSDK's OnekeyShare (the share menu): no share service or share target can be
 * had here, so show() hands the post's title, text and link (keys "title", "text", "url") to the
 * callback's onComplete, with a Platform named "OnekeyShare". The answer is posted to the main
 * thread, so it arrives after show() has returned.
 */
package cn.sharesdk.onekeyshare;

import java.util.HashMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	private static final String NAME = "OnekeyShare";
	private static final int ACTION_SHARE = 9;

	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private PlatformActionListener callback;

	public OnekeyShare() {
	}

	/** Nothing to do: there is no client app to sign in through. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** Not passed on: only the title, text and link reach the callback. */
	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		final PlatformActionListener l = callback;
		if (l == null) {
			return;
		}
		final Platform platform = ShareSDK.getPlatform(context, NAME);
		final HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("title", title);
		res.put("text", text);
		res.put("url", url != null ? url : titleUrl);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(platform, ACTION_SHARE, res);
			}
		});
	}
}
