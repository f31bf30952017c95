/*
 * Reads and writes single string, boolean and int values in the private preferences file named by
 * PREFS_NAME, opening it again on each call. Saves use commit, which writes synchronously and
 * returns whether the write succeeded.
 */
package com.um.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesStorageUtil {

	public final static String PREFS_NAME = "um_prefs";
	
	public static boolean saveStringValue(Context context, String key, String value){
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		boolean rs = editor.commit();
		return rs;
	}
	
	public static String getStringValue(Context context, String key){
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); 
		// A missing key reads as an empty string, so it looks the same as a saved empty value.
		String value = sp.getString(key, "");
		return value;
	}
	
	public static boolean saveBooleanValue(Context context, String key, boolean value){
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = sp.edit(); 
		editor.putBoolean(key, value); 
		boolean rs = editor.commit();
		return rs;
	}
	
	public static boolean getBooleanValue(Context context, String key){
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); 
		// A missing key reads as false.
		boolean value = sp.getBoolean(key, false);
		return value;
	}
	
	public static boolean saveIntegerValue(Context context, String key, int value){
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = sp.edit(); 
		editor.putInt(key, value); 
		boolean rs = editor.commit();
		return rs;
	}
	
	public static int getIntegerValue(Context context, String key){
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); 
		// A missing key reads as -1, which cannot be told apart from a saved -1.
		int value = sp.getInt(key, -1);
		return value;
	}
}
