/*
 * Routes a tag and message to the android.util.Log method chosen by a style constant, but only
 * while the static LogOFF switch is false.
 */
package com.um.mplayer.util;

import android.util.Log;

public class LogUtil {
	public static final int DEBUG = 111;
	public static final int ERROR = 112;
	public static final int INFO = 113;
	public static final int VERBOSE = 114;
	public static final int WARN = 115;
	/**
	 * Starts true, so nothing is logged until some code sets it to false.
	 */
	public static boolean LogOFF = true;
	
	public static void LogShow(String Tag,String Message,int Style)
	{
		if(!LogOFF)
		{
			switch(Style)
			{
				case DEBUG:
					Log.d(Tag, Message);
				break;
					
				case ERROR:
					Log.e(Tag, Message);
				break;
					
				case INFO:
					Log.i(Tag, Message);
				break;
					
				case VERBOSE:
					Log.v(Tag, Message);
				break;
					
				case WARN:
					Log.w(Tag, Message);
				break;
					
				default:
				break;
			}
		}
	}
}
