/*
 * Stand-in for ShareSDK's PlatformActionListener: no sign-in or share service can be had here;
 * the stand-in Platform and OnekeyShare answer through this interface.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
