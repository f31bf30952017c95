/*
 * Decides whether a path names a playable video by matching its ending, ignoring case, against a
 * fixed list of extensions.
 */
package com.um.player.phone.data;

public final class VideoType {
	// 可以支持的文件格式
	public static String[] FORMAT_EXTS = { ".mp4", ".3gp", ".avi", ".rm",
			".rmvb", ".flv", ".mov", ".f4v", ".hlv", ".mkv", ".wmv", ".ts",
			".asf", ".vob", ".webm", "mpg", ".ogm", ".ogv", ".trp", ".mpeg" };

	public static boolean canAccept(String filePath) {
		// Null or blank paths are rejected; e.g. "/x/Movie.MKV" ends with ".mkv" once lowercased
		// and is accepted.
		if (filePath == null || filePath.trim().length() == 0)
			return false;
		String s = filePath.toLowerCase();
		for (String ext : FORMAT_EXTS)
			if (s.endsWith(ext))
				return true;
		return false;
	}
}
