package com.um.mplayer.util;

import java.nio.charset.Charset;

public class ByteUtil {
	/** The bytes decoded in the given charset. */
	public static String getString(byte[] bytes, String charset) {
		return new String(bytes, Charset.forName(charset));
	}
}
