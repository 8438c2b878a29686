/*
 * Holds app-wide constants: the server base addresses, the date patterns used by the date helpers,
 * and error code and message pairs.
 */
package com.cyrelor.smartkids.common.util;

/**
 * 通用配置
 */
public class CommonConfig {
	
	/**
	 * Request paths such as userBasic/login are appended directly, so the trailing slash is
	 * needed.
	 */
	public static final String APP_HOST = "http://host.example/app/";
	/**
	 * Ends in '?' so query parameters can be appended directly.
	 */
	public static final String SHARE_HOST = "http://host.example/app/page/jsp/share.jsp?";
	/**
	 * 图片保存名称
	 * 日期时间
	 */
	public static final String IMG_NAME = "yyyyMMddHHmmss";
	
	
	
	/**
	 * 全局日期格式
	 */
	public static final String PATTERN_DATETIMESS = "yyyy-MM-dd HH:mm:ss:SS";
	/**
	 * CommonUtil expects time strings in this pattern when it parses them before reformatting.
	 */
	public static final String PATTERN_DATETIMES = "yyyy-MM-dd HH:mm:ss";
	public static final String PATTERN_DATETIME = "yyyy-MM-dd HH:mm";
	public static final String PATTERN_DATE = "yyyy-MM-dd";
	public static final String PATTERN_YEARMONTH = "yyyy-MM";
	public static final String PATTERN_MONTH = "MM";
	public static final String PATTERN_MONTHDAYHOURMIN = "MM-dd HH:mm";
	public static final String PATTERN_DAY = "dd";
	public static final String PATTERN_HOUR = "HH";
	public static final String PATTERN_TIME = "HH:mm";
	public static final String PATTERN_YEAR = "yyyy";
	// 中文日格式
	public static final String CHINESE_PATTERN_DATE = "yyyy年MM月dd日";
	
	
	
	
	
	
	
	/**
	 * 服务器连接错误编码和提示信息
	 */
	public interface ERROR_SERVER{
		/**
		 * Server connection errors use code 1, and JSON parse errors use code 3.
		 */
		int CODE = 1;//错误编码
		String MSG = "服务器连接错误";//错误提示信息
	}
	
	
	/**
	 * json解析返回错误编码和提示信息
	 */
	public interface ERROR_JSON{
		int CODE = 3;//错误编码
		String MSG = "json解析错误";//错误提示信息
	}
	
}
