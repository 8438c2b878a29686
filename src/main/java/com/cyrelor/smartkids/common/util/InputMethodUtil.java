/*
 * Hides the soft keyboard held by a view's window; a null view or a missing input service does
 * nothing.
 */
package com.cyrelor.smartkids.common.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtil {

	/**
	 * 关闭软键盘
	 * 
	 * @param context
	 * @param view 当前持有键盘的 view
	 */
	public static void closeInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
