/*
 * Stand-in for ShareSDK's Sina Weibo platform: no sign-in or share service can be had here;
 * it behaves as the stand-in Platform does, under the name "SinaWeibo".
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	/** What a Weibo post carries: its text and an image link. */
	public static class ShareParams extends Platform.ShareParams {

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}
	}

	public SinaWeibo() {
		super(NAME);
	}
}
