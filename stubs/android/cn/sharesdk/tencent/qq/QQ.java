/*
 * Stand-in for ShareSDK's QQ platform: no sign-in or share service can be had here; it behaves
 * as the stand-in Platform does, under the name "QQ".
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ() {
		super(NAME);
	}
}
