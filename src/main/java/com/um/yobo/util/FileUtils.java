/*
 * Writes a byte range to a file, creating parent folders first and replacing any earlier content.
 * Failures are printed and return false.
 */
package com.um.yobo.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File writing.
 */
public class FileUtils {

	/** Writes len bytes of data from off to the file, replacing it; makes its folder. False on failure. */
	public static boolean writeFile(String fileName, byte[] data, int off, int len) {
		File file = new File(fileName);
		// A bare file name has no parent, so no folder is made.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data, off, len);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					// A close failure is ignored, and the true already chosen stays the result.
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
