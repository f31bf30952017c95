/*
 * Defines integer tokens for video sources and quality levels, plus two static tables that map
 * each source token to a Chinese or an English display name. The two lookup methods fall back to
 * the TOKEN_PARSE_UNKNOW entry when a token has no usable name. The instance fields describe one
 * parsed video, and getInstance hands out a single lazily created shared object.
 */
package com.um.yobo.parse.interfaces;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class VideoInfo {
	public static final int TOKEN_PARSE_UNKNOW = 1;
	public static final int TOKEN_PARSE_YOUKU = 2;
	public static final int TOKEN_PARSE_SOHU = 3;
	public static final int TOKEN_PARSE_IQIYI = 4;
	public static final int TOKEN_PARSE_TENCENT = 5;
	public static final int TOKEN_PARSE_TUDOU = 6;
	public static final int TOKEN_PARSE_LETV = 7;
	public static final int TOKEN_PARSE_TUDOU_2 = 8;
	public static final int TOKEN_PARSE_CNTV = 9;
	public static final int TOKEN_PARSE_HUNANTV = 10;
	public static final int TOKEN_PARSE_IFeng = 11;

	public static final int VIDEO_TYPE_SD = 1;
	public static final int VIDEO_TYPE_HD = 2;
	public static final int VIDEO_TYPE_HD2 = 3;

	/**
	 * Only the UNKNOW through TUDOU_2 tokens are listed, so CNTV, HUNANTV and IFeng resolve
	 * through the fallback in the lookup methods.
	 */
	public static final Map sParserNameMap = new HashMap() {
		{
			put(TOKEN_PARSE_UNKNOW, "未知来源");
			put(TOKEN_PARSE_YOUKU, "优酷");
			put(TOKEN_PARSE_SOHU, "搜狐");
			put(TOKEN_PARSE_IQIYI, "爱奇艺");
			put(TOKEN_PARSE_TENCENT, "腾讯");
			put(TOKEN_PARSE_TUDOU, "土豆");
			put(TOKEN_PARSE_LETV, "乐视");
			put(TOKEN_PARSE_TUDOU_2, "土豆");
		}
	};

	public static final Map sParserNameEnMap = new HashMap() {
		{
			put(TOKEN_PARSE_UNKNOW, "");
			put(TOKEN_PARSE_YOUKU, "youku");
			put(TOKEN_PARSE_SOHU, "sohu");
			put(TOKEN_PARSE_IQIYI, "iqiyi");
			put(TOKEN_PARSE_TENCENT, "qq");
			put(TOKEN_PARSE_TUDOU, "tudou");
			put(TOKEN_PARSE_LETV, "letv");
			put(TOKEN_PARSE_TUDOU_2, "tudou");
		}
	};

	/**
	 * Example: getVideoSourceName(TOKEN_PARSE_CNTV) finds no key 9, so get returns null and
	 * isEmpty is true. The method then returns the name stored under TOKEN_PARSE_UNKNOW.
	 */
	public static String getVideoSourceName(int token) {
		String ret = (String) sParserNameMap.get(token);
		if (TextUtils.isEmpty(ret)) {
			ret = (String) sParserNameMap.get(TOKEN_PARSE_UNKNOW);
		}
		return ret;
	}

	/**
	 * Uses the same fallback as getVideoSourceName, but reads the English table.
	 */
	public static String getVideoSourceNameEn(int token) {
		String ret = (String) sParserNameEnMap.get(token);
		if (TextUtils.isEmpty(ret)) {
			ret = (String) sParserNameEnMap.get(TOKEN_PARSE_UNKNOW);
		}
		return ret;
	}

	public String mTitle = "";
	public String mSmallImage = "";
	public String mLargeImage = "";
	public int mDuration = 0;
	public String mVideoUrl = "";
	public String mWebUrl = "";
	public int mSize = 0;
	/**
	 * No initializer is given, so this stays null until code assigns a map.
	 */
	public Map mVideoUrls;

	private static VideoInfo mInstance;

	/**
	 * The first call creates the object; every later call returns that same object.
	 */
	public static VideoInfo getInstance() {
		if (mInstance == null) {
			mInstance = new VideoInfo();
		}
		return mInstance;
	}
}
