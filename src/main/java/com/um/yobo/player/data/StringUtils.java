package com.um.yobo.player.data;

import com.um.player.phone.data.VideoType;

/**
 * Tests on paths shared by the player and the lists.
 */
public class StringUtils {

	private static final String[] NETWORK_SCHEMES = { "http://", "https://", "rtsp://", "rtmp://", "mms://" };

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True for a stream URL. Local files, file:// and avformat:// (a local playlist) are not.
	 */
	public static boolean isNetworkPath(String path) {
		if (isEmpty(path)) {
			return false;
		}
		String lower = path.toLowerCase();
		for (String scheme : NETWORK_SCHEMES) {
			if (lower.startsWith(scheme)) {
				return true;
			}
		}
		return false;
	}

	/** By extension, the formats the main version's library accepts. */
	public static boolean isVideoFile(String path) {
		return VideoType.canAccept(path);
	}
}
