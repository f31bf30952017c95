/*
 * Blocking HTTP GET that returns the whole body as text, or null on any failure. Because it waits
 * on the network, Android requires it to run off the main thread.
 */
package com.um.yobo.parser.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.text.TextUtils;

public class HttpUtil {

	private static final int TIMEOUT = 15000;

	/**
	 * GET of a video site's API; the cookie, when given, goes out as the Cookie header. The body
	 * is read in the charset the answer names, else UTF-8. Any failure or a status other than
	 * 2xx gives null, which ParseUtil reports as a failed parse.
	 */
	public static String getURLResponse(String url, String cookie) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Redirects are followed only within one protocol; HttpURLConnection does not follow a
			// redirect from http to https.
			conn.setInstanceFollowRedirects(true);
			if (!TextUtils.isEmpty(cookie)) {
				conn.setRequestProperty("Cookie", cookie);
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// A charset name Java does not support throws here and is caught below, giving null.
			return out.toString(getCharset(conn.getContentType()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// "text/html; charset=GBK" -> "GBK"
	private static String getCharset(String contentType) {
		if (contentType != null) {
			// The search ignores case, but the name is cut from the original text and keeps its
			// case.
			int index = contentType.toLowerCase().indexOf("charset=");
			if (index != -1) {
				// Skips the 8 characters of "charset=": "text/html; charset=\"utf-8\"; x" gives
				// utf-8 after the cut at ';' and the removal of quotes.
				String charset = contentType.substring(index + 8).trim();
				int end = charset.indexOf(';');
				if (end != -1) {
					charset = charset.substring(0, end).trim();
				}
				return charset.replace("\"", "");
			}
		}
		return "UTF-8";
	}
}
