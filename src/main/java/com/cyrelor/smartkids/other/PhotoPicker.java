/*
 * Wraps system screens for getting a photo. launchGallery starts the picker,
 * getPhotoPathByLocalUri turns the Intent it returns into a file path, and startCrop hands that
 * path to the crop screen. Both screens report back to the activity's onActivityResult under the
 * request code given.
 */
package com.cyrelor.smartkids.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Picks a picture from the gallery and crops one, through the system's own screens.
 */
public class PhotoPicker {

	/**
	 * 打开相册选择图片，结果在 onActivityResult(requestCode) 中返回
	 */
	public static void launchGallery(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 得到相册返回图片的本地路径
	 * 
	 * @return 文件路径，无法得到时为 null
	 */
	public static String getPhotoPathByLocalUri(Context context, Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		String scheme = uri.getScheme();
		// A uri with no scheme, or a file uri, already holds the path. Any scheme other than
		// content yields null.
		if (scheme == null || "file".equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(scheme)) {
			return null;
		}
		Cursor cursor = null;
		try {
			// Asks the media provider for the DATA column. No row or no such column gives null,
			// and the cursor is closed on every path.
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 跳转系统裁剪，裁剪后的图片作为 "data" 返回
	 * 
	 * @param isLarge 输出较大的图片
	 */
	public static void startCrop(Activity activity, String path, int requestCode, int aspectX,
			int aspectY, boolean isLarge) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.putExtra("crop", "true");
		if (aspectX > 0 && aspectY > 0) {
			// The longer side gets the fixed size and the other follows the ratio: for 3:4 with
			// isLarge the output is 360 by 480. A zero or negative ratio sends no aspect or size.
			int size = isLarge ? 480 : 200;
			int max = Math.max(aspectX, aspectY);
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
			intent.putExtra("outputX", size * aspectX / max);
			intent.putExtra("outputY", size * aspectY / max);
		}
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}
}
