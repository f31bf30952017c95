/*
 * App-wide settings held in mutable static fields: build and version data, app id, terminal and
 * service types, update and statistics locations, exception-log file names and flags, and channel
 * number. CrashHandler copies the exception file names and record flags when it loads.
 */
package com.um.util;

import android.content.Context;

import com.um.player.phone.update.VerUpdater;

public class AppInfoConstant_ub {

	public static int BUILD_NUMBER = 17;
	/**
	 * Both version fields are copied from VerUpdater when this class is initialised.
	 */
	public static String APP_VER = VerUpdater.strAPPVER;
	public static String APP_COMPILE_DATE = VerUpdater.COMPILE_DATE;
	
	public static String APP_APPID = "0x03000042";
	
	public static int TERM_TYPE = 2;  //终端类型
	public static int SERVICE_TYPE = 0; 
	
	
	public static String APP_UPDATE_DIR = "/sdcard/UMPlayer/";
	public static String APP_PACKAGE_NAME = "UMPlaer.apk";
	
	public static String NORMAL_EX = "normal_exception.txt";
	public static String CRASH_EX = "trash_exception.txt";
	
	public static boolean RECORD_TRASH_EX = false;
	public static boolean RECORD_NORMAL_EX = false;
	public static boolean DEBUG = false;
	public static boolean TEST_SERVICE = false;
	
	public static String TEST_SERVER_ADDR ="http://203.0.113.10:80";//测试环境
	public static String OFFICIAL_SERVER_ADDR ="http://userapi.vendor.example"; //正式环境
	public static String POST_STATINFO_ADDR ="http://stat.vendor.example/stat.do"; //统计接口
	public static String SAVE_STATINFO_PATH = "stat/test/um_stat.dat"; //保存在储存卡中的 统计文件位置

	public static String CHANNEL_NO = "000000"; // 下载渠道号

	public static String getUserId(Context context) {
		// Returns an empty string when no user id has been saved.
		String userId = PreferencesStorageUtil.getStringValue(context, "user_id");
		return userId;
	}
}
