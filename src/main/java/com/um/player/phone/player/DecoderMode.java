/*
 * Holds the process-wide decoder choice in a static field; the int preference decode_mode maps 1
 * to HA, 2 to UM, and anything else or a missing key to AUTO.
 */
package com.um.player.phone.player;

import android.content.SharedPreferences;

public enum DecoderMode {
	AUTO,	//自动     0
	HA,		//硬解     1
	UM;		//软解	   2

	private static DecoderMode Default = AUTO;
	/**
	 * Declared after Default so it starts as AUTO; getCurMode also maps a forced null to AUTO.
	 */
	private static DecoderMode curMode = DecoderMode.Default;
	public static DecoderMode getCurMode()
	{
		return curMode == null ? AUTO : curMode;
	}
	public static void setCurMode(SharedPreferences prefs)
	{
		int p = prefs.getInt("decode_mode", 0);
		switch (p) 
		{
		case 1:
			curMode = HA;
			break;
		case 2:
			curMode = UM;
			break;
		default:
			curMode = Default;
			break;
		}
	}
	
	public static void forceSetCurMode(DecoderMode mode)
	{
		curMode = mode;
	}
}
