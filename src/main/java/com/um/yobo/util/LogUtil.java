/*
 * Forwards debug messages unchanged to PrintLog.d with the same tag.
 */
package com.um.yobo.util;

import com.um.fun.PrintLog;

/**
 * Debug log through the main version's PrintLog (silent unless its debug switch is on).
 */
public class LogUtil {

	public static void debug(String tag, String message) {
		PrintLog.d(tag, message);
	}
}
