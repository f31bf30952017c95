/*
 * Sends a message to android.util.Log at the level chosen by one of five int constants, gated by
 * one static switch.
 */
package com.um.player.phone.util;

import android.util.Log;

public class LogUtil {
	/**
	 * True by default, so LogShow drops every message until this is set to false.
	 */
	public static boolean LogOFF = true;
	
	public static final int DEBUG   =  111;
	public static final int ERROR   =  112;
	public static final int INFO    =  113;
	public static final int VERBOSE =  114;
	public static final int WARN    =  115;
	
	public static void LogShow(String Tag,String Message,int Style){
		if(LogOFF){
			return;
		}
		// A Style other than the five constants logs nothing.
		switch(Style){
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
		}
	}
}
