/*
 * Appends timestamped lines to a log file on external storage when a static switch is on. log
 * checks the storage state read at class load, creates the directory and file if needed, and
 * writes each entry through its own appending writer. transforTime and getFormat build the
 * timestamp from a Date and SimpleDateFormat cached behind soft references, reused across calls
 * until the collector clears them.
 */
package org.cybergarage.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;

public class FileLogger {
	/**
	 * Every log call does nothing unless this is set to true.
	 */
	public static boolean LOG_ENABLE = false;
	public static FileHandler logger = null;
	static boolean isExternalStorageAvailable = false;
	static boolean isExternalStorageWriteable = false;
	/**
	 * Read once when the class loads, so log never sees later mount or unmount changes.
	 */
	static String state = Environment.getExternalStorageState();
	private static SoftReference date_sof;
	private static SoftReference dateFotmate_sof;
	
	public static SimpleDateFormat getFormat() {
		SimpleDateFormat dateFormat = null;
		if (dateFotmate_sof != null)
			dateFormat = (SimpleDateFormat) dateFotmate_sof.get();
		// The soft reference may be unset or cleared by the collector; either way a new formatter
		// is made and cached.
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat();
			dateFotmate_sof = null;
			dateFotmate_sof = new SoftReference(dateFormat);
		}

		return dateFormat;
	}

	public static void init() {
		log("++++++++++++++++  LOG init  ++++++++++++++++ \r\n");
	}

	public static void log(String log) {
		if (LOG_ENABLE) {
			try {
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					// We can read and write the media
					isExternalStorageAvailable = isExternalStorageWriteable = true;
				} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
					// We can only read the media
					isExternalStorageAvailable = true;
					isExternalStorageWriteable = false;
				} else {
					// Any other state: we can neither read nor write
					isExternalStorageAvailable = isExternalStorageWriteable = false;
				}
				File logDir = new File("/sdcard/devicelog");
				// Only a fully mounted state writes; read-only and other states drop the entry
				// silently.
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					if (!logDir.exists()) {
						Log.d("Dir created ", "Dir created ");
						logDir.mkdirs();
					}
					File file = new File("/sdcard/devicelog/device.log");
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e) {
						}

					}
					BufferedWriter out;
					try {
						// The true argument opens in append mode, keeping earlier entries.
						out = new BufferedWriter(new FileWriter(file, true));
						String dateStamp = transforTime(System
								.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss");
						// The written "\r\n" plus newLine leaves a blank line after each entry.
						out.write(dateStamp + "  " + log + "\r\n");
						out.newLine();
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
			}

		}

	}

	public static String transforTime(long currentTimeMillis, String format) {
		Date date = null;
		if (date_sof != null)
			date = (Date) date_sof.get();
		if (date == null) {
			date = new Date();
			date_sof = null;
			date_sof = new SoftReference(date);
		}

		date.setTime(currentTimeMillis);
		SimpleDateFormat f = getFormat();
		// The pattern is reapplied on every call because the formatter is shared.
		f.applyPattern(format);
		return f.format(date);
	}
}
