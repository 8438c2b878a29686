/*
 * Shows a bottom-anchored, full-width share dialog and, when its Sina button is tapped, builds a
 * Weibo share from a ShareBean and hands it to ShareSDK. The context and bean are captured by the
 * click listener and read only when the button is tapped.
 */
package com.cyrelor.smartkids.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.ShareBean;
import com.cyrelor.smartkids.common.util.CommonUtil;

/**
 * 分享窗口
 * 
 */
public class ShareDialog {
	/**
	 * 显示分享窗口
	 * 
	 * @param context
	 *            上下文
	 * @param shareBean
	 *            分享信息实体
	 * 
	 * */
	public static void showShareDialog(final Context context, final ShareBean shareBean) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		// show() comes before the window edits, since AlertDialog installs its own content when
		// first shown and would replace a layout set earlier.
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.share_dialog);
		View btnShareSina = window.findViewById(R.id.btn_share_sina);
		window.findViewById(R.id.btn_share_wechat);
		window.findViewById(R.id.btn_share_wechat_momoments);
		window.findViewById(R.id.btn_share_qq);
		window.findViewById(R.id.btn_share_qzon);

		// Only the Sina button is given a listener.
		btnShareSina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                shareToSina(context,shareBean);
			}
		});
	}

	private static void shareToSina(Context context, ShareBean shareBean) {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		String des = shareBean.getShareTitle();
		// Falls back to the share text when CommonUtil.isNotStr returns false for the title.
		if (!CommonUtil.isNotStr(des)) {
			des = shareBean.getShareText();
		}
		// Text is cut to its first 20 characters before the URL is appended, so a 25-character
		// title keeps 20 characters followed by the full URL.
		if (des.length() > 20) {
			des = des.substring(0, 20);
		}
		des = des + shareBean.getShareUrl();
		sp.setText(des);
		sp.setImageUrl(shareBean.getShareImageUrl());
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.share(sp);
	}
}
