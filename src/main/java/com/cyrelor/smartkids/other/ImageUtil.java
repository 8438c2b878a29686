/*
 * Decodes a picture from bytes or a file in two passes. The first reads only its size, and the
 * second decodes with a power-of-two sample so the longest side stays at or above maxSize. One
 * matrix then scales it down to maxSize and rotates it.
 */
package com.cyrelor.smartkids.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * Decodes a local picture at a reduced size, for showing a chosen photo.
 */
public class ImageUtil {

	/**
	 * 压缩图片
	 * 
	 * @param path 图片文件路径（data 为 null 时使用）
	 * @param data 图片数据，可为 null
	 * @param maxSize 最长边的最大像素
	 * @param autoRotate 按照 EXIF 方向旋转
	 * @param rotate 额外旋转角度
	 * @return 压缩后的图片，失败为 null
	 */
	public static Bitmap getResizedImage(String path, byte[] data, int maxSize,
			boolean autoRotate, int rotate) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(path, data, options);
			int longest = Math.max(options.outWidth, options.outHeight);
			if (longest <= 0) {
				return null;
			}
			int sample = 1;
			// Doubles the sample while halving once more would still leave at least maxSize.
			// Example: longest 3000, maxSize 800: 3000/2=1500 is at least 800, so sample becomes
			// 2; 3000/4=750 is below 800, so the loop stops.
			while (longest / (sample * 2) >= maxSize) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = decode(path, data, options);
			if (bitmap == null) {
				return null;
			}
			Matrix matrix = new Matrix();
			int decoded = Math.max(bitmap.getWidth(), bitmap.getHeight());
			// Sampling only gets to a power of two at or above maxSize, so this scale makes the
			// exact fit: 1500 decoded gives 800/1500, about 0.53.
			if (decoded > maxSize) {
				float scale = (float) maxSize / decoded;
				matrix.postScale(scale, scale);
			}
			int degrees = rotate;
			// EXIF is only read from a path, so a picture given as data is turned by rotate alone.
			if (autoRotate && data == null) {
				degrees += exifDegrees(path);
			}
			if (degrees % 360 != 0) {
				matrix.postRotate(degrees);
			}
			if (matrix.isIdentity()) {
				return bitmap;
			}
			Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			// createBitmap can return the same bitmap, so it is recycled only when a new one was
			// made.
			if (result != bitmap) {
				bitmap.recycle();
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decode(String path, byte[] data, BitmapFactory.Options options) {
		if (data != null) {
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		return BitmapFactory.decodeFile(path, options);
	}

	private static int exifDegrees(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}
}
