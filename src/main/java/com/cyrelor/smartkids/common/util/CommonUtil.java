/*
 * Static helpers shared across screens: null and empty checks, date parsing and formatting around
 * the CommonConfig patterns, activity launching with a "data" string extra, regex input checks,
 * age and calendar index calculations, photo pick and crop hand-offs, and connectivity checks. The
 * date helpers chain together: parseTime turns a string into a Date or null, and formatDate turns
 * null into an empty string. A bad input string therefore comes out as an empty result rather than
 * an exception.
 */
package com.cyrelor.smartkids.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.cyrelor.smartkids.other.PhotoPicker;

import java.io.File;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;

public class CommonUtil {

	/**
	 * 判断空字符串
	 * 
	 * @param _value
	 * @return
	 */
	public static boolean isNotStr(String _value) {
		boolean flag = false;
		// Comparing from the literal avoids calling equals on null; true only for a non-null,
		// non-empty string, and whitespace counts as content.
		if (!"".equals(_value) && _value != null) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 判断数字类型
	 * 
	 * @param _value
	 * @return
	 */
	public static boolean isNotInt(Integer _value) {
		boolean flag = false;
		// Zero and negative values count as absent, the same as null.
		if (_value != null && _value > 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 判断数字类型
	 * 
	 * @param _value
	 * @return
	 */
	public static boolean isNotLong(Long _value) {
		boolean flag = false;
		// Same rule as isNotInt: only positive values pass.
		if (_value != null && _value > 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 判断集合
	 * 
	 * @param _list
	 * @return
	 */
	public static boolean isNotList(List<?> _list) {
		boolean flag = false;
		// An empty list is treated like null.
		if (_list != null && _list.size() > 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 判断非空对象
	 * 
	 * @param _obj
	 * @return
	 */
	public static boolean isNotObject(Object _obj) {
		boolean flag = false;
		if (_obj != null) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 日期格式化
	 * 
	 * @param _date
	 * @param _format
	 * @return
	 */
	public static String formatDate(Date _date, String _format) {
		String result = "";
		// A null date yields an empty string, never null.
		if (_date != null) {
			result = DateFormatUtils.format(_date, _format);
		}
		return result;
	}

	/**
	 * 格式化时间
	 * 
	 * @param _time
	 *            时间字符串
	 * @param _format
	 *            格式化的时间格式
	 * @return
	 */
	public static Date parseTime(String _time, String _format) {
		Date result = null;
		// Null, empty or unparseable input gives null; a parse error is only printed.
		if (_time != null && !"".equals(_time)) {
			try {
				result = DateUtils.parseDate(_time, new String[] { _format });
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 格式化时间
	 * 
	 * @param _time
	 * @return
	 */
	public static String formatTime(String _time) {
		// Reduces a full datetime string to its date part; input not in PATTERN_DATETIMES ends as
		// an empty string.
		return formatDate(
				parseTime(_time, CommonConfig.PATTERN_DATETIMES),
				CommonConfig.PATTERN_DATE);
	}

	/**
	 * 创建时间
	 * 
	 * @return
	 */
	public static Date doCreateDate() {
		// The round trip through PATTERN_DATETIMES drops milliseconds, giving the current time to
		// the whole second.
		return parseTime(formatDate(new Date(), CommonConfig.PATTERN_DATETIMES),
				 CommonConfig.PATTERN_DATETIMES);
	}

	/**
	 * 
	 * @param _context
	 *            当前Activity上下文
	 * @param _class
	 *            需要跳转的Activity的Class文件
	 * @param _value
	 *            页面跳转传递的json数据
	 */
	public static void startActivity(Context _context, Class<?> _class,
			String _value) {
		Intent intent = new Intent();
		intent.setClass(_context, _class);
		// 判断 value是否为空数据
		if (_value != null) {
			intent.putExtra("data", _value);
		}
		_context.startActivity(intent);
	}

	/**
	 * 
	 * @param _context
	 *            当前Activity上下文
	 * @param _intent
	 */
	public static void startActivity(Context _context, Intent _intent) {
		_context.startActivity(_intent);
	}

	/**
	 * @param _context
	 *            当前Activity上下文
	 * @param _class
	 *            需要跳转的Activity的Class文件
	 * @param _jsonData
	 *            传递的json数据
	 * @return
	 */
	public static Intent createIntent(Context _context, Class<?> _class,
			String _jsonData) {
		Intent intent = new Intent();
		intent.setClass(_context, _class);
		intent.putExtra("data", _jsonData);
		return intent;
	}

	/**
	 * 验证：1-手机号是否合法
	 * 
	 * @param _tel
	 *            手机号
	 */
	public static boolean isNotTel(String _tel) {
		boolean flag = false;
		// String.matches needs the whole string to match, so this accepts 11 digits starting 13,
		// 15, 17 or 18, or 147 followed by 8 digits, even though each anchor sits on a different
		// alternative. Null input throws.
		String match = "^((13|15|18|17)\\d{9})|147\\d{8}$";
		if (_tel.matches(match)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 验证：1-密码是否合法
	 * 
	 * @param _pwd
	 *            密码
	 * @return flag 合法 true 不合法 false
	 */
	public static boolean isNotPwd(String _pwd) {
		// Accepts 6 to 12 ASCII letters or digits; 5 or 13 characters fail.
		String match = "^[0-9a-zA-Z]{6,12}$";
		return _pwd.matches(match);
	}

	/**
	 * 验证：1-验证码是否合法
	 * 
	 * @param _code
	 *            验证码
	 * @return flag 合法 true 不合法 false
	 */
	public static boolean isNotCode(String _code) {
		// Accepts exactly six ASCII digits.
		String match = "^[0-9]{6}$";
		return _code.matches(match);
	}

	/**
	 * 判断时间字符串属于什么时辰
	 * 
	 * @param _date
	 *            时间
	 * @param _fomat
	 *            时间格式
	 * @return 0.00:00-06:00，1.06:00-08:00，2.08:00-12:00，3.12:00-14:00，4.14:00-18:00，5.18:00-21:00
	 *         6.其他
	 */
	public static int parseHourToChinesWhen(Date _date, String _fomat) {
		int flag = 6;
		// The format must yield a two-digit hour, as PATTERN_HOUR does; any other text, including
		// 21 to 23 or the empty string from a null date, gives 6. Example: "13" gives 3.
		String times = formatDate(_date, _fomat);
		if ("00".equals(times) || "01".equals(times) || "02".equals(times) || "03".equals(times) || "04".equals(times) || "05".equals(times)) {
			flag = 0;
		}else if("06".equals(times) || "07".equals(times)){
			flag = 1;
		}else if("08".equals(times) || "09".equals(times) || "10".equals(times) || "11".equals(times)){
			flag = 2;
		}else if("12".equals(times) || "13".equals(times)) {
			flag = 3;
		}else if("14".equals(times) || "15".equals(times) || "16".equals(times) || "17".equals(times)){
			flag = 4;
		}else if("18".equals(times) || "19".equals(times) || "20".equals(times)){
			flag = 5;
		}
		return flag;
	}

	
	/**
	 * 返回:求得时间的差多少天或者多少月或者多少年
     * @param _time 时间
     * @param _format 格式
	 * @param _type 1:返回差了多少个月 2:返回差了多少岁 other:返回差了多少天
	 * @return
	 * 
	 * 
	 * **/
	public static int getTotalDay(String _time, String _format, int _type) {
		Date birthday = CommonUtil.parseTime(_time, _format);
		// Unparseable input gives 0 for every type.
		if (birthday == null) {
			return 0;
		}
		long birthdayTime = birthday.getTime();
		Date today = new Date();
		long todayTime = today.getTime();
		// Counts whole days elapsed, floored, and clamps a future time to 0 days. Example: 400
		// days gives 400/30+1 = 14 for type 1, 400/365 = 1 for type 2 and 401 otherwise.
		int total = (int) ((todayTime - birthdayTime >= 0 ? todayTime - birthdayTime
				: 0) / 1000 / 60 / 60 / 24);
		return _type == 1 ? total / 30 + 1 : (_type == 2 ? total / 365
				: total + 1);
	}
	
	
	/**
	 * 显示相差多少天、月、年
	 * @param _time 时间
	 * @param type 1:返回差了多少个月 2:返回差了多少岁 other:返回差了多少天
	 * @return 0岁
	 */
	public static String showBabyToatalDay(String _time, String _format, int type) {
		// The unit suffix follows the same type codes as getTotalDay.
		int total = getTotalDay(_time, _format, type);
		if (type == 1)
			return total + "月";
		if (type == 2)
			return total + "岁";
		return total + "天";
	}
	
	
	/**
	 * 获取生肖索引
	 **/
	public static int getChineseGoodLookingIndex(int year) {
		// Year 28 gives 0 and 29 gives 1; years below 4 give negative results, because Java's %
		// keeps the sign of the dividend.
		return (year - 4) % 12;
	}
	
	/**
	 * 获取星座索引
	 * 
	 * @param month
	 * @param day
	 * @return
	 */
	public static int getConstellationIndex(int month, int day) {
		// month is 0-based; each month splits at one day into the index for its first part and the
		// next index. Example: month 2 day 20 gives 11, day 21 gives 0. A month outside 0 to 11
		// returns -1.
		int index = -1;
		switch (month) {
		case 0:
			if (day <= 19) {
				index = 9;
			} else {
				if (day >= 20) {
					index = 10;
				}
			}
			break;
		case 1:
			if (day <= 18) {
				index = 10;
			} else {
				if (day >= 19) {
					index = 11;
				}
			}
			break;
		case 2:
			if (day <= 20) {
				index = 11;
			} else {
				if (day >= 21) {
					index = 0;
				}
			}
			break;
		case 3:
			if (day <= 19) {
				index = 0;
			} else {
				if (day >= 20) {
					index = 1;
				}
			}
			break;
		case 4:
			if (day <= 20) {
				index = 1;
			} else {
				if (day >= 21) {
					index = 2;
				}
			}
			break;
		case 5:
			if (day <= 21) {
				index = 2;
			} else {
				if (day >= 22) {
					index = 3;
				}
			}
			break;
		case 6:
			if (day <= 22) {
				index = 3;
			} else {
				if (day >= 23) {
					index = 4;
				}
			}
			break;
		case 7:
			if (day <= 22) {
				index = 4;
			} else {
				if (day >= 23) {
					index = 5;
				}
			}
			break;
		case 8:
			if (day <= 22) {
				index = 5;
			} else {
				if (day >= 23) {
					index = 6;
				}
			}
			break;
		case 9:
			if (day <= 23) {
				index = 6;
			} else {
				if (day >= 24) {
					index = 7;
				}
			}
			break;
		case 10:
			if (day <= 22) {
				index = 7;
			} else {
				if (day >= 23) {
					index = 8;
				}
			}
			break;
		case 11:
			if (day <= 21) {
				index = 8;
			} else {
				if (day >= 22) {
					index = 9;
				}
			}
			break;
		}
		return index;
	}
	/**
	 * 格式成中文日期
	 * @param _time
	 * @return
	 */
	public static String parseChineseTime(String _time){
		// Same parse as formatTime, but the output uses the Chinese year-month-day pattern.
		return formatDate(parseTime(_time, CommonConfig.PATTERN_DATETIMES),CommonConfig.CHINESE_PATTERN_DATE);
	}
	
	/**
	 * 格式01-02 18：08的日期
	 * @param _time
	 * @return
	 */
	public static String formatMMddHHmmTime(String _time){
		// Keeps only month, day, hour and minute.
		return formatDate(parseTime(_time, CommonConfig.PATTERN_DATETIMES), CommonConfig.PATTERN_MONTHDAYHOURMIN);
	}
	
	
	/**
	 * 从相册选择完后压缩显示图片
	 * 
	 * @param path
	 * @param imageView
	 */
	public static void onGalleryComplete(String path, ImageView imageView) {
		// A null path leaves the ImageView unchanged; otherwise the image is loaded through
		// getResizedImage with 500 and shown.
		if (path != null) {
			// 进行压缩后显示
			Bitmap bmp = com.cyrelor.smartkids.other.ImageUtil.getResizedImage(path, null, 500,
					true, 0);
			imageView.setImageBitmap(bmp);
		}
	}

	/**
	 * 从相册选择完后跳转裁剪
	 */
	public static void onGalleryComplete(Activity activity, String path,
			int aspectX, int aspectY, boolean isLarge) {
		// A null or empty path skips cropping. This overload passes the fixed value 2016 where the
		// next one passes the caller's requestCode, so the result handling must expect 2016.
		if (isNotStr(path)) {
			// 跳转裁剪功能
			PhotoPicker.startCrop(activity, path,
					2016,
					aspectX, aspectY, isLarge);
		}
	}

	/**
	 * 从相册选择完后按指定请求码跳转裁剪
	 */
	public static void onGalleryComplete(Activity activity, int requestCode,
			String path, int aspectX, int aspectY, boolean isLarge) {
		if (isNotStr(path)) {
			// 跳转裁剪功能
			PhotoPicker.startCrop(activity, path, requestCode, aspectX, aspectY,
					isLarge);
		}
	}

	/**
	 * A null bitmap leaves the current image in place.
	 */
	public static void onCropComplete(Bitmap bitmap, ImageView imageView) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 在照相完成后压缩显示图片
	 * 
	 * @param captureFile
	 */
	public static void onCaptureComplete(File captureFile, ImageView imageView) {
		// A null file leaves the view unchanged.
		if (captureFile != null) {
			// 进行压缩后显示
			Bitmap bmp = com.cyrelor.smartkids.other.ImageUtil.getResizedImage(
					captureFile.getAbsolutePath(), null, 500, true, 0);
			imageView.setImageBitmap(bmp);
		}
	}

	/**
	 * 在照相完成后跳转裁剪
	 * 
	 * @param captureFile
	 */
	public static void onCaptureComplete(Activity activity, File captureFile,
			int aspectX, int aspectY, boolean isLarge) {
		// 跳转裁剪功能
		PhotoPicker.startCrop(activity, captureFile.getAbsolutePath(),
				2016, aspectX,
				aspectY, isLarge);
	}
	

	/**
	 * 是否是数值
	 */
	public static boolean isNotNumber(String time) {
		// Accepts one or more ASCII digits; an empty string fails and null throws.
		String matcher = "^[0-9]+$";
		return time.matches(matcher);
	}

	
	/**
	 * 判断网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetWorkAvailable(Context context) {
		boolean flag = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Having no active network means false.
		if (cm.getActiveNetworkInfo() != null) {
			flag = cm.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}
	

	/**
	 * 判断Wifi是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifi(Context context) {
		boolean flag = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Only an active Wi-Fi network counts; mobile data or no network gives false.
		if (networkInfo != null
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			flag = true;
		}
		return flag;
	}


}
