/*
 * Shows a short toast with the given text in the given context.
 */
package com.cyrelor.smartkids.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * 显示一条短提示
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
