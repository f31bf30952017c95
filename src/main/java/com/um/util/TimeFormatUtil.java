/*
 * Formats the current time, or a given epoch-millisecond value, with a SimpleDateFormat pattern.
 * Each call creates a new formatter with the default locale and time zone.
 */
package com.um.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatUtil {
	//暂定格式
	public static final String FORMAT_ONE = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_TWO = "yyyy/MM/dd HH:mm:ss";
	public static final String FORMAT_THREE = "yyyy-MM-dd";
	public static final String FORMAT_FOUR = "yyyy/MM/dd";
	public static final String FORMAT_FIVE = "HH:mm:ss";
	
	/**
	 * 获取当前时间，格式如：yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String getCurTimeBySpecifiedFormat(String format) {
		
		String text = "";
		String transForm = FORMAT_ONE;
		
		// A null or empty pattern falls back to FORMAT_ONE.
		if(format != null && !"".equals(format)){
			
			transForm = format;
	    }
		
		SimpleDateFormat sdf = new SimpleDateFormat(transForm);
		text = sdf.format(new Date());
		return text;
	}
	
	/**
	 * 将long型转成指定格式，格式如：yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String transformTimeWithSpecifiedFormat(long curTime,String format) {
		
		String text = "";
		String transForm = FORMAT_ONE;
		
		if(format != null && !"".equals(format)){
			transForm = format;
	    }
		
		SimpleDateFormat sdf = new SimpleDateFormat(transForm);
		// For example, 0 with FORMAT_THREE gives "1970-01-01" when the default time zone is UTC.
		text = sdf.format(new Date(curTime));
		return text;
	}
	
	
	
}
