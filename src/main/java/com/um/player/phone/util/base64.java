/*
 * Wraps Android's Base64 with NO_WRAP, which leaves out the line breaks the default flags insert.
 */
package com.um.player.phone.util;

import android.util.Base64;

/**
 * Base64 of request bodies, on one line.
 */
public class base64 {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
