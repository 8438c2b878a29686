/*
 * Builds a loading dialog in a fixed style whose icon is already spinning when createDialog
 * returns. The private constructor makes that factory the only way to get one, and setMessage can
 * then change its text line.
 */
package com.cyrelor.smartkids.app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;

/**
 * 网络加载时显示的进度框：一个转动的图标和一行提示
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		ImageView imageView = (ImageView) dialog.findViewById(R.id.loadingImageView);
		// The animation is started here, before the dialog is shown, so it is already running when
		// the dialog appears.
		imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progress_round));
		return dialog;
	}

	/**
	 * 设置提示文字
	 * 
	 * @param msg
	 * @return this
	 */
	public CustomProgressDialog setMessage(String msg) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(msg);
		return this;
	}
}
